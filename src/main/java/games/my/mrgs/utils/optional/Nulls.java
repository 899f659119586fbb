/*
 * Static null helpers: a null-aware equality test, and checks that either return the value
 * unchanged or throw IllegalArgumentException.
 */
package games.my.mrgs.utils.optional;

public class Nulls
{
    private Nulls()
    {
    }

    public static <T> boolean equals(T value, T other)
    {
        // Two nulls count as equal, and a null value never calls equals on the other argument.
        return value == null ? other == null : value.equals(other);
    }

    public static <T> T validate(T value) throws IllegalArgumentException
    {
        // A null name selects the generic message in the overload below.
        return validate(value, null);
    }

    public static <T> T validate(T value, String name) throws IllegalArgumentException
    {
        if (value == null)
        {
            if (name == null)
            {
                throw new IllegalArgumentException("The value is null");
            }
            // For example, a name of "id" gives the message 'id' is null.
            throw new IllegalArgumentException("'" + name + "' is null");
        }
        return value;
    }

    // Returns the value, or the fallback when the value is null.
    public static <T> T complement(T value, T fallback)
    {
        return value == null ? fallback : value;
    }
}

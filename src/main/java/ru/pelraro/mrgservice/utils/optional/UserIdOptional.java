package ru.pelraro.mrgservice.utils.optional;

/**
 * The current user's id as MRGSUsers answers it: empty while no user is set.
 */
public final class UserIdOptional extends Optional<String> {

    public UserIdOptional(String userId) {
        super(userId);
    }
}

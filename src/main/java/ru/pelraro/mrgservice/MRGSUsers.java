/*
 * Abstract face of user handling; getInstance always answers the one MRGSUsersImpl created with
 * this class, so every caller shares the same user state.
 */
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.internal.MRGSUsersImpl;
import ru.pelraro.mrgservice.utils.optional.UserIdOptional;

/**
 * The game's users: the current user id, stored across restarts and sent to the server on login.
 */
public abstract class MRGSUsers {
    /**
     * Created when the class loads, before any getInstance call.
     */
    private static final MRGSUsersImpl instance = new MRGSUsersImpl();

    public static MRGSUsers getInstance() {
        return instance;
    }

    public abstract String generateUserIdentifier();

    public abstract String getCurrentUserId();

    public abstract UserIdOptional getCurrentUserIdOptional();

    public abstract void logoutCurrentUser();

    public abstract void markUserAsCheater(int want, int have);

    public abstract void markUserAsCheater(int want, int have, String comment);

    public abstract void sendUserJsonData(String json);

    public abstract void setEmail(String email);

    public abstract void setUserId(String userId);
}

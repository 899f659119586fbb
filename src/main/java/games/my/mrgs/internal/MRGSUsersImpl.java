package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUser;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class for interacting with user accounts and their information.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUsersImpl extends MRGSUsers {

    private static final String _extension = ".properties";

    /**
     * Empty until the first read loads the stored file, or until setUserId sets a user. Always
     * reassign the field; never mutate the Optional to clear it.
     */
    @NonNull
    private Optional<MRGSMap> currentUserInfo = Optional.empty();
    private String currentEmail = null;

    /**
     * A new entry stamps loginTime and registerTime from MRGS.timeUnix() at creation. Only
     * loginTime is refreshed on later logins of the same id.
     */
    @NonNull
    private MRGSMap createUserEntry(String userid) {
        MRGSLog.function();
        MRGSMap userinfo = new MRGSMap();
        userinfo.addObject("userId", userid);
        userinfo.addObject("loginTime", MRGS.timeUnix());
        userinfo.addObject("registerTime", MRGS.timeUnix());
        return userinfo;
    }

    @NonNull
    private Optional<MRGSMap> getCurrentUserInfoOptional() {
        // Double-checked lazy load. If the file is missing or unreadable the result stays empty,
        // so every later call retries the load.
        if (!this.currentUserInfo.isPresent()) {
            synchronized (this) {
                if (!this.currentUserInfo.isPresent()) {
                    this.currentUserInfo = loadUserInfo();
                }
            }
        }
        return this.currentUserInfo;
    }

    /**
     * The userId is read when the request is built, not when the email was given. A JSON failure
     * is only logged and nothing is queued.
     */
    private void sendEmailRequest(String email, String deviceId) {
        try {
            JSONObject emailObj = new JSONObject();
            emailObj.put("email", email);
            emailObj.put("userId", getCurrentUserId());
            emailObj.put("deviceId", deviceId);

            String host = ((MRGServiceImpl) MRGService.getInstance()).getHost()
                    .makeEndpoint(MRGSApplication.getInstance().getAppId(), "email/add/");
            HttpRequest request = new HttpRequest.Builder()
                    .url(host)
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, emailObj.toString()))
                    .build();
            TransferManager.addRequestToBuffer(request);
        } catch (JSONException e) {
            MRGSLog.d("MRGSUsers can't send email: " + e.getMessage());
        }
    }

    /**
     * Generating a unique User identifier. Note, this function does not allow you to keep data
     * between reinstalls.
     */
    @Override
    public String generateUserIdentifier() {
        return MRGS.md5(UUID.randomUUID().toString());
    }

    @Nullable
    @Override
    public MRGSUser getCurrentUser() {
        // Null when no user is stored or loaded.
        final MRGSMap currentUserInfo = getCurrentUserInfoOptional().orElse(null);
        if (currentUserInfo == null) {
            MRGSLog.d("MRGSUsers#getCurrentUser user is null");
            return null;
        }

        return MRGSUserImpl.from(currentUserInfo);
    }

    /**
     * Allows to get the ID of the currently active user
     */
    @Nullable
    @Override
    public String getCurrentUserId() {
        // Null value should be returned when currentUserInfo is not present
        return getCurrentUserIdOptional().orElseGet(() -> null);
    }

    private boolean resetUserInfo() {
        File f = new File(getUserInfoPath());
        return f.delete();
    }

    @NonNull
    @Override
    public Optional<String> getCurrentUserIdOptional() {
        // The stored "userId" is cast to String, so another type there throws ClassCastException.
        return getCurrentUserInfoOptional().map(userinfo -> (String) userinfo.get("userId"));
    }

    /**
     * Getting a path to the file with data about the current user
     */
    @VisibleForTesting
    public String getUserInfoPath() {
        return MRGSFileManager.getPastboardPath() + "mrgsuser" + _extension;
    }

    /**
     * Loading the current user information from the file
     */
    @NonNull
    @VisibleForTesting
    public Optional<MRGSMap> loadUserInfo() {
        try {
            byte[] data = MRGSFileManager.readFile(getUserInfoPath());
            if (data == null) {
                return Optional.empty();
            }

            // Must use the same key as saveUsersInfo, or a stored file can no longer be read back.
            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();
            data = MRGS.decode(data, key);
            // A null decode result, or any exception from reading or unarchiving, yields an empty
            // Optional rather than an error.
            if (data != null) {
                MRGSArchive archive = MRGSArchive.archiveWithData(data);
                return Optional.ofNullable((MRGSMap) archive.decodeObject());
            }

        } catch (Exception e) {
            MRGSLog.error("MRGSUsers loadUsersInfo error decoding userinfo", e);
        }

        return Optional.empty();
    }

    @Override
    public void logoutCurrentUser() {
        // Clears memory and deletes the file under the same lock as the lazy load. That way a
        // concurrent getter cannot reload the file between the two steps.
        synchronized (this) {
            this.currentUserInfo = Optional.empty();
            resetUserInfo();
        }
    }

    @Override
    public void markUserAsCheater(int want, int have) {
        markUserAsCheater(want, have, null);
    }

    /**
     * Saving data of the current user
     */
    @VisibleForTesting
    public synchronized boolean saveUsersInfo(Optional<MRGSMap> userinfo) {
        // An empty Optional returns false without touching the file.
        if (!userinfo.isPresent()) {
            MRGSLog.error("can`t save, usersInfo is null");
            return false;
        }

        try {
            MRGSArchive archive = MRGSArchive.archiveWithObject(userinfo.get());
            byte[] data = archive.encodeObject();
            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();
            data = MRGS.encode(data, key);
            return MRGSFileManager.writeFile(data, getUserInfoPath());
        } catch (Exception e) {
            MRGSLog.error("can`t save, usersInfo is null " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Send JSON data about the current user
     */
    @Override
    public void sendUserJsonData(String json) {
        // Empty or null JSON is ignored. With no current user, userId is sent as "".
        if (!MRGSStringUtils.isEmpty(json)) {
            MRGSMap package_maps = new MRGSMap();
            MRGSMap post = new MRGSMap();
            post.addObject("userId", getCurrentUserIdOptional().orElse(""));
            post.addObject("jsonDada", json);
            package_maps.put("GET", new MRGSMap("action", "userJsonData"));
            package_maps.put("POST", post);
            MRGSTransferManager.addToSendingBuffer(package_maps);
        }
    }

    @Override
    public void setEmail(String email) {
        if (MRGSStringUtils.isEmpty(email)) {
            return;
        }

        // Without a logged-in user only the latest email is kept. setUserId sends it after login.
        if (MRGSStringUtils.isNotEmpty(getCurrentUserId())) {
            sendEmail(email);
        } else {
            MRGSLog.vp("User email saved to send after login");
            currentEmail = email;
        }
    }

    /**
     * Sets the current user, sends the login info and any pending email
     */
    @Override
    public void setUserId(@Nullable String userId) {
        // The whole login runs under the lock. get() cannot fail here, because setUserIdInternal
        // returns true only after saving a present entry.
        synchronized (this) {
            if (setUserIdInternal(userId)) {
                sendUserInfo(this.currentUserInfo.get());
                MRGSIntegrationCheck.getInstance().userAuthorizationSuccessful();
                // sendEmail ignores null or empty values, so clearing the pending email afterwards
                // is correct in both cases.
                sendEmail(currentEmail);
                currentEmail = null;
            } else {
                MRGSLog.d("MRGSUsers#setUserId returned false");
            }
        }
    }

    private void sendEmail(String email) {
        if (MRGSStringUtils.isEmpty(email)) {
            return;
        }
        MRGSLog.vp("Sending user email");
        // The device id arrives through a callback, so the request is queued asynchronously.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> sendEmailRequest(email, deviceId));
    }

    /**
     * Sending user information to the server
     */
    private void sendUserInfo(MRGSMap userinfo) {
        MRGSLog.function();
        MRGSMap sendingTask = new MRGSMap();

        sendingTask.addObject("GET", new MRGSMap("action", "userLogin"));

        MRGSMap postParams = new MRGSMap();
        postParams.addObject("user", userinfo);
        sendingTask.addObject("POST", postParams);

        MRGSTransferManager.addToSendingBuffer(sendingTask);

        // Server data is reloaded after the login is queued.
        MRGSServerData.getInstance().loadData();
    }

    @VisibleForTesting
    public boolean setUserIdInternal(@Nullable String userId) {
        // Returns whether the entry was written to disk. The id is passed to tracking and the
        // service before the comparison, even when it matches the current user.
        MRGSLog.d("MRGSUsers.setUserId: " + userId);
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.error("userId must not be null or empty");
            return false;
        }

        MRGSMobTrackingDispatcher.dispatchUserId(userId);

        ((MRGServiceImpl) MRGService.getInstance()).setCustomerUserId(userId);

        // orElse("") keeps a missing user from ever matching a non-empty id.
        String currentUserId = getCurrentUserIdOptional().orElse("");
        if (currentUserId.equals(userId)) {
            this.currentUserInfo.ifPresent(userinfo -> userinfo.addObject("loginTime", MRGS.timeUnix()));
        } else {
            // A different id replaces the whole entry, which resets registerTime.
            this.currentUserInfo = Optional.of(createUserEntry(userId));
        }
        return saveUsersInfo(this.currentUserInfo);
    }

    @Override
    public void markUserAsCheater(int want, int have, String comment) {
        MRGSMap package_maps = new MRGSMap();
        MRGSMap params = new MRGSMap();
        params.addObject("want", want);
        params.addObject("have", have);
        // A null comment is left out of the params entirely.
        if (comment != null) {
            params.addObject("comment", comment);
        }
        package_maps.put("GET", new MRGSMap("action", "userCheater"));
        package_maps.put("POST", new MRGSMap("params", params));
        MRGSTransferManager.addToSendingBuffer(package_maps);
    }
}

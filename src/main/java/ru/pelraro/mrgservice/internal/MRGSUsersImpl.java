/*
 * Keeps the current user's record, a map with userId, loginTime and registerTime, cached in memory
 * and persisted as an encrypted serialized map in an SdkFiles file. The record is loaded lazily on
 * first access. setUserId creates or refreshes it, saves it, then enqueues a userLogin request and
 * sends any email given before login. Other actions such as cheater reports and JSON data are
 * queued through MRGSTransferManager as maps with "GET" and "POST" parts. Email goes straight to
 * ApiManager as an HTTP POST. Changes to the cached record run while holding the instance's
 * monitor.
 */
package ru.pelraro.mrgservice.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.facebook.appevents.suggestedevents.a;
import com.my.tracker.MyTracker;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.optional.Optional;
import ru.pelraro.mrgservice.utils.optional.UserIdOptional;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class for interacting with user accounts and their information.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUsersImpl extends MRGSUsers {

    /**
     * Suffix of the user file name, giving mrgsuser.properties inside SdkFiles.folder().
     */
    private static final String _extension = ".properties";
    /** placeholder for the hidden key of the user file */
    private static final int[] PASTEBOARD_ENCRYPT_USERS = {0};

    /**
     * Empty means either not yet loaded or no user stored. getCurrentUserInfoOptional cannot tell
     * these apart, so it retries the file load on every access until a user exists.
     */
    @NonNull
    private Optional<MRGSMap> currentUserInfo = Optional.empty();
    /**
     * Email set before any user id. Only the most recent value is kept, and it is sent and cleared
     * by setUserId after a successful save.
     */
    private String currentEmail = null;

    /**
     * A new entry stamps loginTime and registerTime from MRGSUtils.currentTimeSeconds() at creation. Only
     * loginTime is refreshed on later logins of the same id.
     */
    @NonNull
    private MRGSMap createUserEntry(String userid) {
        MRGSLog.function();
        MRGSMap userinfo = new MRGSMap();
        userinfo.addObject("userId", userid);
        // Both timestamps come from separate calls, so they may differ slightly if a second
        // boundary passes between them.
        userinfo.addObject("loginTime", MRGSUtils.currentTimeSeconds());
        userinfo.addObject("registerTime", MRGSUtils.currentTimeSeconds());
        return userinfo;
    }

    @NonNull
    private Optional<MRGSMap> getCurrentUserInfoOptional() {
        if (!this.currentUserInfo.isPresent()) {
            synchronized (this) {
                if (!this.currentUserInfo.isPresent()) {
                    // The check is repeated under the lock so that two threads racing here load
                    // the file only once. A missing or undecodable file leaves the field empty.
                    this.currentUserInfo = loadUserInfo();
                }
            }
        }
        return this.currentUserInfo;
    }

    private void sendEmailRequest(String email, String deviceId) {
        try {
            JSONObject emailObj = new JSONObject();
            emailObj.put("email", email);
            emailObj.put("userId", getCurrentUserId());
            emailObj.put("deviceId", deviceId);

            // The endpoint is built from the API base URL, "api/", the configured app id and
            // "/email/add/". A JSON error is logged and the email is dropped without retry.
            String host = MRGServiceImpl.apiConfig.getBaseUrl() + "api/" + MRGSConfig.getInstance().getAppId() + "/email/add/";
            HttpRequest request = new HttpRequest.RequestBuilder()
                    .url(host)
                    .method(Method.POST, HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, emailObj.toString()))
                    .build();
            ApiManager.send(request);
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
        try {
            // MD5 of a random UUID string. The BigInteger sign argument 1 keeps the value
            // positive, and %032x left-pads with zeros, so the result is always 32 lowercase hex
            // digits even when the digest starts with a zero byte.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(UUID.randomUUID().toString().getBytes());
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
        // Deletion failure is not reported further. logoutCurrentUser ignores the returned flag.
        return f.delete();
    }

    @NonNull
    @Override
    public UserIdOptional getCurrentUserIdOptional() {
        // Reading the id goes through the lazy loader, so the first call may read and decrypt the
        // user file.
        return new UserIdOptional(getCurrentUserInfoOptional().map(userinfo -> (String) userinfo.get("userId")).orElse(null));
    }

    /**
     * Getting a path to the file with data about the current user
     */
    @VisibleForTesting
    public String getUserInfoPath() {
        return SdkFiles.folder() + "mrgsuser" + _extension;
    }

    /**
     * Loading the current user information from the file
     */
    @NonNull
    @VisibleForTesting
    public Optional<MRGSMap> loadUserInfo() {
        try {
            byte[] data = SdkFiles.read(getUserInfoPath());
            if (data == null) {
                return Optional.empty();
            }

            // The same key expression is used in saveUsersInfo, so a file written there is decoded
            // here. Decryption returning null falls through to an empty result.
            byte[] key = a.F(PASTEBOARD_ENCRYPT_USERS).getBytes();
            data = MRGSUtils.decrypt(data, key);
            if (data != null) {
                ObjectInputStream archive = new ObjectInputStream(new ByteArrayInputStream(data));
                // Any failure, such as a corrupt file, a failed decryption or a class mismatch, is
                // caught below, logged, and reported as no user.
                return Optional.ofNullable((MRGSMap) archive.readObject());
            }

        } catch (Exception e) {
            MRGSLog.error("MRGSUsers loadUsersInfo error decoding userinfo", e);
        }

        return Optional.empty();
    }

    @Override
    public void logoutCurrentUser() {
        synchronized (this) {
            // The cache is cleared and the file deleted under the same lock. The next access
            // reloads from disk, and finds nothing once the delete has succeeded.
            this.currentUserInfo = Optional.empty();
            resetUserInfo();
        }
    }

    @Override
    public void markUserAsCheater(int want, int have) {
        // Same report without a comment, since the three-argument form skips null comments.
        markUserAsCheater(want, have, null);
    }

    /**
     * Saving data of the current user
     */
    @VisibleForTesting
    public synchronized boolean saveUsersInfo(Optional<MRGSMap> userinfo) {
        if (!userinfo.isPresent()) {
            MRGSLog.error("can`t save, usersInfo is null");
            return false;
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream is closed, which flushes it, before the bytes are read, so toByteArray
            // sees the full serialized map.
            try (ObjectOutputStream archive = new ObjectOutputStream(bytes)) {
                archive.writeObject(userinfo.get());
            }
            byte[] data = bytes.toByteArray();
            byte[] key = a.F(PASTEBOARD_ENCRYPT_USERS).getBytes();
            data = MRGSUtils.encrypt(data, key);
            // The result is whatever SdkFiles.write returns. setUserId sends login info only when
            // this is true.
            return SdkFiles.write(data, getUserInfoPath());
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
        if (!TextUtils.isEmpty(json)) {
            MRGSMap package_maps = new MRGSMap();
            MRGSMap post = new MRGSMap();
            // Without a current user, the request carries an empty userId rather than none. The
            // payload key is "jsonDada". Null or empty JSON sends nothing.
            post.addObject("userId", getCurrentUserIdOptional().orElse(""));
            post.addObject("jsonDada", json);
            package_maps.put("GET", new MRGSMap("action", "userJsonData"));
            package_maps.put("POST", post);
            MRGSTransferManager.enqueueRequest(package_maps);
        }
    }

    @Override
    public void setEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }

        // With a user already set, the email is sent now. Otherwise it is held until setUserId
        // succeeds.
        if (!TextUtils.isEmpty(getCurrentUserId())) {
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
        synchronized (this) {
            if (setUserIdInternal(userId)) {
                // This get() cannot fail, because setUserIdInternal just filled currentUserInfo
                // before returning true.
                sendUserInfo(this.currentUserInfo.get());
                IntegrationCheck.getInstance().userAuthorized = true;
                // sendEmail ignores a null pending email, so this is harmless when none was set.
                sendEmail(currentEmail);
                currentEmail = null;
            } else {
                MRGSLog.d("MRGSUsers#setUserId returned false");
            }
        }
    }

    private void sendEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        MRGSLog.vp("Sending user email");
        // The request is built inside the callback, once a device id is delivered to it.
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
        // The whole user map, including userId and both timestamps, is sent as the "user" POST
        // value.
        postParams.addObject("user", userinfo);
        sendingTask.addObject("POST", postParams);

        MRGSTransferManager.enqueueRequest(sendingTask);
    }

    @VisibleForTesting
    public boolean setUserIdInternal(@Nullable String userId) {
        // Returns whether the entry was written to disk. The id is passed to tracking before the
        // comparison, even when it matches the current user.
        MRGSLog.d("MRGSUsers.setUserId: " + userId);
        if (TextUtils.isEmpty(userId)) {
            MRGSLog.error("userId must not be null or empty");
            return false;
        }

        // myTracker's login and registration events need the custom user id.
        MyTracker.getTrackerParams().setMrgsUserId(userId);
        if (MRGSMyTracker.customUserIdEnabled) {
            MyTracker.getTrackerParams().setCustomUserId(userId);
        }

        // The comparison uses the persisted user, loaded if needed. A repeat login of the same id
        // only refreshes loginTime, and the original registerTime is kept.
        String currentUserId = getCurrentUserIdOptional().orElse("");
        if (currentUserId.equals(userId)) {
            this.currentUserInfo.ifPresent(userinfo -> userinfo.addObject("loginTime", MRGSUtils.currentTimeSeconds()));
        } else {
            // A different id replaces the cached record with a fresh entry. The old file is then
            // overwritten by the save below.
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
        // A null comment leaves the key out of the payload entirely rather than sending an empty
        // value.
        if (comment != null) {
            params.addObject("comment", comment);
        }
        // Each report is queued immediately with want and have under "params". No deduplication
        // happens, so repeated calls enqueue repeated requests.
        package_maps.put("GET", new MRGSMap("action", "userCheater"));
        package_maps.put("POST", new MRGSMap("params", params));
        MRGSTransferManager.enqueueRequest(package_maps);
    }
}

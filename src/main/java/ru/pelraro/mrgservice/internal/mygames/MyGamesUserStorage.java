/*
 * Reads the stored user from mygames.user.dat under the SDK's mrgsauth folder, decrypts it with
 * encryptionKey and rebuilds a MyGamesUser from the bytes as a Parcel. A missing file, failed
 * decryption or failed parsing gives null rather than an exception.
 */
package ru.pelraro.mrgservice.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;

import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.SdkFiles;

public final class MyGamesUserStorage {
    public static final String encryptionKey = com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.j_3);

    public static MyGamesUser loadUser() {
        String path = SdkFiles.folder() + "mrgsauth/";
        File file = new File(path);
        if (!file.exists()) {
            // Creates the folder when absent; a missing file inside it still leads to null below.
            SdkFiles.makeFolders(path);
        }
        byte[] data = SdkFiles.read(new File(file, "mygames.user.dat"));
        if (data == null) {
            return null;
        }
        byte[] keyBytes = encryptionKey.getBytes();
        byte[] decrypted = null;
        try {
            decrypted = MRGSUtils.decrypt(data, keyBytes, false);
        } catch (Exception e) {
            Log.e("MRGService", e.getMessage(), e);
        }
        if (decrypted == null) {
            return null;
        }
        try {
            Parcelable.Creator<MyGamesUser> creator = MyGamesUser.CREATOR;
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(decrypted, 0, decrypted.length);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // CREATOR reads the user id.
            parcel.setDataPosition(0);
            MyGamesUser user = creator.createFromParcel(parcel);
            parcel.recycle();
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps loadUser in a catch of every Throwable, so callers get null for no file, bad data or
     * any error.
     */
    public static String loadUserId() {
        try {
            MyGamesUser user = loadUser();
            if (user != null) {
                return user.userId;
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}

/*
 * Saves a list of requests to the file "request_buf.buf" in the SDK folder as an encrypted JSON
 * array and reads it back. Both directions use the same key from decodeKey and go through
 * RequestBodies for each entry. Both public methods are synchronized on the instance, so a load
 * and a save on the same store do not interleave.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.internal.SdkFiles;

public final class RequestStore {

    // placeholder for the encoded storage key
    public static final int[] keyData = {0};

    public final String decodeKey(final int[] encodedBytes) {
        String key = "";
        // каждый символ ключа получается операцией XOR зашифрованного значения с (индекс + 39)
        for (int i = 0; i < encodedBytes.length; ++i) {
            key += (char) (encodedBytes[i] ^ (i + 39));
        }
        return key;
    }

    /**
     * Returns an empty list if the file read or the decryption yields null; otherwise the list
     * holds every entry that parsed.
     */
    public final synchronized List<HttpRequest> loadRequests() {
        ArrayList<HttpRequest> requests = new ArrayList<>();
        byte[] storedData = SdkFiles.read(SdkFiles.folder()
                + "request_buf.buf");
        if (storedData != null) {
            byte[] decryptedRequests = MRGSUtils.decrypt(storedData, decodeKey(keyData).getBytes());
            if (decryptedRequests != null) {
                try {
                    String json = new String(decryptedRequests, Charset.forName("utf-8"));
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        // The try is per entry, so one entry that fails to parse is logged and
                        // skipped while the rest still load.
                        try {
                            requests.add(RequestBodies.fromJson(array.getJSONObject(i)));
                        } catch (Exception e) {
                            Log.e("MRGService", e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
            }
        }
        return requests;
    }

    public final synchronized void saveRequests(List<HttpRequest> requests)
            throws IOException {
        JSONArray array = new JSONArray();
        for (HttpRequest request : requests) {
            try {
                // An entry that fails with JSONException is logged and left out, but an
                // IOException from writing the body propagates out of saveRequests.
                array.put(RequestBodies.toJson(request));
            } catch (JSONException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }
        // Uses the same decoded key as loadRequests, so data written here can be decrypted there.
        byte[] encryptedRequests = MRGSUtils.encrypt(array.toString().getBytes(), decodeKey(keyData).getBytes());

        SdkFiles.write(encryptedRequests,
                SdkFiles.folder() + "request_buf.buf");
    }
}

/*
 * Persists the list of EmailEntry records in the private SharedPreferences file "mrgs.coppa" under
 * the key "emails". saveEmails serialises the entries to a JSON array, encrypts its UTF-8 bytes
 * with MRGSUtils.encrypt using the key from decodeString(encodedKey), and stores the result
 * Base64-encoded; getEmails runs the same steps in reverse. Callers read the whole list, change it
 * and write it back, so each save replaces everything stored before.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSUtils;

public final class EmailStorage {
    // XOR-encoded key for the stored email list (placeholder value, supply the real encoded key)
    public static final int[] encodedKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Used only to open the preferences file.
     */
    public final Context context;

    public EmailStorage(Context context) {
        this.context = context;
    }

    // Each value is XOR-ed with its index plus 39
    public String decodeString(int[] word) {
        String ret = "";

        for(int i = 0; i < word.length; ++i) {
            ret = ret + (char)(word[i] ^ i + 39);
        }

        return ret;
    }

    /**
     * Returns a new mutable list on each call; a missing value or a JSON parse failure yields an
     * empty list rather than an error.
     */
    public List<EmailEntry> getEmails() {
        List<EmailEntry> emails = new ArrayList<>();
        JSONArray jArray = null;
        String encodedJArray = this.getPreferences().getString("emails", null);
        if (TextUtils.isEmpty(encodedJArray)) {
            return emails;
        } else {
            try {
                byte[] decodedData = MRGSUtils.decrypt(Base64.decode(encodedJArray, Base64.DEFAULT), this.decodeString(encodedKey).getBytes());
                String decodedJson = new String(decodedData, Charset.forName("utf-8"));
                jArray = new JSONArray(decodedJson);
            } catch (JSONException e) {
                Log.d("MRGSCOPPA.Storage", "parse a json of email failed", e);
            }

            if (jArray == null) {
                return emails;
            } else {
                for(int i = 0; i < jArray.length(); ++i) {
                    // Entries are parsed one at a time, so a bad element is logged and skipped
                    // while the rest survive; optJSONObject gives null for a non-object element,
                    // and the constructor call on it then throws into this catch.
                    try {
                        JSONObject jObject = jArray.optJSONObject(i);
                        EmailEntry emailToken = new EmailEntry(jObject);
                        emails.add(emailToken);
                    } catch (Throwable t) {
                        Log.d("MRGSCOPPA.Storage", "parse a token failed", t);
                    }
                }

                return emails;
            }
        }
    }

    public void saveEmails(List<EmailEntry> emails) {
        JSONArray jArray = new JSONArray();

        for (EmailEntry emailEntry : emails) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("email", emailEntry.email);
                jObject.put("token", emailEntry.token);
                jObject.put("timestamp", emailEntry.timestamp);
                jArray.put(jObject);
            } catch (JSONException e) {
                Log.d("MRGSCOPPA.Storage", "write a email to storage failed", e);
            }
        }

        String encodedJArray = null;
        if (jArray.length() > 0) {
            // Uses the same key derivation as getEmails, so data written here decrypts there.
            byte[] raw = MRGSUtils.encrypt(jArray.toString().getBytes(Charset.forName("utf-8")), this.decodeString(encodedKey).getBytes());
            encodedJArray = Base64.encodeToString(raw, Base64.DEFAULT);
        }

        // An empty list stores null, which SharedPreferences treats as removing the key, so a
        // later getEmails returns an empty list.
        this.getPreferences().edit().putString("emails", encodedJArray).apply();
    }

    /**
     * Fetched on every call; ConsentCheckCallback also writes its "has_proceed_email" flag into
     * this same file.
     */
    public SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("mrgs.coppa", Context.MODE_PRIVATE);
    }
}

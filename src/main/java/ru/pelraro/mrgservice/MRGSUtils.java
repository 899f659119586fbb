package ru.pelraro.mrgservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ru.pelraro.mrgservice.utils.PrefsStorage;

/**
 * Time, ids, query strings and the encryption of the SDK's own files.
 */
public final class MRGSUtils {
    /**
     * Starts every request id made in this process.
     */
    public static final String REQUEST_PREFIX = UUID.randomUUID().toString().substring(0, 8) + "-";

    private MRGSUtils() {
    }

    /**
     * The SDK's own preferences file.
     */
    public static final String PREFS_NAME = "MRGService";

    public static String getString(String key, String defaultValue) {
        return PrefsStorage.open(PREFS_NAME).getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        PrefsStorage.open(PREFS_NAME).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return PrefsStorage.open(PREFS_NAME).getBoolean(key, false);
    }

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int getCurrentTimeSeconds() {
        return currentTimeSeconds();
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static String getRequestPrefix() {
        return REQUEST_PREFIX;
    }

    /**
     * URL-encoded "k=v&amp;..." of the map. Nested maps and lists are written as prefix[key]=v,
     * as form decoders read them; prefix names the whole map and is null at the top.
     */
    public static String toQueryString(Map<?, ?> params, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            String key = prefix == null ? String.valueOf(entry.getKey()) : prefix + "[" + entry.getKey() + "]";
            appendQuery(sb, key, entry.getValue());
        }
        return sb.toString();
    }

    public static String buildQuery(Map<?, ?> params, String prefix) {
        return toQueryString(params, prefix);
    }

    private static void appendQuery(StringBuilder sb, String key, Object value) {
        if (value instanceof Map) {
            String nested = toQueryString((Map<?, ?>) value, key);
            if (!nested.isEmpty()) {
                sb.append(sb.length() > 0 ? "&" : "").append(nested);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                appendQuery(sb, key + "[" + i + "]", list.get(i));
            }
        } else {
            sb.append(sb.length() > 0 ? "&" : "").append(encode(key)).append('=')
                    .append(encode(value == null ? "" : String.valueOf(value)));
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES-CBC under a key made from keyBytes, with a random IV put in front of the result. Null
     * when the data or key is null.
     */
    public static byte[] encrypt(byte[] data, byte[] keyBytes) {
        if (data == null || keyBytes == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(keyBytes), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            MRGSLog.error("MRGSUtils encrypt failed", e);
            return null;
        }
    }

    /**
     * Reverses encrypt; null when the data is not what encrypt made with this key.
     */
    public static byte[] decrypt(byte[] data, byte[] keyBytes) {
        return decrypt(data, keyBytes, true);
    }

    /**
     * With quiet false a failure is thrown as IllegalStateException instead of giving null.
     */
    public static byte[] decrypt(byte[] data, byte[] keyBytes, boolean quiet) {
        try {
            if (data == null || keyBytes == null || data.length < 32) {
                throw new GeneralSecurityException("no encrypted data");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(keyBytes), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            if (!quiet) {
                throw new IllegalStateException("MRGSUtils decrypt failed", e);
            }
            MRGSLog.error("MRGSUtils decrypt failed", e);
            return null;
        }
    }

    private static SecretKeySpec aesKey(byte[] keyBytes) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBytes);
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}

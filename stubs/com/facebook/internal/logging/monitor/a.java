// Stand-in for an obfuscated helper class the SDK calls under this name: its storage folder and
// whole-file reads and writes.
package com.facebook.internal.logging.monitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class a {

    /** The SDK's storage folder in the app's files, ending with "/". */
    public static String k() {
        return ru.pelraro.mrgservice.MRGService.getAppContext().getFilesDir().getAbsolutePath() + "/mrgservice/";
    }

    /** Makes the folder and its parents. */
    public static boolean i(String path) {
        return new File(path).mkdirs();
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] n(File file) {
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] o(String path) {
        return n(new File(path));
    }

    /** Writes data over the file, making its folder when needed; false on failure. */
    public static boolean p(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

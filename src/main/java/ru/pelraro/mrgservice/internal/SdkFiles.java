package ru.pelraro.mrgservice.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import ru.pelraro.mrgservice.MRGService;

/** The SDK's storage folder in the app's files, and whole-file reads and writes. */
public final class SdkFiles {

    /** The SDK's storage folder in the app's files, ending with "/". */
    public static String folder() {
        return MRGService.getAppContext().getFilesDir().getAbsolutePath() + "/mrgservice/";
    }

    /** Makes the folder and its parents. */
    public static boolean makeFolders(String path) {
        return new File(path).mkdirs();
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] read(File file) {
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] read(String path) {
        return read(new File(path));
    }

    /** Writes data over the file, making its folder when needed; false on failure. */
    public static boolean write(byte[] data, String path) {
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

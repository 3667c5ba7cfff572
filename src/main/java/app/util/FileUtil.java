/*
 * Writes feed text to one cache file per type, inside the folder that the application records at
 * startup. saveFile depends on cacheDir being set before it runs.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.config.AppConfig;

/**
 * The cached feed files.
 */
public final class FileUtil {
    /** The app's cache folder, ending in a separator; set when the application starts. */
    public static String cacheDir;

    private FileUtil() {}

    public static boolean fileExists(String path) {
        // Uses isFile, so a directory at that path counts as absent.
        return new File(path).isFile();
    }

    /** Writes the feed of that type to its cache file; false when it could not be written. */
    public static boolean saveFile(String content, int type) {
        String name = type == AppConfig.TYPE_FIRST ? AppConfig.FIRST_FILE_NAME : AppConfig.SECOND_FILE_NAME;
        // FileOutputStream truncates an existing file, so each save replaces the previous feed
        // whole.
        try (OutputStream out = new FileOutputStream(cacheDir + name)) {
            // The text is written as UTF-8, which a reader must also use to get the same
            // characters back.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            AppLog.warn("Can't save " + name, e);
            return false;
        }
    }
}

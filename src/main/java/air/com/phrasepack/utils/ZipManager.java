package air.com.phrasepack.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a backup zip into the app files directory, where own_phrases.json and the own recordings
 * (own_*.mp4) are read from.
 */
public class ZipManager {

    public static void unzipFile(File zipFile, Context context) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    File out = new File(context.getFilesDir(), new File(entry.getName()).getName());
                    Files.copy(zis, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

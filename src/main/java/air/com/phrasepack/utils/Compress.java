/*
 * Streams each listed file, in order, into one zip entry. The first IOException stops the
 * remaining files, is printed and is not rethrown to the caller.
 */
package air.com.phrasepack.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the given files into one zip, each entry under its bare file name.
 */
public class Compress {

    private final String[] files;
    private final String zipFile;

    public Compress(String[] files, String zipFile) {
        this.files = files;
        this.zipFile = zipFile;
    }

    public void zip() {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String file : files) {
                // The entry name is whatever follows the last '/', so "/data/files/own_a1.mp4"
                // becomes "own_a1.mp4". Two paths with the same base name give a duplicate entry,
                // which throws and ends the zip at that point.
                out.putNextEntry(new ZipEntry(file.substring(file.lastIndexOf('/') + 1)));
                Files.copy(Paths.get(file), out);
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

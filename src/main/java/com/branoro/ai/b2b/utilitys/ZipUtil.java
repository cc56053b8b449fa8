package com.branoro.ai.b2b.utilitys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the card archives on the SD card.
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Unpacks the whole archive into outDir as it stands (card_base.zip holds base/, common/ and
     * the folder folderName of the virtual card).
     */
    public static void UnZipFolder(String zipPath, String outDir, String folderName) throws Exception {
        unzip(zipPath, new File(outDir));
    }

    /**
     * Unpacks a plugin archive "&lt;type&gt;.zip" into the plugin folder outDir + "T" + name.
     */
    public static void unZipFile(String zipPath, String outDir, String name) throws Exception {
        unzip(zipPath, new File(outDir, "T" + name));
    }

    private static void unzip(String zipPath, File outDir) throws IOException {
        String root = outDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // entries that would land outside outDir ("../") are skipped
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}

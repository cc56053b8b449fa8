/*
 * Builds zip archives in a temporary folder and checks the two ways ZipUtil unpacks them.
 * UnZipFolder writes each entry under the target folder by its own path, and unZipFile puts a
 * plugin's entries under a folder named "T" plus the type. Both calls get the target path with a
 * trailing separator.
 */
package com.branoro.ai.b2b.utilitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate entry name and entry text, so an odd count throws on the missing text;
     * texts are written as UTF-8.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File zip = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cardBaseUnpacksAsItStands() throws Exception {
        File out = tmp.newFolder("cards");
        // Following the "../evil.txt" entry's path would put a file beside the cards folder, and
        // the test checks that no such file exists.
        File zip = zip("base/a.js", "A", "Virtual_T0xFC/controlPanel.html", "<html>", "../evil.txt", "x");
        ZipUtil.UnZipFolder(zip.getPath(), out.getPath() + File.separator, "Virtual_T0xFC");
        assertEquals("A", read(new File(out, "base/a.js")));
        assertEquals("<html>", read(new File(out, "Virtual_T0xFC/controlPanel.html")));
        assertFalse(new File(out.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void pluginUnpacksIntoItsTypeFolder() throws Exception {
        File out = tmp.newFolder("cards");
        // Type "0xAC" gives the folder "T0xAC", and a nested entry such as config/color.txt keeps
        // its subfolder inside it.
        ZipUtil.unZipFile(zip("card.html", "card", "config/color.txt", "{}").getPath(), out.getPath() + File.separator, "0xAC");
        assertEquals("card", read(new File(out, "T0xAC/card.html")));
        assertEquals("{}", read(new File(out, "T0xAC/config/color.txt")));
    }
}

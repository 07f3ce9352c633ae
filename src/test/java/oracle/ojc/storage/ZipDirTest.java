/*
 * Builds a jar holding one deflated root entry, one stored entry two folders deep and one deflated
 * entry one folder deep. It then reads the jar back through ZipDir: listing a level, opening
 * entries by name or full path, and opening a sub-folder as a Storage. It also checks that equal
 * storages give equal hash codes.
 */
package oracle.ojc.storage;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import oracle.ojc.interfaces.Storage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A jar made here, listed and read through ZipDir and ZippedFile. */
public class ZipDirTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsAndReadsJarEntries() throws Exception {
        byte[] text = "hello, hello, hello, jar".getBytes("UTF-8");
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 7);
        File jar = tmp.newFile("t.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("a.txt"));           // deflated
        out.write(text);
        ZipEntry stored = new ZipEntry("p/q/B.class");
        // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws
        // ZipException.
        stored.setMethod(ZipEntry.STORED);
        stored.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        stored.setCrc(crc.getValue());
        out.putNextEntry(stored);
        out.write(data);
        out.putNextEntry(new ZipEntry("p/C.class"));
        out.write(data);
        out.close();

        ZipDir dir = new ZipDir(jar);
        assertTrue(dir.isDirectory());
        // The root listing holds only a.txt; entries under p are reached through openDir or a full
        // path.
        assertEquals(Arrays.asList(new String[] { "a.txt" }), Arrays.asList(dir.list()));
        assertArrayEquals(text, dir.open("a.txt").read());
        Storage p = dir.openDir("p");
        assertTrue(p.isDirectory());
        assertEquals(Arrays.asList(new String[] { "C.class" }), Arrays.asList(p.list()));
        assertArrayEquals(data, p.open("C.class").read());
        Storage b = dir.open("p/q/B.class");
        assertTrue(b.isInJar());
        assertFalse(b.isDirectory());
        assertArrayEquals(data, b.read());
        assertNull(dir.open("p/D.class"));
        // equal storages hash alike
        assertEquals(new ZipDir(jar).hashCode(), dir.hashCode());
        assertEquals(new ZipDir(jar).open("a.txt").hashCode(), dir.open("a.txt").hashCode());
        assertEquals(new PlainFile(jar).hashCode(), new PlainFile(jar).hashCode());
        dir.close();
    }
}

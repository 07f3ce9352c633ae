/*
 * A Storage backed by java.io.File that holds at most one open stream, either input or output.
 * read and write open their stream if needed, use it once, then close it, so each call handles the
 * whole content. create returns an instance that already holds an output stream; until write
 * closes it, exists is true, isDirectory is false and read is refused. createDir reuses
 * directories through two static vectors shared by all instances, which reinitDirCaching empties.
 */
package oracle.ojc.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.util.Vector;

/**
 *  A class that implements the Storage interface with class File.
 *
 *   */

public class PlainFile implements Storage {

    public File f;
    private FileInputStream in;
    private FileOutputStream out;
    /**
     * Holds the canonical path, which stays null until getCanonicalPath or toString computes it.
     */
    private String canonPath;

    private HashMap properties;

    // constructor: create storage from file with the given streams
    private PlainFile(File f, FileInputStream in, FileOutputStream out) {
        this.f=f;
        this.in=in;
        this.out=out;
        canonPath=null;
    }

    public PlainFile(File f) {
        this(f, null, null);
    }

    public long modDate() {
        return f.lastModified();
    }

    /**
     * Also compares modification times, so the same file is unequal to itself across a change.
     * hashCode uses the path alone, so equal objects still hash alike.
     */
    public boolean equals(Object x) {
        return
            x instanceof PlainFile &&
            f.getAbsolutePath().equals(((PlainFile)x).f.getAbsolutePath()) &&
                modDate() == ((PlainFile)x).modDate();
    }

    public Storage setContext(Storage ctx) {
        return ctx;
    }

    public void setPackage(String packageName) {
    }

    // the same path hashes alike, as equals needs
    public int hashCode() {
        return f.getAbsolutePath().hashCode();
    }

    // toString: print canonical path
    public String toString() {
        // If resolving the path fails, this returns null and tries again on the next call.
        if (canonPath == null) canonPath = getCanonicalPath();
        return canonPath;
    }

    // the name of a PlainFile
    public String getName() {
        return f.getName();
    }

    // the path name
    public String getPath() {
        return f.getPath();
    }

    // the canonical path name
    public String getCanonicalPath() {
        if (canonPath == null) {
            try {
                canonPath = f.getCanonicalPath();
            }
            catch (IOException e) {
                return null;
            }
        }
        return canonPath;
    }

    // parent of a PlainFile
    public String getParent() {
        return f.getParent();
    }

    public Object getProperty(String key) {
        if (properties == null) return null;
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        if (properties == null) properties = new HashMap();
        properties.put(key, value);
    }

    // does PlainFile exist?
    public boolean exists() {
        // An instance from create counts as existing while its output stream is open.
        return in != null || out != null || f.exists();
    }

    // is PlainFile a directory?
    public boolean isDirectory() {
        return in == null && out == null && f.isDirectory();
    }

    public boolean isInJar() {
        return false;
    }

    // read a PlainFile
    public byte[] read() throws IOException {
        if (out != null) throw new IOException("read from output stream");
        if (in == null) in = new FileInputStream(f);
        // The buffer is sized by available(). If fewer bytes arrive, "incomplete read" is thrown
        // after the stream has been closed.
        int len = in.available();
        byte[] buf = new byte[len];
        int l = in.read(buf, 0, len);
        close();
        if (l != len) throw new IOException("incomplete read");
        return buf;
    }

    public int read(byte[] a) throws IOException {
        if (out != null) throw new IOException("read from output stream");
        if (in == null) in = new FileInputStream(f);
        int avl = in.available();
        // Reads min(available, a.length) bytes but returns available. For example, a 100-byte file
        // read into a 40-byte array fills 40 and returns 100, which tells the caller the array was
        // too small. Closing means the next call starts from the beginning again.
        int len = avl < a.length ? avl : a.length;
        int l = in.read(a, 0, len);
        close();
        if (l != len) throw new IOException("incomplete read");
        return avl;
    }

    // write to a PlainFile
    public void write(byte[] buf, int off, int len) throws IOException {
        if (in != null) throw new IOException("write to input stream");
        // FileOutputStream truncates the file, and close follows, so each write replaces the whole
        // content: two writes leave only the second.
        if (out == null) out = new FileOutputStream(f);
        out.write(buf, off, len);
        close();
    }

    // list the directory entries
    public String[] list() throws IOException {
        // While a stream is open the file is not treated as a directory. File.list returns null
        // for a path that is not a directory.
        if (in != null || out != null)
            throw new IOException("not a directory");
        return f.list();
    }

    public Storage open(String name) {
        File g = new File(f, name);
        // open returns null for a missing entry, whereas openDir wraps the path without checking
        // that it exists.
        return g.exists() ? new PlainFile(g) : null;
    }
    public Storage openDir(String name) {
        return new PlainFile(new File(f, name));
    }
    public Storage create(String name) throws IOException {
        try {
            File g = new File(f, name);
            FileOutputStream out = new FileOutputStream(g);
            return new PlainFile(g, null, out);
        }
        catch (IOException e) {
            // A failure to open the output stream yields null instead of an exception.
            return null;
        }
    }
    /**
     * These static vectors must grow in step: createdDirs holds the PlainFile for the directory
     * path stored at the same index in dirNames.
     */
    private static Vector createdDirs = new Vector();
    private static Vector dirNames = new Vector();
    public static void reinitDirCaching() {
        createdDirs.removeAllElements();
        dirNames.removeAllElements();
    }
    /** Maps a directory path passed to createDir to an index into the
     * cache of created directories.
     * */
    private static int dirIndex(String name) {
        // A known path returns its 0-based index. A new path is appended and returns size(), which
        // is one past its own index.
        int result =  dirNames.indexOf(name);
        if (result == -1) {
            dirNames.addElement(name);
            result = dirNames.size();
        }
        return result;
    }

    public Storage createDir(String name) throws IOException {
        File g = new File(f, name);
        Storage result = null;
        int index = dirIndex(g.getPath());
        // Tracing two paths: "a/b" is new, gets index 1, and 1 <= 0 fails, so the directory is
        // made and stored at 0. "a/b" again gets index 0, and 0 <= 1 returns the cached entry. A
        // new "a/c" gets 2, and 2 <= 1 fails, so it is stored at 1.
        if (index <= createdDirs.size()) {
            result = (Storage) createdDirs.elementAt(index);
        } else {
            if (!g.isDirectory()) g.mkdir();
            result = new PlainFile(g);
            createdDirs.addElement(result);
        }
        return result;
    }

    // close the file
    public void close() {
        // Closes and clears whichever streams are open, so a later read or write reopens the file.
        // An IOException from closing is ignored.
        try {
            if (in != null) {
                in.close();
                in = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
        }
        catch (IOException e) {}
    }
}

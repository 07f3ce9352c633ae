/*
 * Implements Storage as an empty sink: every query answers empty, false, zero or null, reads yield
 * no bytes, and writes are dropped. The two create methods hand back this same object, so anything
 * created through it also leads nowhere.
 */
package oracle.ojc.storage;

import java.io.IOException;

import oracle.ojc.interfaces.Storage;

/** A storage that holds nothing: it exists for no one, reads as empty
 *  and swallows what is written.
 */
public class NullStore implements Storage {
    /**
     * Returns null rather than this or ctx, so a caller cannot chain on the result.
     */
    public Storage setContext(Storage ctx) { return null; }
    public void setPackage(String packageName) {}
    public long modDate() { return 0L; }
    public String getName() { return ""; }
    public String getPath() { return ""; }
    public String getCanonicalPath() { return ""; }
    public String getParent() { return null; }
    public Object getProperty(String key) { return null; }
    public void setProperty(String key, Object value) {}
    public boolean exists() { return false; }
    public boolean isDirectory() { return false; }
    public boolean isInJar() { return false; }
    public byte[] read() throws IOException { return new byte[0]; }
    /**
     * Reports zero bytes read and leaves a untouched.
     */
    public int read(byte[] a) throws IOException { return 0; }
    public void write(byte[] buf, int off, int len) throws IOException {}
    public String[] list() throws IOException { return new String[0]; }
    /**
     * Opening a name gives null, not another NullStore, so callers must check the result before
     * use.
     */
    public Storage open(String name) { return null; }
    public Storage openDir(String name) { return null; }
    /**
     * Returning this means a file created here never exists afterwards, since exists stays false.
     */
    public Storage create(String name) throws IOException { return this; }
    public Storage createDir(String name) throws IOException { return this; }
    public void close() {}
}

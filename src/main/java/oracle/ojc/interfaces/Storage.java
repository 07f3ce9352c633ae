package oracle.ojc.interfaces;

import java.io.IOException;

/** A file, a folder, a jar or an in-memory store that the compiler
 *  reads sources and classes from and writes classes to.
 */
public interface Storage {
    Storage setContext(Storage ctx);
    void setPackage(String packageName);
    long modDate();
    String getName();
    String getPath();
    String getCanonicalPath();
    String getParent();
    Object getProperty(String key);
    void setProperty(String key, Object value);
    boolean exists();
    boolean isDirectory();
    boolean isInJar();
    byte[] read() throws IOException;
    int read(byte[] a) throws IOException;
    void write(byte[] buf, int off, int len) throws IOException;
    String[] list() throws IOException;
    Storage open(String name);
    Storage openDir(String name);
    Storage create(String name) throws IOException;
    Storage createDir(String name) throws IOException;
    void close();
}

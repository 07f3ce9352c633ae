/*
 * Wraps a directory Storage and delegates naming and metadata calls to it. read, write and create
 * are refused by throwing IOException, and setContext and setPackage throw Error. While the static
 * compiler is set, `.java` sources appear as compiled classes: list adds a `.class` entry for each
 * source that lacks one, and open hands a source to compiler.compileAlso and returns a NullStore
 * instead. openDir wraps subdirectories so that this behaviour reaches the whole tree.
 */
package oracle.ojc.frontend;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.NullStore;
import oracle.ojc.symtab.Basic;
import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

public class SmartDir implements Storage {

	Storage dir;
	/**
	 * When true, list ignores existing `.class` files, so every `.java` file gets a `.class`
	 * entry.
	 */
	private boolean sourceDir;
	/**
	 * Created on the first setProperty; getProperty returns null until then.
	 */
	private HashMap properties;
	/**
	 * Shared by all instances; while it is null, list adds nothing and open treats `.java` files
	 * like any other file.
	 */
	static JavaCompiler compiler;

	public SmartDir(Storage stor, boolean isSourceDir) {
		Basic.Assert(stor != null, "smd27");
		dir = stor;
		sourceDir = isSourceDir;
	}

	public Storage setContext(Storage stor) {
		throw new Error("no implementation");
	}

	public void setPackage(String qualBase) {
		throw new Error("no implementation");
	}

	/**
	 * Two wrappers are equal when their wrapped storages are equal, which matches hashCode.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof SmartDir))
			return false;
		return dir.equals(((SmartDir) other).dir);
	}

	public int hashCode() {
		return dir.hashCode();
	}

	public String toString() {
		return getCanonicalPath();
	}

	public String getName() {
		return dir.getName();
	}

	public String getPath() {
		return dir.getPath();
	}

	public String getCanonicalPath() {
		return dir.getCanonicalPath();
	}

	public String getParent() {
		return dir.getParent();
	}

	public Object getProperty(String property) {
		return properties == null ? null : properties.get(property);
	}

	public void setProperty(String property, Object value) {
		if (properties == null)
			properties = new HashMap();
		properties.put(property, value);
	}

	public long modDate() {
		return dir.modDate();
	}

	public boolean exists() {
		// Exists only when the wrapped storage is a directory.
		return dir.isDirectory();
	}

	public boolean isDirectory() {
		return dir.isDirectory();
	}

	public boolean isInJar() {
		return dir.isInJar();
	}

	public byte[] read() throws IOException {
		throw new IOException("read error");
	}

	public int read(byte buffer[]) throws IOException {
		throw new IOException("read error");
	}

	public void write(byte buffer[], int offset, int len) throws IOException {
		throw new IOException("write error");
	}

	/**
	 * Example: {"A.java","A.class","B.java"} outside a source dir becomes
	 * {"A.java","A.class","B.java","B.class"}; in a source dir "A.class" is added too. A null
	 * listing stays null, and the new names are appended after the originals.
	 */
	public String[] list() throws IOException {
		String result[] = dir.list();
		if (result == null)
			return null;
		// Add a .class entry for each .java file without a matching .class file
		// (in a source directory existing .class files are not taken into account)
		Hashtable t = new Hashtable();
		// Only the presence of a key is tested, so any non-null value serves as the marker.
		Object marker = new Object();
		if (!sourceDir) {
			int i;
			for (i = 0; i < result.length; i++) {
				String name = result[i];
				if (name.endsWith(".class"))
					t.put(name.substring(0, name.length() - 6), marker);
			}
		}
		Vector newChildren = new Vector();
		if (compiler != null) {
			int i;
			for (i = 0; i < result.length; i++) {
				String name = result[i];
				if (name.endsWith(".java")) {
					String stem = name.substring(0, name.length() - 5);
					if (t.get(stem) == null)
						newChildren.addElement(stem.concat(".class"));
				}
			}
		}
		String newResult[] = new String[result.length + newChildren.size()];
		System.arraycopy(result, 0, newResult, 0, result.length);
		int i = result.length;
		{
			for (Enumeration e = newChildren.elements(); e.hasMoreElements();)
				newResult[i++] = (String) e.nextElement();
		}
		return newResult;
	}

	// .java files are handed to the compiler instead of being returned
	public Storage open(String name, Storage data) {
		Storage result = dir.open(name);
		if (result != null) {
			// The check on the canonical path's ending also has to match for the file to count as
			// a source.
			boolean isJava = (compiler != null && name.endsWith(".java") && result.getCanonicalPath().endsWith(name));
			result.close();
			if (isJava) {
				// If the supplied data is at least as new as the source, it is returned and no
				// compile is requested.
				if (data != null && data.modDate() >= result.modDate())
					return data;
				compiler.compileAlso(result);
				result = new NullStore();
			}
		}
		return result;
	}

	public Storage open(String name) {
		return open(name, null);
	}

	public Storage openDir(String name) {
		// Subdirectories keep the source-directory flag; a null result is returned as is.
		Storage result = dir.openDir(name);
		if (result != null)
			return new SmartDir(result, sourceDir);
		else
			return result;
	}

	public Storage create(String name) throws IOException {
		throw new IOException("create error");
	}

	public Storage createDir(String name) throws IOException {
		throw new IOException("createDir error");
	}

	public void close() {
		dir.close();
	}
}

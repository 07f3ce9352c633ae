package oracle.ojc.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import oracle.ojc.interfaces.Storage;

/** An entry in a zip or .jar file. Such an entry does
 *  not represent a flile physically, but member functions
 *  have to return file properties of the parsed zip file
 *  directory.
 *
 * @see ZipDir
 */
public class ZippedFile implements Storage
{
	/** The ZipDir this ZippedFile belongs to.
	 */
	ZipDir dir;

	/** The index of the name in dir.filenames[].
	 */
	int index;

	/** The name of this zip entry relative to the archive root.
	 */
	String name;

	/** Path name of the ZippedFile.
	 */
	String pathname;

	/** The last modification time (filled out when modDate()
	 *  is called for the first time).
	 */
	long lastModified;

	/** Construct a zipped file from a zip dir and a name.
	 *  The zip dir corresponds to the archive (file.jar) in
	 *  which the zipped file is stored, the name is the relative
	 *  path of the zipped file from the root of the archive.
	 */
	public ZippedFile(ZipDir dir, String name)
	{
		this.dir = dir;
		this.name = name;
		this.pathname = name;
		this.index = -1;
		this.lastModified = 0;
		if (!name.endsWith(File.separator))
			pathname += File.separator;
	}

	/** Two objects are equal iff they are both ZippedFiles,
	 *  their dirs are equal, and their names are the same.
	 */
	public boolean equals(Object obj)
	{
		return obj instanceof ZippedFile &&
			dir.equals(((ZippedFile)obj).dir) &&
			name.equals(((ZippedFile)obj).name);
	}

	public Storage setContext(Storage context)
	{
		return context;
	}

 	public void setPackage(String pkg)
	{
	}

	/** The hash code of the name, shifted, is added to that of
	 *  the corresponding zip dir.
	 */
	public int hashCode()
	{
		return dir.hashCode() + (name.hashCode() << 10);
	}

	/** The canonicalPath is used to represent an entry.
	 */
	public String toString()
	{
		return getCanonicalPath();
	}

	/** Compute the last modification date from the DOS time
	 *  stored for this entry in the zip directory; -1 if the
	 *  entry cannot be found.
	 */
	public long modDate()
	{
		if (lastModified != 0)
			return lastModified;
		if (!dir.isDirectory()) {
			lastModified = -1;
			return -1;
		}
		if (index == -1) {
			index = dir.index(name);
			if (index < 0) {
				lastModified = -1;
				return -1;
			}
		}
		int hmsdmy = dir.dostimes[index];
		lastModified = (new GregorianCalendar(
					((hmsdmy >> 25)&0x7f) + 1980, // year since 1980
					((hmsdmy >> 21)&0x0f) - 1,	// month
					((hmsdmy >> 16)&0x1f), 				// day of month hmsdmy>>16
					((hmsdmy >> 11)&0x1f), 			// hour of day hmsdmy>>11
					((hmsdmy >> 5)&0x3f), 				// minute hmsdmy>>5
					((hmsdmy << 1)&0x3e) 				// second
						)
				 ).getTimeInMillis();
		return lastModified;
	}

	/** Inflate the compressed bytes cbuf[] so as to fill
	 *  buf[] completely.
	 */
	private boolean inflateFully(byte[] buf, byte[] cbuf)
	{
		Inflater inf = new Inflater(true);
		try {
			InputStream cbufStream = new ZippedFileInputStream(cbuf);
			InputStream inflater = new InflaterInputStream(cbufStream, inf, cbuf.length);
			int n = 0, k;
			// a read may give fewer bytes than asked
			while (n < buf.length && (k = inflater.read(buf, n, buf.length - n)) > 0)
				n += k;
			return n == buf.length;
		} catch (IOException e) {
			return false;
		} finally {
			inf.end();
		}
	}

	/** The basename of the zipped file.
	 *
	 */
	public String getName()
	{
		int slash = name.lastIndexOf(File.separatorChar);
		return slash < 0 ? name : name.substring(slash+1);
	}

	/** The path of the zipped file, consisting of the path
	 *  of the zip dir and the name of the zipped file.
	 */
	public String getPath()
	{
		return dir.getPath() + File.separator + name;
	}

	/** The canonicalPath of the zipped file.
	 */
	public String getCanonicalPath()
	{
		return (dir.getCanonicalPath() + File.separator + name);
	}


	/** The path of the zipped file, consisting of the path
	 *  of the zip dir.
	 */
	public String getParent()
	{
		return dir.getPath();
	}

	/** A map from property names to property values, to be used
	 *  for caching intermediate results.
	 */
	private HashMap properties = null;

	/** Get a named property. Return null if the property is not
	 *  set.
	 */
	public Object getProperty(String name)
	{
		if (properties == null)
			return null;
		else
			return properties.get(name);
	}

	/** Set a named property. If a property with the same name was
	 *  previously defined, the property value is updated.
	 */
	public void setProperty(String name, Object val)
	{
		if (properties == null)
			properties = new HashMap();
		properties.put(name, val);
	}

	/** Check whether the file exist in the archive.
	 */
	public boolean exists()
	{
		if (index == -1) {
			return dir.isDirectory() &&
			((index = dir.index(name)) >= 0 ||
			dir.hasPath(pathname));
			/* hasPath(pathname) is true for names like
			 * "java/" if a path like java/util/ (i.e. the
			 * directory java/util/) occurs in the archive.
			 */
		}
		return true;
	}

	/** Check whether this entry is a directory, i.e. whether
	 *  its pathname is a prefix of some path in the archive.
	 */
	public boolean isDirectory()
	{
		return dir.isDirectory() && dir.hasPath(pathname);
	}

	/** Check whether the file is part of a .jar file.
	 */
	public boolean isInJar()
	{
		return true;
	}

	/** Get the local 30 byte file header for this file
	 *  in the zip archive.
	 */
	private byte[] header() throws IOException
	{
		if (!dir.isDirectory())
			throw new IOException("cannot open");
		if (index == -1)
			index = dir.index(name);
		if (index < 0)
			throw new IOException("cannot open");
		if (dir.csizes[index] < 0 || dir.csizes[index] > dir.raf.length() ||
				dir.sizes[index] < 0)
			throw new IOException("zip file is corrupted");
		dir.raf.seek(dir.offsets[index]);
		byte[] buf = new byte[30];
		dir.raf.readFully(buf);
		if (get4LE(buf, 0) != 0x04034b50)
			throw new IOException("zip file is corrupted");
		if ((get2LE(buf, 6) & 1) != 0)
			throw new IOException("zip file is encrypted");
		return buf;
	}

	/** Read the contents of the file in the archive.
	 *  If the bytes are compressed, inflate them before
	 *  returning them.
	 */
	public byte[] read() throws IOException
	{
		byte[] hdr30 = header();
		int csize = dir.csizes[index];
		byte[] cbuf = new byte[csize];
		dir.raf.skipBytes(get2LE(hdr30, 26) + get2LE(hdr30, 28));
		dir.raf.readFully(cbuf, 0, csize);
		if (get2LE(hdr30, 8) == 0)
			// nothing is compressed
			return cbuf;
		byte[] buf = new byte[dir.sizes[index]];
		if (!inflateFully(buf, cbuf))
			throw new IOException("zip file is corrupted");
		return buf;
	}

	/** Read the contents of the file into an existing
	 *  buffer buf. If this file element is compressed,
	 *  decompress it.
	 */
	public int read(byte[] buf) throws IOException
	{
		byte[] hdr30 = header();
		int csize = dir.csizes[index];
		boolean isCompressed = (get2LE(hdr30, 8) != 0);
		dir.raf.skipBytes(get2LE(hdr30, 26) + get2LE(hdr30, 28));
		if (!isCompressed) {
			int bufsize = csize < buf.length ? csize : buf.length;
			dir.raf.readFully(buf, 0, bufsize);
			return csize;
		} else {
			int usize = dir.sizes[index];
			if (usize > buf.length)
				return usize;
			byte[] cbuf = new byte[csize];
			dir.raf.readFully(cbuf, 0, csize);
			byte[] nubuf = new byte[usize];
			if (!inflateFully(nubuf, cbuf))
				throw new IOException("zip file is corrupted");
			System.arraycopy(nubuf, 0, buf, 0, usize);
			return usize;
		}
	}

	/** This operation is forbidden and throws an IOException.
	 */
	public void write(byte[] buf, int offset, int count) throws IOException
	{
		throw new IOException("can't write zipped file");
	}

	/** List all names "pathname + other" that are found in
	 *  dir.filenames[] where "other" contains no File.separatorChar,
	 *  and return the "other" parts.
	 *  pathname = "", we find all top level entries of the archive.
	 *  pathname = "CVS/", we look for entries "CVS/blah" where
	 *  "blah" contains no separatorChar.
	 */
	static String[] list(ZipDir dir, String pathname)
	{
		int counter = 0;
		for (int k=0; k<dir.filenames.length; k++)
			if (dir.filenames[k].startsWith(pathname) &&
				dir.filenames[k].substring(pathname.length())
									.indexOf(File.separatorChar) < 0)
				counter++;
		String[] narr = new String[counter];
		int m = 0;
		for (int k=0; k<dir.filenames.length; k++) {
			if (!dir.filenames[k].startsWith(pathname))
				continue;
			String s = dir.filenames[k].substring(pathname.length());
			if (s.indexOf(File.separatorChar) < 0)
				narr[m++] = s;
		}
		return narr;
	}

	/** List the directory entries of this file, if it is a
	 *  directory. If this zip entry is not a directory, an
	 *  IOException is thrown.
	 */
	public String[] list() throws IOException
	{
		if (!isDirectory())
			throw new IOException("not a directory");
		return list(dir, pathname);
	}

	/** Open a file in the directory when this ZippedFile represents
	 *  a directory.
	 */
	public Storage open(String name)
	{
		return new ZippedFile(dir, pathname + name);
	}

	/** Open a subdirectory of the dir represented by this zippedfile
	 */
	public Storage openDir(String path)
	{
		return open(path);
	}

	/** Create a file in the directory when this File
	 *  is a directory. This operation is forbidden and
	 *  an IOException is thrown.
	 */
	public Storage create(String name) throws IOException
	{
		throw new IOException("can't write zipped file");
	}

	/** Create a subdirectory of the directory represented
	 *  by this File. This operation is forbidden and
	 *  an IOException is thrown.
	 */
	public Storage createDir(String name) throws IOException
	{
		throw new IOException("can't write zipped file");
	}

	/** Close the zipped file.
	 *  Closing a ZippedFile has no effect.
	 */
	public void close()
	{
	}

	/** Extract a 2 byte little endian int from array[] at
	 *  position index.
	 */
	static int get2LE(byte[] array, int index)
	{
		return (array[index]&0xff) + ((array[index+1]&0xff)<<8);
	}

	/** Extract a 4 byte little endian int from array[] at
	 *  position index.
	 */
	static int get4LE(byte[] array, int index)
	{
		return (array[index]&0xff) + ((array[index+1]&0xff)<<8) +
					((array[index+2]&0xff)<<16) + ((array[index+3]&0xff)<<24);
	}
}

package oracle.ojc.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.util.Convert;

/** The central directory of a .jar or .zip file.
 *  Array filenames[i] stores the path names of the files in the archive
 *  i = 0..filenames.length-1; the paths names are sorted alphabetically.
 *  Array offets[i] has the offset of the entry in the zip file of
 *  filenames[]; dostimes[] has the DOS representation of the corresponding
 *  file modification time. csizes[] and sizes[] have the compressed
 *  and uncompressed sizes of the files in the archive.
 */
public class ZipDir implements Storage
{
	/** The underlying File object.
	 */
	File file;

	/** The open random access file, if any
	 */
	RandomAccessFile raf;

	/** List of file names in the directory. The list is sorted.
	 */
	String[] filenames;

	/** Offsets of the files in the zip archive.
	 */
	int[] offsets;

	/** dostime of files in the zip archive.
	 */
	int[] dostimes;

	/** Compressed and uncompressed sizes of the files
	 */
	int[] sizes, csizes;

	/** Create a ZipDir object from a java.io.File object.
	 *  Set up RandomAccessFile raf for the file, and read
	 *  the central directory stored in the end part of
	 *  the archive.
	 */
	public ZipDir(File f)
	{
		try {
			this.file = f;
			raf = new RandomAccessFile(f, "r");
			byte[] dir = findDir(raf);
			int nEntries = ZippedFile.get2LE(dir, 0);
			filenames = new String[nEntries];
			offsets = new int[nEntries];
			dostimes = new int[nEntries];
			sizes = new int[nEntries];
			csizes = new int[nEntries];
			if (nEntries > 0) {
				int offset = 2;
				for (int k=0; k<nEntries; k++)
					offset = readEntry(dir, offset, k);
				sort(0, nEntries-1);
				return;
			}
		} catch (IOException e) {
			close();
		}
	}

	public Storage setContext(Storage context)
	{
		throw new Error("no implementation");
	}

 	public void setPackage(String pkg)
	{
		throw new Error("no implementation");
	}

	/** The last modification time of this object (number of
	 *  milliseconds since January 1, 1970 GMT).
	 */
	public long modDate()
	{
		return file.lastModified();
	}

	/** Check whether this directory equals another Storage item.
	 *  This test returns true if obj is a ZipDir , and refers to
	 *  a file (or directory) that has the same absolute pathname
	 *  as this one.
	 */
	public boolean equals(Object obj)
	{
		return obj instanceof ZipDir &&
			file.getAbsolutePath().equals(((ZipDir)obj).file.getAbsolutePath()) &&
			modDate() == ((ZipDir)obj).modDate();
	}

	/** Get a hash code for this item (the hash code of its
	 *  absolute pathname, as equals compares).
	 */
	public int hashCode()
	{
		return file.getAbsolutePath().hashCode();
	}

	/** Get a representation of this item in the form of a String (the
	 *  canonical pathname of the file).
	 */
	public String toString()
	{
		return getCanonicalPath();
	}

	/** The basename of the archive.
	 *
	 */
	public String getName()
	{
		return file.getName();
	}

	/** The path of the archive.
	 *
	 */
	public String getPath()
	{
		return file.getPath();
	}

	/** Generate canonical path and cache it.
	 */
	private String canonPath = null;

	/** The canonical path of the archive.
	 *
	 */
	public String getCanonicalPath()
	{
		if (canonPath == null) {
			try {
				canonPath = file.getCanonicalPath();
			} catch (IOException e) {
				return null;
			}
		}
		return canonPath;
	}

	/** The parent of the archive. This is a derived path name
	 *  of the path to the archive.
	 */
	public String getParent()
	{
		return file.getParent();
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

	/** Check whether the archive with its file part exists.
	 */
	public boolean exists()
	{
		return file.exists();
	}

	/** Check whether the directory is open (based on whether or not it
	 *  has an open RandomAccessFile)
	 */
	public boolean isDirectory()
	{
		return raf != null;
	}

	/** Check whether the directory is part of a .jar file. Always
	 *  returns false.
	 */
	public boolean isInJar()
	{
		return false;
	}

	/** Read the contents of the directory. This operation is forbidden
	 *  and throws an IOException.
	 */
	public byte[] read() throws IOException
	{
		throw new IOException("can't read directory");
	}

	/** Read the contents of the directory into buffer buf (starting
	 *  at index 0. This operation is forbidden and throws an IOException.
	 */
	public int read(byte[] buf) throws IOException
	{
		throw new IOException("can't read directory");
	}

	/** Write data into the directory from array buf starting at buf[offset],
	 *  number of bytes = count. This operation is forbidden, and throws an
	 *   IOException.
	 */
	public void write(byte[] buf, int offset, int count) throws IOException
	{
		throw new IOException("can't write directory");
	}

	/** List the contents of the directory.
	 */
	public String[]list() throws IOException
	{
		if (raf != null)
			return ZippedFile.list(this, "");
		return null;
	}

	/** Open a directory entry (file).
	 *
	 */
	public Storage open(String name)
	{
		if (raf == null)
			return null;
		ZippedFile s = new ZippedFile(this, name);
		if (s.exists())
			return s;
		return null;
	}

	/** Open a subdirectory. If path = "." the result is this
	 *  directory, otherwise the entry is opened.
	 */
	public Storage openDir(String path)
	{
		return path.equals(".") ? this : open(path);
	}

	/** Create a directory entry (file). This operation is forbidden and
	 *  throws an IOException.
	 */
	public Storage create(String name) throws IOException
	{
		throw new IOException("can't write zipped files");
	}

	/** Create a subdirectory. This operation is forbidden and
	 *  throws an IOException.
	 */
	public Storage createDir(String name) throws IOException
	{
		return create(name);
	}

	/** Get the index of name in the list of filenames. The list is
	 *  sorted.
	 */
	int index(String name)
	{
		int i0 = 0;
		int i1 = filenames.length-1;
		while (i0 <= i1) {
			int i = (i1+i0)/2;
			int c = name.compareTo(filenames[i]);
			if (c < 0) i1 = i-1;
			else if (c > 0) i0 = i+1;
			else return i;
		}
		return -1;
	}

	/** Check whether name is a prefix of one of the path names in
	 *  filenames[].
	 *  It returns true if e.g. name = "CVS/" and CVS is a directory
	 *  stored in the archive, but the directory itself is not stored.
	 */
	boolean hasPath(String name)
	{
		int namelen = name.length();
		int i0 = 0;
		int i1 = filenames.length-1;
		while (i0 <= i1) {
			int i = (i1+i0)/2;
			int c;
			if (namelen >= filenames[i].length())
				c = name.compareTo(filenames[i]);
			else
				c = name.compareTo(filenames[i].substring(0, namelen));
			if (c < 0) i1 = i-1;
			else if (c > 0) i0 = i+1;
			else return true;
		}
		return false;
	}

	/** Locate the directory of the archive by iterating over the
	 *  buffered bytes. Returns the directory bytes, preceded by the
	 *  two byte entry count; throws an IOException if no valid
	 *  end record is found.
	 */
	byte[] findDir(RandomAccessFile raf) throws IOException
	{
		int bufsize = 1024;
		byte[] buf = new byte[bufsize];
		long endofZipFile = raf.length(), startofregion;
		while (endofZipFile >= 22 /*min size of end entry */) {
			if (endofZipFile < buf.length)
				bufsize = (int)endofZipFile;
			startofregion = endofZipFile - bufsize;
			raf.seek(startofregion);
			if (raf.read(buf, 0, bufsize) != bufsize)
				throw new IOException("read error");
			/* Scan for the pattern 50 4b 05 06 backwards
			 */
			for (int k=bufsize-22; k>=0; k--)
				if (buf[k] == 0x50 && buf[k+1] == 0x4b &&
						buf[k+2] == 0x05 && buf[k+3] == 0x06) {
					/* Go to the index to translate the fields
					 * of the Endofcentral DirectoryEnd
					 */
					int k2 = k + 22 + ZippedFile.get2LE(buf, k+20); // end of the end record
					if (startofregion + k2 == raf.length()) {
						int dirSize = ZippedFile.get4LE(buf, k+12);
						int dirOffset = ZippedFile.get4LE(buf, k+16);
						if (dirSize < 0 || dirOffset < 0 ||
								(long)dirOffset + dirSize > raf.length())
							throw new IOException("bad zip file");
						byte[] dir = new byte[2+dirSize];
						dir[0] = buf[k+10];
						dir[1] = buf[k+11];
						raf.seek(dirOffset); // position RAF at start of dir
						if (raf.read(dir, 2, dir.length-2) != dir.length-2)
							throw new IOException("read error");
						return dir;
					}
				}
			endofZipFile = startofregion + 21;
		}
		throw new IOException("bad zip file");
	}

	/** Read a ZIP dir entry at position k0 in array dir[], store
	 *  info at index k in offsets[], dostimes[], csizes[],
	 *  sizes[] and filenames[].
	 *
	 *  This method returns the position of the start of the
	 *  next ZIP dir entry after this one.
	 */
	int readEntry(byte[] dir, int k0, int k) throws IOException
	{
		if (k0 < 0 || k0+46 > dir.length)
			throw new IOException("bad dir entry");
		if (ZippedFile.get4LE(dir, k0) != 0x02014b50)
			throw new IOException("bad dir entry");
		if (k0+46+ZippedFile.get2LE(dir, k0+28) > dir.length)
			throw new IOException("bad dir entry");
		dostimes[k] = ZippedFile.get4LE(dir, k0+12);
		csizes[k] = ZippedFile.get4LE(dir, k0+20);
		sizes[k] = ZippedFile.get4LE(dir, k0+24);
		offsets[k] = ZippedFile.get4LE(dir, k0+42);
		filenames[k] = Convert.makeString(dir, 0, k0+46, ZippedFile.get2LE(dir, k0+28))
							.replace('/', File.separatorChar)
							.replace('\\', File.separatorChar);
		return k0+46+ZippedFile.get2LE(dir, k0+28)+ZippedFile.get2LE(dir, k0+30)+ZippedFile.get2LE(dir, k0+32);
	}

	/** Quicksort the filenames[] array and apply the same
	 *  permutations to the other arrays (offsets[], dostimes[],
	 *  csizes[] and sizes[]).
	 */
	private void sort(int lo, int hi)
	{
		int i = lo, j = hi;
		String x = filenames[(lo+hi)/2];
		do {
			while (filenames[i].compareTo(x) < 0)
				i++;
			while (x.compareTo(filenames[j]) < 0)
				j--;
			if (i <= j) {
				/* swap the entries i and j */
				String nt = filenames[i];
				filenames[i] = filenames[j];
				filenames[j] = nt;
				int ii = offsets[i];
				offsets[i] = offsets[j];
				offsets[j] = ii;
				int it = dostimes[i];
				dostimes[i] = dostimes[j];
				dostimes[j] = it;
				int ie = csizes[i];
				csizes[i] = csizes[j];
				csizes[j] = ie;
				int is = sizes[i];
				sizes[i] = sizes[j];
				sizes[j] = is;
				i++;
				j--;
			}
		} while (i <= j);
		if (lo < j) sort(lo, j);
		if (i < hi) sort(i, hi);
	}

	/** Close the directory. Closing a directory closes and
	 *  clears the RandomAccessFile, after which the entries
	 *  can no longer be opened or read.
	 */
	public void close()
	{
		try {
			if (raf != null)
				raf.close();
		} catch (IOException e) {
		}
		raf = null;
	}

	/** Finalize the directory (closes it).
	 */
	protected void finalize() throws IOException
	{
		if (raf != null) close();
	}
}

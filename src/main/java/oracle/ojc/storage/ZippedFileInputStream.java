package oracle.ojc.storage;

import java.io.IOException;
import java.io.InputStream;

/** Input stream for reading a zipped file.
 */
class ZippedFileInputStream extends InputStream
{
	/** The array containing the compressed contents of the file.
	 */
	private byte[] cbuf;

	/** The number of bytes that have been read.
	 */
	private int bytesRead;

	/** The number of bytes left to be read.
	 */
	private int bytesLeft;

	/** Create a ZippedFileInputStream from a buffer cbuf of known size.
	 *  This can be used when reading from jar and zip files.
	 */
	ZippedFileInputStream(byte[] cbuf) throws IOException
	{
		this.cbuf = cbuf;
		this.bytesRead = 0;
		this.bytesLeft = cbuf.length;
	}

	public int available()
	{
		return bytesLeft;
	}

	public int read(byte[] buf, int offset, int len) throws IOException
	{
		if (bytesLeft <= 0)
			return -1;
		if (len < 0)
			len = 0;
		if (len > bytesLeft)
			len = bytesLeft;
		System.arraycopy(cbuf, bytesRead, buf, offset, len);
		bytesRead += len;
		bytesLeft -= len;
		return len;
	}

	public int read() throws IOException
	{
		if (bytesLeft <= 0)
			return -1;
		int result = cbuf[bytesRead] & 0xff;
		bytesRead++;
		bytesLeft--;
		return result;
	}

	public long skip(long cnt)
	{
		if (cnt < 0)
			cnt = 0;
		if (cnt > bytesLeft)
			cnt = bytesLeft;
		bytesRead += cnt;
		bytesLeft -= cnt;
		return cnt;
	}
}

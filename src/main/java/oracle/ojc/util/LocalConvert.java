package oracle.ojc.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/** Conversion of source bytes from the encoding they are written in
 *  to the UTF-8 bytes that the scanner reads.
 */
public class LocalConvert {

    /** The encoding named enc; "default" is this platform's.
     */
    public static String getEncoding(String enc) {
        if (enc == null || enc.equals("default"))
            return Charset.defaultCharset().name();
        return enc;
    }

    /** The bytes in encoding enc turned into UTF-8 bytes.
     */
    public static byte[] local2source(byte[] buf, String enc) {
        if (enc == null) return buf;
        try {
            return Convert.string2ascii(new String(buf, enc));
        } catch (UnsupportedEncodingException e) {
            return buf;
        }
    }
}

package oracle.ojc.util;

/** Conversions between strings and bytes.  Names are held as
 *  UTF-8 bytes in the class-file form (a 0 char takes two bytes).
 */
public class Convert {

    /** The chars (hibyte << 8) | (b & 0xff) for count bytes from offset.
     */
    public static String makeString(byte[] bytes, int hibyte, int offset, int count) {
        char[] cs = new char[count];
        int hi = (hibyte & 0xff) << 8;
        for (int i = 0; i < count; i++)
            cs[i] = (char) (hi | (bytes[offset + i] & 0xff));
        return new String(cs);
    }

    public static String makeString(byte[] bytes, int hibyte) {
        return makeString(bytes, hibyte, 0, bytes.length);
    }

    /** The string whose UTF-8 bytes are buf[offset..offset+len).
     */
    public static String ascii2string(byte[] buf, int offset, int len) {
        char[] cs = new char[len];
        int n = 0;
        int limit = offset + len;
        int i = offset;
        while (i < limit) {
            int b = buf[i++] & 0xff;
            if (b >= 0xe0 && i + 1 < limit) {
                b = ((b & 0x0f) << 12) | ((buf[i] & 0x3f) << 6) | (buf[i+1] & 0x3f);
                i += 2;
            } else if (b >= 0xc0 && i < limit) {
                b = ((b & 0x1f) << 6) | (buf[i++] & 0x3f);
            }
            cs[n++] = (char) b;
        }
        return new String(cs, 0, n);
    }

    /** The UTF-8 bytes of s.
     */
    public static byte[] string2ascii(String s) {
        int len = s.length();
        int n = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            n += (c >= 1 && c <= 0x7f) ? 1 : (c <= 0x7ff) ? 2 : 3;
        }
        byte[] buf = new byte[n];
        int j = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c >= 1 && c <= 0x7f) {
                buf[j++] = (byte) c;
            } else if (c <= 0x7ff) {
                buf[j++] = (byte) (0xc0 | (c >> 6));
                buf[j++] = (byte) (0x80 | (c & 0x3f));
            } else {
                buf[j++] = (byte) (0xe0 | (c >> 12));
                buf[j++] = (byte) (0x80 | ((c >> 6) & 0x3f));
                buf[j++] = (byte) (0x80 | (c & 0x3f));
            }
        }
        return buf;
    }
}

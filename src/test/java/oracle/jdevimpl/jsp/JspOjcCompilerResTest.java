package oracle.jdevimpl.jsp;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Test;

/** The JSP bundle in the default and the Japanese locale. */
public class JspOjcCompilerResTest {

    /** The error heading, read by a copy of the bundle class loaded
     *  afresh (it finds its bundle once, in its static initializer)
     *  while the default locale is l.
     */
    static String errorHeading(Locale l) throws Exception {
        Locale old = Locale.getDefault();
        URL classes = JspOjcCompilerRes.class.getProtectionDomain().getCodeSource().getLocation();
        URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null);
        try {
            Locale.setDefault(l);
            Class c = Class.forName("oracle.jdevimpl.jsp.JspOjcCompilerRes", true, loader);
            return (String) c.getMethod("getString", new Class[] { int.class })
                .invoke(null, new Object[] { new Integer(JspOjcCompilerRes.error_heading) });
        } finally {
            Locale.setDefault(old);
            loader.close();
        }
    }

    @Test
    public void errorHeadingFollowsLocale() throws Exception {
        assertEquals("Error", errorHeading(Locale.US));
        assertEquals("\u30a8\u30e9\u30fc", errorHeading(Locale.JAPANESE));
    }
}

/*
 * Checks that Assert.check throws only while the property env.assertchecking is set, and that
 * Assert.fail given an exception throws IllegalStateException. Each check runs on a fresh copy of
 * Assert, so each run sees the property as it is at that moment.
 */
package oracle.jdeveloper.ojc.util;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Assert checks only when env.assertchecking is set. */
public class AssertTest {

    /** What check(false, ..) throws, from a copy of Assert loaded afresh
     *  (it reads the property once) while the property is set or not.
     */
    static Throwable failedCheck(boolean checking) throws Exception {
        URL classes = Assert.class.getProtectionDomain().getCodeSource().getLocation();
        // With a null parent the loader defines Assert itself and does not hand back the copy
        // already loaded, so the class initializes again.
        URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null);
        // The property must be set before Class.forName initializes the class, or that copy never
        // sees it.
        if (checking)
            System.setProperty("env.assertchecking", "true");
        try {
            Class c = Class.forName("oracle.jdeveloper.ojc.util.Assert", true, loader);
            c.getMethod("check", new Class[] { boolean.class, String.class })
                .invoke(null, new Object[] { Boolean.FALSE, "x > 0" });
            return null;
        } catch (InvocationTargetException e) {
            // Method.invoke wraps whatever check throws, so the cause is what check itself threw.
            return e.getCause();
        } finally {
            // Clearing the property in finally keeps it from leaking into later tests.
            System.clearProperty("env.assertchecking");
            loader.close();
        }
    }

    @Test
    public void failedCheckThrowsOnlyWhenChecking() throws Exception {
        Throwable t = failedCheck(true);
        assertTrue(t instanceof IllegalStateException);
        assertEquals("x > 0", t.getMessage());
        assertNull(failedCheck(false));
    }

    @Test(expected = IllegalStateException.class)
    public void failWithAnExceptionAborts() {
        Assert.fail(new java.io.IOException("lost"));
    }
}

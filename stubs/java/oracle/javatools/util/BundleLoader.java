/* Stand-in for the IDE's bundle loader (the IDE that hosts the compiler
 * is not part of this project): finds the bundle for the default
 * locale through java.util.ResourceBundle. */
package oracle.javatools.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class BundleLoader {
    public static ResourceBundle getBundle(String name, ClassLoader loader) {
        return ResourceBundle.getBundle(name, Locale.getDefault(), loader);
    }
}

/* Stand-in for the IDE's class of the same name (the IDE that hosts the
 * compiler is not part of this project): a resource bundle whose
 * resources are an array indexed by int ids. Only what the JSP
 * bundles call. */
package oracle.ide.util;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class ArrayResourceBundle extends ResourceBundle {

    /** The resources, indexed by id. */
    protected abstract Object[] getContents();

    public String getStringImpl(int id) {
        return (String) getContents()[id];
    }

    public char getCharImpl(int id) {
        Object o = getContents()[id];
        return o instanceof Character ? ((Character) o).charValue() : o.toString().charAt(0);
    }

    public Integer getIntegerImpl(int id) {
        Object o = getContents()[id];
        return o instanceof Integer ? (Integer) o : Integer.valueOf(o.toString());
    }

    /** The keys are the ids as strings. */
    protected Object handleGetObject(String key) {
        try {
            int id = Integer.parseInt(key);
            Object[] contents = getContents();
            return id >= 0 && id < contents.length ? contents[id] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Enumeration getKeys() {
        Vector keys = new Vector();
        for (int i = 0; i < getContents().length; i++)
            keys.addElement(String.valueOf(i));
        return keys.elements();
    }
}

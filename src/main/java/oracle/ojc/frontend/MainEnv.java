package oracle.ojc.frontend;

import oracle.ojc.interfaces.IdeEnv;

/** The host of the command line: its settings are the system properties.
 */
public class MainEnv implements IdeEnv {
    public String getProperty(String key) {
        return System.getProperty(key);
    }
}

package oracle.ojc.interfaces;

/** What the program that hosts the compiler tells it.
 */
public interface IdeEnv {
    /** The value of a setting of the host, or null.
     */
    String getProperty(String key);
}

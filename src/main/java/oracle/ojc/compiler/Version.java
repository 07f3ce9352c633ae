package oracle.ojc.compiler;

/** This class records the current version of the compiler:
 * - major version number
 * - middle version number
 * - minor version number
 * - build number
 */
public final class Version
{

  /** The major version number */
  static final int majorVersion = 11;

  /** The middle version number */
  static final int middleVersion = 1;

  /** The minor version number */
  static final int minorVersion = 1;

  /** The build number */
  static final int buildNumber = 5923;
}

/*
 * Runtime assertion helpers that log to standard error and throw unchecked exceptions. The
 * precondition and check tests fire only when the system property env.assertchecking is set, with
 * any value; that property is read once, when the class is initialized. fail(Exception) throws
 * regardless of that setting.
 */
package oracle.jdeveloper.ojc.util;

public final class Assert {
  public static void precondition(boolean b, String errorMessage)
  throws
    PreconditionException
  {
    // When checking is off, a false condition returns normally, so nothing after this call is
    // guarded by it.
    if (checking && !b)
    {
      System.err.println("precondition failed: " + errorMessage);
      throw new PreconditionException(errorMessage);
    }
  }
  
  public static void precondition(boolean b)
  throws
    PreconditionException
  {
    if (checking && !b)
    {
      System.err.println("precondition failed");
      throw new PreconditionException();
    }
  }
  
  public static void check(boolean b, String errorMessage)
  throws
    CheckException
  {
    if (checking && !b)
    {
      System.err.println("check failed: " + errorMessage);
      throw new CheckException(errorMessage);
    }
  }
  
  public static void check(boolean b)
  throws
    CheckException
  {
    if (checking && !b)
    {
      System.err.println("check failed");
      throw new CheckException();
    }
  }
  
  public static void fail(String errorMessage)
  throws
    CheckException
  {
  }
  
  public static void fail()
  throws
    CheckException
  {
  }
  
  /**
   * Unlike the other tests, this ignores the checking flag: it prints the message and stack trace,
   * then always throws a CheckException carrying e's message.
   */
  public static void fail(Exception e) 
  throws
    CheckException
  {
      System.err.println(e.getMessage());
      e.printStackTrace(System.err);
      throw new CheckException(e.getMessage());
  }
  
  public static void exit(int status)
  {
    System.err.println("Assert.exit:");
    System.exit(status);
  }
  
  public static void printStackTrace()
  { 
  }
  
  public static void printStackTrace(Throwable t)
  { 
     t.printStackTrace(System.err);
  }
  
  public static void print(String msg)
  { 
    System.err.print(msg);
  }
  
  public static void println(String msg)
  { 
    System.err.println(msg);
  }
  
  /**
   * CHECKING_PROPERTY is declared below but is a compile-time constant, so it already holds
   * env.assertchecking when this initializer runs.
   */
  private static final boolean checking =
    System.getProperty(Assert.CHECKING_PROPERTY) != null;
  private static final String CHECKING_ENV_VAR = "assertchecking";
  private static final String CHECKING_PROPERTY = "env." + CHECKING_ENV_VAR;

  static class CheckException extends IllegalStateException 
  {
    CheckException () {
      // The no-argument form supplies a default message, while PreconditionException's no-argument
      // form leaves the message null.
      this("Check failed");
    }
    CheckException (String s) {
      super (s);
    }
  }
  
  static class PreconditionException extends IllegalStateException 
  {
    PreconditionException () {
    }
    PreconditionException (String s) {
      super (s);
    }
  }
}

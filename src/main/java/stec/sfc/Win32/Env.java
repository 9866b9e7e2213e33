/*
 * Reads and sets process environment variables through static native calls, with sfc.init() run at
 * class load. Only the two-argument getEnv is written in Java: it wraps the single-name native
 * lookup and substitutes the caller's default when that lookup returns null.
 */
package stec.sfc.Win32;

/**
 * This class is used to deal with environment variables.
 *
 * All methods in this class are <code>static</code> so that they need not be used
 * with an instance of the class.
 */
public final class Env
{
   static {
      sfc.init();
   }

   /**
    * Returns all environment variables.
    *
    * Environment variables are returned in the form name=value.
    *
    * @return	environment variables in the form name=value
    */
   public final static native String[] getEnv();

   /**
    * Returns a specified environment variable.
    *
    * @param	name	environment variable name
    *
    * @return	value of specified environment variable
    */
   public final static native String getEnv(String name);

   /**
    * Returns the value of an environment variable.
    *
    * If the variable is not defined, <i>default_value</i> is returned.
    *
    * @param	name		environment variable name
    * @param	default_value	value returned if the variable is not defined
    *
    * @return	value of environment variable
    */
   public final static String getEnv(String name, String default_value)
   {
      String value = getEnv(name);

      // Only null triggers the default, and an empty string from the lookup is returned as is. For
      // example, getEnv("PATHX", "none") returns "none" when the native lookup gives null.
      if(value == null)
         value = default_value;

      return value;
   }

   /**
    * Sets the value of an environment variable.
    *
    * @param	name	environment variable name
    * @param	value	environment variable value
    *
    * @exception	Win32Exception
    */
   public final static native void putEnv(String name, String value) throws Win32Exception;
}

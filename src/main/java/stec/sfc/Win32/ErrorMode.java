/*
 * Publishes Win32 error mode values as int constants that are fetched from native getters once,
 * when the class loads. The static block calls sfc.init() before any getter. The values are not
 * compile-time constants, so code that uses them reads them at run time rather than having them
 * inlined.
 */
package stec.sfc.Win32;

/**
 * This class provides constants corresponding to the various error mode levels supported by Win32 platforms.
 */
public final class ErrorMode
{
   /**
    * No modes set.
    */
   public static final int DEFAULT;

   /**
    * Does not display the critical-error-handler message box. Instead, the
    * system sends the error to the calling process.
    */
   public static final int NO_FAIL_CRITICAL_ERRORS;

   /**
    * Automatically fixes memory alignment faults and makes them invisible to the
    * application. It does this for the calling process and any descendant processes.
    */
   public static final int NO_ALIGNMENT_FAULT_EXCEPTIONS;

   /**
    * Does not display the general-protection-fault message box.
    */
   public static final int NO_GP_FAULT_ERRORS;

   /**
    * Does not display a message box when it fails to find a file. Instead, the
    * error is returned to the calling process.
    */
   public static final int NO_OPEN_FILE_ERRORS;

   static {
      sfc.init();

      // Each constant takes its value only from its matching getter. DEFAULT is described as no
      // modes set, but its value is whatever getDefaultErrorMode returns.
      DEFAULT                      = getDefaultErrorMode();
      NO_FAIL_CRITICAL_ERRORS      = getNoFailCriticalErrorsErrorMode();
      NO_ALIGNMENT_FAULT_EXCEPTIONS = getNoAlignmentFaultExceptionsErrorMode();
      NO_GP_FAULT_ERRORS           = getNoGpFaultErrorsErrorMode();
      NO_OPEN_FILE_ERRORS          = getNoOpenFileErrorsErrorMode();
   }

   private final static native int getDefaultErrorMode();
   private final static native int getNoFailCriticalErrorsErrorMode();
   private final static native int getNoAlignmentFaultExceptionsErrorMode();
   private final static native int getNoGpFaultErrorsErrorMode();
   private final static native int getNoOpenFileErrorsErrorMode();
}

/*
 * Exposes the Windows beep sound codes as int constants whose values come from native getters when
 * the class is first loaded, after sfc.init() has run.
 */
package stec.sfc.Win32;

/**
 * This class provides constants describing the different types of Windows beep sounds.
 */
public final class BeepType
{
   public static final int BEEP;
   public static final int ASTERISK;
   public static final int EXCLAMATION;
   public static final int HAND;
   public static final int QUESTION;
   public static final int DEFAULT;

   static {
      sfc.init();

      BEEP        = getDefaultBeep();
      ASTERISK    = getAsteriskBeep();
      EXCLAMATION = getExclamationBeep();
      HAND        = getHandBeep();
      QUESTION    = getQuestionBeep();
      // DEFAULT is taken from getOkBeep, while BEEP above comes from getDefaultBeep.
      DEFAULT     = getOkBeep();
   }

   private final static native int getDefaultBeep();
   private final static native int getAsteriskBeep();
   private final static native int getExclamationBeep();
   private final static native int getHandBeep();
   private final static native int getQuestionBeep();
   private final static native int getOkBeep();
}

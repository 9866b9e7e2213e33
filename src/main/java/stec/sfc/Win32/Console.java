/*
 * Static native console character I/O calls, preceded at class load by sfc.init().
 */
package stec.sfc.Win32;

public final class Console
{
   static {
      sfc.init();
   }

   public final static native int getch();
   public final static native int putch(int c);
   public final static native int kbhit();
   public final static native int ungetch(int c);
}

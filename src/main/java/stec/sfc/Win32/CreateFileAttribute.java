/*
 * Adds createFile attribute codes to FileAttribute as int constants filled from native getters at
 * class load, with sfc.init() called first. Because the values are assigned in a static block
 * rather than written as literals, they are not compile-time constants and cannot serve as switch
 * case labels.
 */
package stec.sfc.Win32;

/**
 * This class provides constants corresponding to the various "createFile"
 * file attributes supported by Win32 platforms.
 */
public final class CreateFileAttribute extends FileAttribute
{
   public static final int WRITE_THROUGH;
   public static final int NO_BUFFERING;
   public static final int RANDOM_ACCESS;
   public static final int SEQUENTIAL_SCAN;
   public static final int DELETE_ON_CLOSE;

   static {
      sfc.init();

      WRITE_THROUGH = getWriteThroughCreateFileAttribute();
      NO_BUFFERING = getNoBufferingCreateFileAttribute();
      RANDOM_ACCESS = getRandomAccessCreateFileAttribute();
      SEQUENTIAL_SCAN = getSequentialScanCreateFileAttribute();
      DELETE_ON_CLOSE = getDeleteOnCloseCreateFileAttribute();
   }

   private final static native int getWriteThroughCreateFileAttribute();
   private final static native int getNoBufferingCreateFileAttribute();
   private final static native int getRandomAccessCreateFileAttribute();
   private final static native int getSequentialScanCreateFileAttribute();
   private final static native int getDeleteOnCloseCreateFileAttribute();
}

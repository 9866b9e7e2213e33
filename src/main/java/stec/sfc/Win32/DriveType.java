/*
 * Holds the Win32 drive type codes as int constants, each read once from a native getter when the
 * class loads, after sfc.init() runs. Since they are set in a static block, callers compare
 * against them with equality tests rather than switch labels.
 */
package stec.sfc.Win32;

/**
 * This class provides constants corresponding to the various drive types
 * supported by Win32 platforms. These constants can be used with the
 * <code>Drive.getType()</code> method.
 */
public final class DriveType
{
   public static final int UNKNOWN;
   public static final int NO_ROOT_DIR;
   public static final int REMOVABLE;
   public static final int FIXED;
   public static final int REMOTE;
   public static final int CDROM;
   public static final int RAMDISK;

   static {
      // Must run before the seven native getters below are called.
      sfc.init();

      UNKNOWN     = getUnknownDriveType();
      NO_ROOT_DIR = getNoRootDirDriveType();
      REMOVABLE   = getRemovableDriveType();
      FIXED       = getFixedDriveType();
      REMOTE      = getRemoteDriveType();
      CDROM       = getCdRomDriveType();
      RAMDISK     = getRamDiskDriveType();
   }

   private final static native int getUnknownDriveType();
   private final static native int getNoRootDirDriveType();
   private final static native int getRemovableDriveType();
   private final static native int getFixedDriveType();
   private final static native int getRemoteDriveType();
   private final static native int getCdRomDriveType();
   private final static native int getRamDiskDriveType();
}

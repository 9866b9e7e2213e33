/*
 * Holds the Win32 file attribute codes that File.getAttributes reports and File.setAttributes
 * takes, as int constants filled from native getters at class load, after sfc.init(). It is not
 * final, since CreateFileAttribute adds the createFile codes to it.
 */
package stec.sfc.Win32;

/**
 * This class provides constants corresponding to the various file
 * attributes supported by Win32 platforms.
 */
public class FileAttribute
{
   public static final int READONLY;
   public static final int HIDDEN;
   public static final int SYSTEM;
   public static final int DIRECTORY;
   public static final int ARCHIVE;
   public static final int NORMAL;
   public static final int TEMPORARY;

   static {
      sfc.init();

      READONLY = getReadOnlyFileAttribute();
      HIDDEN = getHiddenFileAttribute();
      SYSTEM = getSystemFileAttribute();
      DIRECTORY = getDirectoryFileAttribute();
      ARCHIVE = getArchiveFileAttribute();
      NORMAL = getNormalFileAttribute();
      TEMPORARY = getTemporaryFileAttribute();
   }

   private final static native int getReadOnlyFileAttribute();
   private final static native int getHiddenFileAttribute();
   private final static native int getSystemFileAttribute();
   private final static native int getDirectoryFileAttribute();
   private final static native int getArchiveFileAttribute();
   private final static native int getNormalFileAttribute();
   private final static native int getTemporaryFileAttribute();
}

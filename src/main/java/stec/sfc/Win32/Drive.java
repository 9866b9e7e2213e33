/*
 * Represents one drive by its root path string and answers questions about it through native
 * instance methods. The constructors make the name end in a backslash and, unless told not to,
 * confirm through java.io.File that the path exists as a directory before storing it. toString
 * returns that stored path. Byte totals come back as long, and cluster and sector counts as int.
 */
package stec.sfc.Win32;

/**
 * This class provides an interface to information about a drive.
 */
public final class Drive
{
   /**
    * Always ends with a backslash once a constructor finishes, and toString returns it unchanged.
    */
   protected String drive;

   static {
      sfc.init();
   }

   /**
    * Returns the type of the drive.
    *
    * @return	drive type
    *
    * @see	DriveType
    */
   public final native int getType();

   /**
    * Returns the number of sectors/cluster.
    *
    * @return	number of sectors/cluster
    *
    * @exception      Win32Exception
    */
   public final native int getSectorsPerCluster() throws Win32Exception;

   /**
    * Returns the number of bytes/sector.
    *
    * @return	number of bytes/sector
    *
    * @exception	Win32Exception
    */
   public final native int getBytesPerSector() throws Win32Exception;

   /**
    * Returns the total number of free clusters on the drive.
    *
    * @return	total number of free clusters on the drive
    *
    * @exception	Win32Exception
    */
   public final native int getNumberOfFreeClusters() throws Win32Exception;

   /**
    * Returns the total number of clusters on the drive.
    *
    * @return	total number of clusters on the drive
    *
    * @exception	Win32Exception
    */
   public final native int getTotalNumberOfClusters() throws Win32Exception;

   /**
    * Returns the total number of bytes on the drive.
    *
    * @return	total number of bytes on the drive
    *
    * @exception	Win32Exception
    */
   public final native long getTotalNumberOfBytes() throws Win32Exception;

   /**
    * Returns the total number of free bytes on the drive.
    *
    * @return	total number of free bytes on the drive
    *
    * @exception	Win32Exception
    */
   public final native long getTotalNumberOfFreeBytes() throws Win32Exception;

   /**
    * Returns the drive label.
    *
    * @return	drive label
    *
    * @exception	Win32Exception
    */
   public final native String getVolumeLabel() throws Win32Exception;

   /**
    * Sets the drive's label.
    *
    * @param	label	drive label
    *
    * @exception	Win32Exception
    */
   public final native void setVolumeLabel(String label) throws Win32Exception;

   /**
    * Creates a <code>Drive</code> object for the given drive name, checking that it exists.
    *
    * @param	drive	string containing drive name
    *
    * @exception	Win32Exception
    */
   public Drive(String drive) throws Win32Exception
   {
      // Always checks the drive, so a nonexistent root fails here.
      this(drive, true);
   }

   /**
    * Creates a <code>Drive</code> object for the given drive name.
    *
    * @param	drive	string containing drive name
    * @param	check_drive	determines whether the drive name should be checked for validity
    *
    * @exception	Win32Exception
    */
   public Drive(String drive, boolean check_drive) throws Win32Exception
   {
      // A null name throws NullPointerException here. "C:" becomes "C:\", while "C:\" is left as
      // is, so both spellings give the same stored path.
      if(drive.endsWith("\\") == false)
         drive += "\\";

      // With checking off, any string is accepted, whether or not it exists.
      if(check_drive == true) {
         java.io.File file = new java.io.File(drive);

         // Rejects a path that is missing or is a plain file, and the Win32Exception carries no
         // message.
         if(file.exists() == false || file.isDirectory() == false)
            throw new Win32Exception();
      }

      // Assigned only after the check passes, so a rejected name never yields an object.
      this.drive = drive;
   }

   /**
    * Returns a string describing the drive.
    *
    * @return	string describing the drive
    */
   public final String toString()
   {
      // Returns the stored path, for example "D:\" for an input of "D:".
      return drive;
   }

   /**
    * Returns the serial number of the volume.
    *
    * @return	serial number of the volume
    *
    * @exception	Win32Exception
    */
   public final native int getVolumeSerialNumber() throws Win32Exception;

   /**
    * Returns the volume's maximum component length.
    *
    * @return	volume's maximum component length
    *
    * @exception	Win32Exception
    */
   public final native int getMaximumPathComponentLength() throws Win32Exception;

   /**
    * Returns the file system flags associated with the volume.
    *
    * @return	file system flags associated with the volume
    *
    * @exception	Win32Exception
    */
   public final native int getFileSystemFlags() throws Win32Exception;

   /**
    * Returns the file system name associated with the volume.
    *
    * @return	file system name associated with the volume
    *
    * @exception	Win32Exception
    */
   public final native String getFileSystemName() throws Win32Exception;
}

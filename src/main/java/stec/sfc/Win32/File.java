/*
 * Wraps a path string and exposes native queries and updates for its attributes, sizes,
 * identifiers and timestamps. Copy, rename, move and delete pass the path to the static natives in
 * FileSystem. Each timestamp has two forms: the native methods use 100-nanosecond FILETIME ticks,
 * and the Ex methods convert to and from Java milliseconds through native2java and java2native.
 */
package stec.sfc.Win32;

/**
 * Represents a file and file attributes.
 */
public final class File
{
 static { sfc.init(); }

 /**
  * Milliseconds between the FILETIME epoch and the Java epoch.
  */
 private final static long TIMESTAMP_OFFSET=11644473600000L;
 /**
  * Number of 100-nanosecond ticks in one millisecond.
  */
 private final static long TIMESTAMP_DIVIDER=10000L;

 /**
  * The only state. Every native method and FileSystem call acts on this path.
  */
 protected String path;


 /**
  * Retrieves the short path name of a file.<br>
  *     <p>
  * The short name is the familiar, 8.3 style name.
  *
  * @return The short path name of a file.
  * @throws Win32Exception If the operation was not successful.
  */
 public final native String getShortPathName() throws Win32Exception;


 /**
  * Retrieves the long path name of a file.
  *
  * @return The long path name of a file.
  * @throws Win32Exception If the operation was not successful.
  */
 public final native String getLongPathName() throws Win32Exception;


 /**
  * Retrieves the file attributes.
  *
  * @return the file attributes.
  * @throws Win32Exception If the operation was not successful.
  */
 public final native int getAttributes() throws Win32Exception;


 /**
  * Sets the file attributes.
  *
  * @param attributes the file attributes to set for the file
  * @throws Win32Exception If the operation was not successful.
  */
 public final native void setAttributes( int attributes ) throws Win32Exception;


  /**
   * Constructs a File with the specified path.
   */
 public File( String path )
 {
  this.path=path;
 }


 /**
  * Returns a string representation of this File.
  * The string is the pathname passed to the File object
  * when it was constructed.
  *
  * @return The pathname used to construct this <code>File</code>.
  */
 public final String toString()
 {
  return path;
 }


 /**
  * Deletes the file represented by this object.
  *
  * @exception Win32Exception If an error occurred while attempting to delete the file.
  */
 public final void delete() throws Win32Exception
 {
  FileSystem.delete( path );
 }


 /**
  * Makes a copy of this File with the specified filename.
  *<p>
  * Existing files may be overwritten when the 'overwrite'
  * parameter is true.
  *
  * @param   dest_filename The new filename.
  * @throws  Win32Exception If an error occurred while trying copy the file.
  */
 public final void copy( String dest_filename, boolean overwrite ) throws Win32Exception
 {
  FileSystem.copy( path, dest_filename, overwrite );
 }


 /**
  * Renames this File to the specified filename.
  *<p>
  * Existing files may be overwritten when the 'overwrite'
  * parameter is true.
  *
  * @param   dest_filename The new filename.
  * @throws  Win32Exception If an error occurred while trying to rename the file.
  */
 public final void rename( String dest_filename, boolean overwrite ) throws Win32Exception
 {
  // The path field is not updated, so after a rename this object still names the old path.
  FileSystem.rename( path, dest_filename, overwrite );
 }


 /**
  * Moves the file to a new location.
  *
  * @param dest_filename the new pathname as a String
  * @param move_mode the move mode
  * @throws Win32Exception If an error occured while trying to move the file
  */
 public final void move( String dest_filename, int move_mode ) throws Win32Exception
 {
  // As with rename, this object keeps the source path after the move.
  FileSystem.move( path, dest_filename, move_mode );
 }


 /**
  * Returns true if the file identified by this File exists.
  *
  * @return <code>true</code> if the file exists; <code>false</code> otherwise.
  * @throws Win32Exception If the operation was not successful.
  */
 public final native boolean exists() throws Win32Exception;


 /**
  * Retrieves the native creation time of this file.
  *
  * @throws Win32Exception If the operation was not successful.
  */
  public final native long getCreationTime() throws Win32Exception;


 /**
  * Returns the creation time since the 1970 epoch in milliseconds.
  *
  * @throws Win32Exception If the operation was not successful.
  */
  public final long getCreationTimeEx() throws Win32Exception
 {
  // The native tick value is converted with native2java, so sub-millisecond precision is lost.
  return native2java( getCreationTime() );
 }


 /**
  * Retrieves the native time the file was last modified.
  *
  * @throws Win32Exception If the operation was not successful.
  */
  public final native long getLastModifiedTime() throws Win32Exception;


 /**
  * Returns the modification time since the 1970 epoch in milliseconds.<p>
  *
  * @return  A <code>long</code> value representing the
  *          time the file was last modified.
  * @see     java.lang.System#currentTimeMillis
  * @throws Win32Exception If the operation was not successful.
  */
  public final long getLastModifiedTimeEx() throws Win32Exception
 {
  return native2java( getLastModifiedTime() );
 }


 /**
  * Retrieves the native time the file was last accessed.
  *
  * @throws Win32Exception If the operation was not successful.
  */
  public final native long getLastAccessedTime() throws Win32Exception;


 /**
  * Returns the time since the 1970 epoch in milliseconds.<p>
  *
  * @return  A <code>long</code> value representing the
  *          time the file was last accessed.
  * @see     java.lang.System#currentTimeMillis
  * @throws Win32Exception If the operation was not successful.
  */
  public final long getLastAccessedTimeEx() throws Win32Exception
 {
  return native2java( getLastAccessedTime() );
 }


 /**
  * Sets the creation time.
  *
  * @param timestamp the native timestamp
  * @throws Win32Exception If the operation was not successful.
  */
  public final native void setCreationTime( long timestamp ) throws Win32Exception;


 /**
  * Sets the creation time.
  *
  * @param timestamp the time in milliseconds since the 1970 epoch
  * @throws Win32Exception If the operation was not successful.
  */
  public final void setCreationTimeEx( long timestamp ) throws Win32Exception
 {
  setCreationTime( java2native(timestamp) );
 }


 /**
  * Sets the last modified time.
  *
  * @param timestamp the native timestamp
  * @throws Win32Exception If the operation was not successful.
  */
  public final native void setLastModifiedTime( long timestamp ) throws Win32Exception;


 /**
  * Sets the last modified time.
  *
  * @param timestamp the time in milliseconds since the 1970 epoch
  * @throws Win32Exception If the operation was not successful.
  */
  public final void setLastModifiedTimeEx( long timestamp ) throws Win32Exception
 {
  setLastModifiedTime( java2native(timestamp) );
 }


 /**
  * Sets the last accessed time.
  *
  * @param timestamp the native timestamp
  * @throws Win32Exception If the operation was not successful.
  */
  public final native void setLastAccessedTime( long timestamp ) throws Win32Exception;


 /**
  * Sets the last accessed time.
  *
  * @param timestamp the time in milliseconds since the 1970 epoch
  * @throws Win32Exception If the operation was not successful.
  */
  public final void setLastAccessedTimeEx( long timestamp ) throws Win32Exception
 {
  setLastAccessedTime( java2native(timestamp) );
 }


 // Converts a native FILETIME (100ns units since 1601) to milliseconds since 1970.
 public final static long native2java( long timestamp )
 {
  // Divides first, then subtracts the offset. For example, 116444736000000000 ticks gives
  // 11644473600000 - 11644473600000 = 0, the Java epoch. Integer division drops remainders below
  // 10000 ticks.
  return (timestamp/TIMESTAMP_DIVIDER-TIMESTAMP_OFFSET);
 }


 // Converts milliseconds since 1970 to a native FILETIME (100ns units since 1601).
 public final static long java2native( long timestamp )
 {
  // Adds the offset, then multiplies. For example, 1000 ms gives (1000 + 11644473600000) * 10000 =
  // 116444736010000000 ticks. A round trip through native2java and back is therefore exact only
  // for whole milliseconds.
  return (timestamp+TIMESTAMP_OFFSET)*TIMESTAMP_DIVIDER;
 }


  /**
   * Retrieves the file type.
   *
   * @throws Win32Exception If the operation was not successful.
   */
  public final native int getType() throws Win32Exception;


 /**
  * Retrieves the size of this file.
  *
  * @return  the size of this file
  * @see     java.io.File#length
  * @throws Win32Exception If the operation was not successful.
  */
 public final native long length() throws Win32Exception;


 /**
  * Retrieves the compressed size of this file in bytes.
  * This method is only effective when dealing with files
  * that reside on compressed volumes, otherwise it is
  * equivalent to the length() method.
  *
  * @return  the compressed size of this file
  * @throws Win32Exception If an error occurred while trying to obtain the compressed size of this file
  */
 public final native long getCompressedLength() throws Win32Exception;


 public final native int getVolumeSerialNumber() throws Win32Exception;


 public final native long getID() throws Win32Exception;
}

/*
 * Walks the entries matching a path through native find-first and find-next calls that share a
 * natively allocated find-data buffer. The constructor allocates the buffer and runs the first
 * search. hasMoreFiles and getNextFile then step through the results, and close or finalize
 * releases the handle and buffer. The Java code here never assigns the name, size, attribute or
 * time fields; the getters return whatever they hold. After close, every method other than isOpen
 * and toString throws IOException.
 */
package stec.sfc.Win32;

import java.io.IOException;
import java.util.NoSuchElementException;

// Enumerates the files matching a path using the native find-file functions.
public final class FileEnumerator
{
 static { sfc.init(); }

 private static final native int allocFindData() throws IOException;
 private static final native void freeFindData( int find_data ) throws IOException;
 private final native boolean findFirstFile( String path,int find_data ) throws IOException;
 private final native boolean findNextFile( int find_file_handle,int find_data ) throws IOException;
 private final native void findClose( int find_file_handle ) throws IOException;

 String path;
 int find_file_handle;
 int find_data;
 boolean has_more_files;

 boolean is_open;
 String filename;
  long file_size;
  int attributes;
  long creation_time;
  long last_modified_time;
  long last_accessed_time;


 public FileEnumerator( String path ) throws IOException
 {
  this.path=path;
  has_more_files=false;
  // The sentinels are set before allocation so that, if allocation or the first search throws,
  // finalize's _close releases only what was actually obtained.
  find_file_handle=Win32Constants.INVALID_HANDLE_VALUE;
  find_data=Win32Constants.NULL_VALUE;
  this.is_open=true;


  find_data=allocFindData();
  has_more_files=findFirstFile( path,find_data );
 }

  public final void close() throws IOException
 {
  is_open();
  _close();
 }

  /**
   * The nested finally blocks reset each field to its sentinel even if a native release throws.
   * This means a second close or the finalizer never frees the same resource twice.
   */
  private final void _close()
   throws IOException
 {
  this.is_open=false;

  try
  {
   if( find_file_handle!=Win32Constants.INVALID_HANDLE_VALUE )
    findClose( find_file_handle );
  }
  finally
  {
   find_file_handle=Win32Constants.INVALID_HANDLE_VALUE;
   try
   {
    if( find_data!=Win32Constants.NULL_VALUE )
     freeFindData( find_data );
   }
   finally
   {
    find_data=Win32Constants.NULL_VALUE;
   }
  }
 }

 /**
  * Releases native resources only when the caller never called close.
  */
 protected final void finalize() throws IOException
 {
  if( this.is_open )
   _close();
 }

 public final int getAttributes() throws IOException
 {
  is_open();
  return attributes;
 }

  public final long getCreationTime() throws IOException
 {
  is_open();
  return creation_time;
 }

  public final long getLastModifiedTime() throws IOException
 {
  is_open();
  return last_modified_time;
 }

  public final long getLastAccessedTime() throws IOException
 {
  is_open();
  return last_accessed_time;
 }

  public final long getSize() throws IOException
 {
  is_open();
  return file_size;
 }

  public final boolean hasMoreFiles() throws IOException
 {
  is_open();
  return has_more_files;
 }

  public final String getName() throws IOException
 {
  is_open();
  return filename;
 }

  /**
   * Throws NoSuchElementException once the search is exhausted, so a loop should check
   * hasMoreFiles() first: read the current entry, then call getNextFile().
   */
  public final void getNextFile() throws IOException,NoSuchElementException
 {
  is_open();
  if( !has_more_files ) throw new NoSuchElementException();
  has_more_files=findNextFile( find_file_handle,find_data );
 }

 protected final void is_open() throws IOException
 {
  if( !is_open ) throw new IOException("FileEnumerator was closed.");
 }

  public final boolean isOpen()
 {
  return is_open;
 }

 public final String toString()
 {
  return path;
 }
}

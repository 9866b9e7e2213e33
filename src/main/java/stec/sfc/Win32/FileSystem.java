/*
 * Static entry points to native file-system operations, plus Windows path separator constants. The
 * three createTempFile overloads all call getTempFileName with unique set to 0 and wrap the
 * returned name in a File. The prefix-only overload places the file under getTempPath().
 */
package stec.sfc.Win32;

public final class FileSystem
{
 static { sfc.init(); }
 // 分割
 public final static char pathSeparatorChar=';';
 // 分割
 public final static String pathSeparator=String.valueOf( pathSeparatorChar );
 public final static char separatorChar='\\';
 public final static String separator=String.valueOf( separatorChar );

 public final native static String[] drives() throws Win32Exception;
 public final static native String getCurrentDirectory() throws Win32Exception;
 public final static native void setCurrentDirectory( String path ) throws Win32Exception;
 // 复制文件
 public final static native void copy( String source_filename,String dest_filename,boolean overwrite ) throws Win32Exception;
// 重命名
  public final static native void rename( String source_filename,String dest_filename,boolean overwrite ) throws Win32Exception;
  public final static native void move( String source_filename,String dest_filename,int move_mode ) throws Win32Exception;
  public final static native void delete( String path ) throws Win32Exception;
 public final native static String getTempPath() throws Win32Exception;
 public final native static String getWindowsDirectory() throws Win32Exception;
 public final native static String getSystemDirectory() throws Win32Exception;
 public final native static String getTempFileName( String path,String prefix,int unique ) throws Win32Exception;

 // 创建临时文件
 public final static File createTempFile( File directory,String prefix ) throws Win32Exception
 {
  // Reads the directory's path field directly through package access.
  String filename=getTempFileName( directory.path, prefix, 0 );
  return new File( filename );
 }
 // 创建临时文件
  public final static File createTempFile( String path,String prefix ) throws Win32Exception
 {
  String filename=getTempFileName( path, prefix, 0 );
  return new File( filename );
 }
  // 创建临时文件
  public final static File createTempFile( String prefix ) throws Win32Exception
 {
  String filename=getTempFileName( getTempPath(), prefix, 0 );
  return new File( filename );
 }

// 创建文件夹
 public final native static void createDirectory( String path ) throws Win32Exception;
// 删除文件夹
 public final native static void removeDirectory( String path ) throws Win32Exception;
}

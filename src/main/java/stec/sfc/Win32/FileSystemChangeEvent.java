/*
 * Change-kind values read from native code when the class loads. They are passed as the
 * change_events argument when a FileSystemChangeNotification is constructed.
 */
package stec.sfc.Win32;

/**
 * 枚举可以应用于要监视的更改事件。该数据类型用于 FileSystemChangeNotification 方法的 changeEvents 参数中。
 */
public final class FileSystemChangeEvent
{
 static { sfc.init(); }

 private final native static int getFileNameFileSystemChangeEvent();
 private final native static int getDiretoryNameFileSystemChangeEvent();
 private final native static int getAttributesFileSystemChangeEvent();
 private final native static int getFileSizeFileSystemChangeEvent();
 private final native static int getLastWriteTimeFileSystemChangeEvent();
 private final native static int getSecurityDescriptorFileSystemChangeEvent();
 
 /**
  * These are filled at run time, not at compile time, so they cannot serve as switch case labels.
  */
 public final static int FILE_NAME=getFileNameFileSystemChangeEvent();
 public final static int DIRECTORY_NAME=getDiretoryNameFileSystemChangeEvent();
 public final static int ATTRIBUTES=getAttributesFileSystemChangeEvent();
 public final static int FILE_SIZE=getFileSizeFileSystemChangeEvent();
 public final static int LAST_WRITE_TIME=getLastWriteTimeFileSystemChangeEvent();
 public final static int SECURITY_DESCRIPTOR=getSecurityDescriptorFileSystemChangeEvent();
}

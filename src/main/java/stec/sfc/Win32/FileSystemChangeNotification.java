/*
 * Owns one native change-notification handle, opened by first in the constructor. The listener
 * waits on that handle, calls next to rearm it after each handler call, and closes it when
 * stopping. close releases the handle once and resets it to INVALID_HANDLE_VALUE, so a later close
 * from finalize does nothing.
 */
package stec.sfc.Win32;

import java.io.IOException;

public final class FileSystemChangeNotification

{
 static { sfc.init(); }

 String path;
 boolean subdirectories;
 int change_events;
 FileSystemChangeHandler change_handler;
 int change_notification_handle;


 private final native int first(String path,boolean subdirectories,int change_events) throws IOException;

 protected final native void next( int change_notification_handle ) throws IOException;

 private final native void close( int change_notification_handle ) throws IOException;

 public FileSystemChangeNotification( String path,boolean subdirectories,int change_events,FileSystemChangeHandler change_handler ) throws IOException
 {
  this.change_handler=change_handler;
  change_notification_handle=first( path, subdirectories, change_events);  
 }

  /**
   * Synchronized so the listener's cleanup and the finalizer cannot both release the same handle.
   */
  protected final synchronized void close() throws IOException
 {
  if( change_notification_handle!=Win32Constants.INVALID_HANDLE_VALUE )
  {
   try
   {
    close( change_notification_handle );
   }
   finally
   {
    // The handle is reset even if the native close throws, so it is never released twice.
    change_notification_handle=Win32Constants.INVALID_HANDLE_VALUE;
   }
  }
 }

  protected final void finalize() throws IOException
 {
  close();
 }
}

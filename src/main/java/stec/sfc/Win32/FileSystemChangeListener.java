/*
 * Runs a background thread that waits in native code on the handles of one or more notifications.
 * For each signalled notification it calls the handler and then rearms it with next. Every
 * constructor goes through init, which starts the thread immediately. stop only clears running, so
 * the loop ends after the current wait returns, up to timeout milliseconds later. A finally block
 * then closes every notification and nulls its slot. Failures are printed to stderr and the loop
 * keeps going.
 */
package stec.sfc.Win32;

public final class FileSystemChangeListener
   implements Runnable
{
 volatile boolean running;
  /**
   * The wait limit per monitor call, 1000 unless given. It bounds how long stop takes to be
   * noticed.
   */
  int timeout;
  int change_notification_handles[];
  FileSystemChangeNotification change_notifications[];
  Thread listener_thread;


    public FileSystemChangeListener( FileSystemChangeNotification change_notification )
 {
  this( change_notification,1000 );
 }

 public FileSystemChangeListener( FileSystemChangeNotification change_notification,int timeout )
 {
  FileSystemChangeNotification change_notifications[]=new FileSystemChangeNotification[1];
  change_notifications[0]=change_notification;
  init( change_notifications,timeout );
 }

  public FileSystemChangeListener( FileSystemChangeNotification change_notifications[] )
   throws IllegalArgumentException
 {
  init( change_notifications,1000 );
 }

  public FileSystemChangeListener( FileSystemChangeNotification change_notifications[],int timeout )
   throws IllegalArgumentException
 {
  init( change_notifications, timeout);
 }
 
 private final void init( FileSystemChangeNotification change_notifications[],int timeout )
  throws IllegalArgumentException
 {
  this.change_notifications=change_notifications;
  this.timeout=timeout;

  // An empty array throws before any thread starts.
  int count=change_notifications.length;
  if( count==0 )
   throw new IllegalArgumentException( "At least one FileSystemChangeNotification must be specified." );

  change_notification_handles=new int[count];
  // The handles are copied once here, so the thread waits on the handles that existed at
  // construction.
  for( int i=0; i<count; i++ )
   change_notification_handles[i]=change_notifications[i].change_notification_handle;

  running=true;
  this.listener_thread=new Thread( this );
  listener_thread.start();
 }

 // returns the index of the signalled notification, or -1 on timeout
 private final native int monitor( int[] change_notifications, int timeout) throws Exception;

 public final void run()
 {
  try
  {
	   int change_index;
	   FileSystemChangeNotification change_notification;
	  while( this.running )
	  {
	   try
	   {
	    change_index=monitor( this.change_notification_handles,this.timeout );
	    // -1 means the wait timed out, so the loop goes back to check running.
	    if( change_index==-1 ) continue;
	
	    change_notification=this.change_notifications[change_index];
	    change_notification.change_handler.fileSystemChanged( change_notification );
	    // A notification is not rearmed after stop, so the shutdown cleanup can close it.
	    if( this.running )
	     change_notification.next( change_notification.change_notification_handle );
	   }
	   catch( Throwable throwable )
	   {
	    processFailure( throwable );
	   }
	  }
  }
  finally
  {
   // This runs on the listener thread, so the notifications are closed only after the loop has
   // exited.
   int count=change_notifications.length;
   for( int i=0; i<count; i++ )
   {
    try
    {
     change_notifications[i].close();
    }
    catch( Throwable throwable )
    {
     processFailure( throwable );
    }
    finally
    {
     change_notifications[i]=null;
    }
   }
  }
 }

  public final void stop() throws IllegalStateException
 {
  // A second stop, or a stop after the thread has ended, throws.
  if( !this.running ) throw new IllegalStateException( "FileSystemChangeLister thread is not running." );

  this.running=false;
 }
 
  public final boolean isRunning()
 {
  return this.running;
 }

 public final void processFailure( Throwable throwable )
 {
  throwable.printStackTrace( java.lang.System.err );
 }
}

/*
 * Callback run on the FileSystemChangeListener thread with the signalled notification, before that
 * notification is rearmed.
 */
package stec.sfc.Win32;

public interface FileSystemChangeHandler
{
 public abstract void fileSystemChanged( FileSystemChangeNotification change_notification );
}

/*
 * Event type constants whose values are read from native code when the class loads. toString turns
 * a type value into a readable label.
 */
package stec.sfc.Win32;

public final class EventLogType
{
 static { sfc.init(); }

// 获取 Success
 private final static native int getSuccessEventLogType();
 // 获取 Error
 private final static native int getErrorEventLogType();
// 获取 Warning
 private final static native int getWarningEventLogType();
// 获取 Information
 private final static native int getInformationEventLogType();
// 获取 Audit Success
 private final static native int getAuditSuccessEventLogType();
 // 获取 Audit Failure
 private final static native int getAuditFailureEventLogType();

 /**
  * These are filled at run time, so they cannot be used as switch case labels; compare them with
  * ==.
  */
 public final static int SUCCESS=getSuccessEventLogType();
 public final static int ERROR=getErrorEventLogType();
 public final static int WARNING=getWarningEventLogType();
 public final static int INFORMATION=getInformationEventLogType();
 public final static int AUDIT_SUCCESS=getAuditSuccessEventLogType();
 public final static int AUDIT_FAILURE=getAuditFailureEventLogType();

 /**
  * Returns the label of the first constant equal to the value, in the order listed. An unknown
  * value comes back as its decimal form, e.g. 42 gives "42".
  */
 public final static String toString( int event_log_type )
 {
  if( event_log_type==SUCCESS )
   return "Success";

  if( event_log_type==ERROR )
   return "Error";

  if( event_log_type==WARNING )
   return "Warning";

  if( event_log_type==INFORMATION )
   return "Information";

  if( event_log_type==AUDIT_SUCCESS )
   return "Audit Success";

  if( event_log_type==AUDIT_FAILURE )
   return "Audit Failure";

  return String.valueOf( event_log_type );
 }
}

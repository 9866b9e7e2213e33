/*
 * Holds one event log entry and turns its numeric IDs into text. It reads message-file paths for
 * the entry's source from the registry under
 * SYSTEM\CurrentControlSet\Services\EventLog\<log>\<source>, then asks native code to format
 * message IDs from those DLLs. getMessage first resolves %%n references in each parameter through
 * the ParameterMessageFile DLLs, then formats event_id from the EventMessageFile DLLs with those
 * parameters. If no text is found it falls back to the ID and the raw parameters. DLL handles and
 * DLL name lists come from shared maps set through the setters. When no EventLog is attached, the
 * hostname, eventlogName and localMode setters supply the values the EventLog would.
 */
package stec.sfc.Win32;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a single event log "record" (entry).
 */
public final class EventLogRecord
{
 static { sfc.init(); }

 /**
  * openDll yields an int handle that _getExpandedText keeps per DLL path. getExpandedText formats
  * a message id from that handle with optional insertion strings, and a null result is treated as
  * "not found". Handles kept in a dllsMap are not closed by this class; closeEventDll exposes
  * closeDll for that.
  */
 private final static native int openDll(String dll_name) throws Win32Exception;
 private final static native void closeDll(int dll_handle) throws Win32Exception;
 private final static native String getExpandedText(int dll_handle,int message_id,String parameters[]) throws Win32Exception;

 /**
  * When null, getDlls takes the log name, host and local/remote choice from this record's own
  * hostname, eventlogName and localMode fields.
  */
 EventLog eventlog;
 /**
	 * Event record number
	 */
	int record_number;
	/**
	 * Generated time
	 */
	long generated_timestamp;
	
	/**
	 * Written time
	 */
	long written_timestamp;
	/**
	 * Event ID
	 */
	int event_id;
	/**
	 * Event Type
	 */
	int event_type;
	/**
	 * Category id
	 */
	int category_id;
	/**
	 * Source
	 */
	String source_name;
	/**
	 * Computer Host Name
	 */
	String computer_name;
	/**
	 * User name
	 */
	String user_name;
	
	
	/**
	 * Raw insertion strings; may be null. getParameters returns this array itself, while
	 * getExpandedParameters returns a resolved copy.
	 */
	String[] parameters;
	
	/**
	 * Binary event data
	 */
	byte[] data;

 /**
  * Maps a DLL path to its Integer handle and is shared between records through setDllsMap. Both
  * caches are read under this map's lock, so it must be set whenever dllsNamesMap is used.
  */
 HashMap dllsMap=null;

/**
 * getDlls reads it with keys of the form source_log_entry, e.g.
 * "Foo_Application_EventMessageFile".
 */
HashMap dllsNamesMap=null;

 String hostname;

 String eventlogName;
  
 /**
  * Defaults to true, so a detached record reads the registry of getHostname() unless
  * setLocalMode(false) is called.
  */
 boolean localMode =true;


 public EventLogRecord(EventLog eventlog,int record_number,long generated_timestamp,long written_timestamp,int event_id,int event_type,int category_id,String source_name,String computer_name,String user_name,String parameters[],byte data[])
 {
  this.eventlog=eventlog;
  this.record_number=record_number;
  this.generated_timestamp=generated_timestamp;
  this.written_timestamp=written_timestamp;
  this.event_id=event_id;
  this.event_type=event_type;
  this.category_id=category_id;
  this.source_name=source_name;
  this.computer_name=computer_name;
  this.user_name=user_name;
  this.parameters=parameters;
  this.data=data;
 }

 public final int getRecordNumber()
 {
  return record_number;
 }

 public final long getGeneratedTimestamp()
 {
  return generated_timestamp;
 }

 public final long getWrittenTimestamp()
 {
  return written_timestamp;
 }

 public final int getEventID()
 {
  return event_id;
 }

 public final int getEventType()
 {
  return event_type;
 }

 public final int getCategoryID()
 {
  return category_id;
 }

 /**
  * Returns the paths listed in the registry value registry_entry that exist as regular files.
  * Returns null when the source key or the value is missing, and an empty array when none of the
  * listed files exist.
  */
 private final String[] getDlls( String registry_entry )
   throws Win32Exception, IOException
 {
  String eventlog_name=(eventlog==null)?getEventlogName():eventlog.eventlog;

  // 获取需要的DLL
  String[] dlls=null;
  if( dllsMap!=null )
  {
   synchronized( dllsMap )
   {
    String key=source_name+"_"+eventlog_name+"_"+registry_entry;
    dlls=(String[])dllsNamesMap.get( key );
    if( dlls!=null ) return dlls;
   }
  }

  // 确定电脑名字
  String computer_name;
  // Local entries use the resource host. Remote entries use the computer name stored in the entry,
  // so message files are read from the machine that wrote the event.
  if( ((eventlog!=null) && (eventlog.localMode()))||((eventlog==null)&&(this.localMode)))
  {
   computer_name=(eventlog==null)?getHostname():eventlog.getResourceHostname();

  }
  else
   computer_name=this.computer_name;

  // 该电脑的注册表
  RegistryKey rk=new RegistryKey( computer_name,RegistryKey.LOCAL_MACHINE );

  // 打开当前key
  try
  {
   // 注册表的路径
   if( !rk.subKeyExists("SYSTEM\\CurrentControlSet\\Services\\EventLog\\"+eventlog_name+"\\"+source_name ) )
   {
    return null;
   }
   // Both keys are closed in nested finally blocks, the subkey first, on every return and throw
   // path.
   RegistryKey srk=rk.createKey( "SYSTEM\\CurrentControlSet\\Services\\EventLog\\"+eventlog_name+"\\"+source_name );
   try
   {
	    if( !srk.valueExists(registry_entry) )
	    {
	     return null;
	    }
	    int data_length=srk.getValueDataLength(registry_entry);
	    // The buffer is one byte longer than the reported value length.
	    byte[] data=new byte[data_length+1];
	    srk.getValueData(registry_entry,data);
	    int data_type=srk.getValueDataType(registry_entry);
	    String registry_value;
	    if( data_type==RegistryValueType.EXPAND_STRING )
	    {
	     // The string is built from data_length-1 bytes, so the value's last byte is left out.
	     // Expandable strings go through expandEnvironmentVariables before splitting, and plain
	     // strings do not.
	     registry_value=new String(data,0,data_length-1);
	     registry_value=System.expandEnvironmentVariables(registry_value);
	    }
	    else if( data_type==RegistryValueType.STRING )
	     registry_value=new String(data,0,data_length-1);
	    else
	     throw new Win32Exception( "Invalid RegistryValueType: "+data_type );
	
	    if( registry_value==null )
	     throw new Win32Exception( registry_entry+" was not specified." );
	    if( registry_value.length()==0 )
	     throw new Win32Exception( registry_entry+" is empty." );
	
	    Vector vdlls=new Vector();
	    // Splits on ';', so "a.dll;b.dll" gives two candidates. A candidate that is missing or is
	    // a directory is skipped rather than reported.
	    StringTokenizer st=new StringTokenizer( registry_value, ";" );
	    java.io.File dll_file;
	    String dll;
	
	    // only existing files are kept
	    while( st.hasMoreElements() )
	    {
	     dll=(String)st.nextElement();
	     dll_file=new java.io.File( dll );
	
	     if( !dll_file.exists() || dll_file.isDirectory() ) continue;
	
	     vdlls.addElement( dll );
	    }
	
	   
	    int dll_count=vdlls.size();
	    String[] adlls=new String[dll_count];
	    for( int i=0; i<dll_count; i++ )
	     adlls[i]=(String)vdlls.elementAt( i );
	    return adlls;
   }finally
   {
    srk.close();
   }
  }
  finally
  {
   rk.close();
  }
 }
 /**
  * Looks up or opens the handle under the dllsMap lock, so records sharing the map open each DLL
  * path once. A newly opened handle stays in the map for later calls; without a map the DLL is
  * opened and closed for each lookup.
  */
 private final String _getExpandedText(  String dll,int message_id,String[] parameters )
   throws Win32Exception
 {
  int dll_handle;

  if( dllsMap!=null )
  {
   synchronized( dllsMap )
   {
    Integer i=(Integer)dllsMap.get( dll );
    if( i==null )
    {
     dll_handle=openDll( dll );
    
     // The handle is stored even when it is 0, so an unavailable DLL is not reopened on every
     // lookup.
     dllsMap.put( dll,new Integer(dll_handle) );
    }
    else
     dll_handle=i.intValue();
   }
  }
  else
   dll_handle=openDll( dll );
  // a handle of 0 means the DLL is not available
  if( dll_handle==0 ) return null;

  String s=getExpandedText( dll_handle, message_id,parameters );
  // without a dllsMap the handle serves this one lookup
  if( dllsMap==null ) closeDll( dll_handle );
  if( s==null ) return null;

  return s.trim();
 }

 /**
  * Tries each DLL in registry order and returns the first non-null text. Returns null when there
  * is no list or no DLL knows message_id.
  */
 private final String getExpandedText( String registry_entry,int message_id,String parameters[] )
   throws Win32Exception, IOException
 {
  String dlls[]=getDlls( registry_entry );
  if( dlls!=null )
  {
   String message;
   int count=dlls.length;
   for( int i=0; i<count; i++ )
   {
    message=_getExpandedText( dlls[i],message_id,parameters );
    if( message!=null )
     return message;
   }
  }

  return null;
 }

  /**
   * Falls back to the decimal category id, e.g. category 3 with no CategoryMessageFile text gives
   * "3".
   */
  public final String getCategory() throws Win32Exception, IOException  {
		  String s=getExpandedText( "CategoryMessageFile", category_id, null );
		  if( s==null )
		   return String.valueOf( category_id );
		  
		  return s;
		 }

  public final String getSourceName()
 {
  return source_name;
 }

  public final String getComputerName()
 {
  return computer_name;
 }

  public final String getUserName()
 {
  return user_name;
 }

  public final String[] getParameters()
 {
  return parameters;
 }

 /**
  * Only a decimal string is looked up. Non-digits, an empty string or an overflowing value such as
  * "99999999999" make parseInt throw, and the method then returns null.
  */
 private final String _expandParameter( String[] dlls,String parameter )
   throws Win32Exception
 {
  int message_id;
  try
  {
   message_id=Integer.parseInt(parameter);
  }
  catch( NumberFormatException exception )
  {
   return null;
  }

  String expanded_parameter;
  int count=dlls.length;
  for( int i=0; i<count; i++ )
  {
   expanded_parameter=_getExpandedText( dlls[i],message_id,null );
   if( expanded_parameter!=null ) return expanded_parameter;
  }

  return null;
 }

 // replaces %%<number> references with their expanded text
 private final String expandParameter( String[] dlls,String parameter )
   throws Win32Exception
 {
  // delimiter_count counts consecutive '%' characters. After two, digits collect in tsb until a
  // non-digit ends the reference. For example, "see %%1234." becomes "see " + text of message 1234
  // + ".". An unresolvable reference is written back as "%%" plus its digits.
  int delimiter_count=0;
  StringBuffer sb=new StringBuffer();
  StringBuffer tsb=new StringBuffer();

  int length=parameter.length();
  char chr;
  for( int i=0; i<length; i++ )
  {
   chr=parameter.charAt( i );
   if( delimiter_count==2 )
   {
    if( !Character.isDigit(chr) )
    {
     String tparameter=tsb.toString();
     String expanded_parameter=_expandParameter( dlls,tparameter );
     if( expanded_parameter==null )
     {
      sb.append( "%%" );
      sb.append( tparameter );
     }
     else
      sb.append( expanded_parameter );
     tsb.setLength( 0 );
     delimiter_count=0;
     // The character that ended the reference is kept in the output after the expansion.
     sb.append( chr );
    }
    else
     tsb.append( chr );

    continue;
   }
 
   if( chr=='%' )
   {
    delimiter_count++;
    continue;
   }

   // The count can only be 1 here because two switch to reference mode, so the single '%' is
   // written back before chr.
   if( delimiter_count>0 )
   {
    sb.append( '%' );
    delimiter_count=0;
   }

   sb.append( chr );
  }

  // Handles a reference that runs to the end of the string, e.g. "%%12".
  if( delimiter_count==2 )
  {
   String tparameter=tsb.toString();
   String expanded_parameter=_expandParameter( dlls,tparameter );
   if( expanded_parameter==null )
   {
    sb.append( "%%" );
    sb.append( tparameter );
   }
   else
    sb.append( expanded_parameter );
  }
  // a single '%' at the end, as in "50%", is kept
  else if( delimiter_count==1 )
   sb.append( '%' );

  return sb.toString();
 }

  /**
   * Returns the original array when there are no parameters or no ParameterMessageFile list, and a
   * new array otherwise.
   */
  public final String[] getExpandedParameters() throws Win32Exception, IOException
 {
  if( parameters==null ) return parameters;

  String[] dlls=getDlls( "ParameterMessageFile" );
  if( dlls==null ) return parameters;

  int count=parameters.length;
  String[] expanded_parameters=new String[count];
  for( int i=0; i<count; i++ )
   expanded_parameters[i]=expandParameter( dlls,parameters[i] );

  return expanded_parameters;
 }

  public final byte[] getData()
 {
  return data;
 }

  /**
   * The (short) cast keeps only the low 16 bits of the ID, e.g. 1073741825 prints as 1. Each
   * parameter then goes on its own line, and trim drops the final newline.
   */
  private final String buildMessage()
 {
  StringBuffer sb=new StringBuffer();
  sb.append( "Message was not found: " );
  sb.append( (short)event_id );

  if( parameters!=null )
  {
   sb.append( '\n' );
   for( int i=0; i<parameters.length; i++ )
   {
    sb.append( parameters[i] );
    sb.append( '\n' );
   }
  }

  return sb.toString().trim();
 }

  /**
   * Parameters are resolved before the event text is formatted, so %%n references inside them are
   * already replaced by the time they are inserted.
   */
  public final String getMessage() throws Win32Exception, IOException
 {
  String[] params=getExpandedParameters();
  String s=getExpandedText( "EventMessageFile", event_id, params );
  if( s==null )
   return buildMessage();
  
  return s;
 }

  /**
   * Releases a handle produced by openDll, such as the Integer values in the map returned by
   * getDllsMap.
   */
  public final static void closeEventDll(int dll_handle) throws Exception
 {
  closeDll( dll_handle );
 }

 public HashMap getDllsMap() {
	  return dllsMap;
	 }

 public void setDllsMap(HashMap dllsMap) {
	  this.dllsMap = dllsMap;
	 }

  public HashMap getDllsNamesMap() {
	  return dllsNamesMap;
	 }

 public void setDllsNamesMap(HashMap dllsNamesMap) {
	  this.dllsNamesMap = dllsNamesMap;
	 }

  /**
   * Hostname used for registry lookups when no EventLog is set.
   *
   * @return Hostname.
   */
  public String getHostname()
  {
    return hostname;
  }

  /**
   * @param hostname 
   */
  public void setHostname( String hostname )
  {
    this.hostname=hostname;
  }

  /**
   * 获取 Security, Application, System, etc.
   * @return String
   */
  public String getEventlogName()
  {
    return eventlogName;
  }

  /**
   * @param eventlogName
   */
  public void setEventlogName( String eventlogName )
  {
    this.eventlogName=eventlogName;
  }
  
  /**
   * Whether or not this EventLogRecord was read from a local EventLog.
   * @return boolean - whether or not this EventLogRecord was read from a local EventLog.
   */
  public boolean isLocalMode()
  {
    return localMode;
  }

  /**
   * Set whether or not this EventLogRecord was read from a local EventLog.
   * @param localMode The new EventLogRecord local mode.
   */
  public void setLocalMode( boolean localMode )
  {
    this.localMode=localMode;
  }
}

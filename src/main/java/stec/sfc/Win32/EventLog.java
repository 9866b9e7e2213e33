/*
 * Wraps one event log, on the local machine or a named host, in a Java object whose constructors
 * store the host and log names and then call native open. Writing, clearing, backing up, sizing
 * and fullness checks are native, and the Java overloads of log and clear fill in defaults and
 * delegate. Every read goes through the private native _get. It receives a flag word made by
 * OR-ing a read mode with a direction, the host name from getResourceHostname, and the current raw
 * and local mode switches. finalize calls close when the object is collected.
 */
package stec.sfc.Win32;

import java.io.IOException;

/**
 * This class provides an interface to reading and writing to event logs.
 */
public final class EventLog
{
   /**
    * Kept private because callers pick a mode only indirectly: get uses seek mode, while next and
    * previous use sequential mode.
    */
   private static final int SEQUENTIAL_READ_MODE;
   private static final int SEEK_READ_MODE;

   /**
    * Reads the event log backwards.
    */
   public static final int BACKWARDS_READ_DIRECTION;

   /**
    * Reads the event log forwards.
    */
   public static final int FORWARDS_READ_DIRECTION;

   /**
    * Used to specify the Application log.
    */
   public static final String APPLICATION	= "Application";

   /**
    * Used to specify the Security log.
    */
   public static final String SECURITY		= "Security";

   /**
    * Used to specify the System log.
    */
   public static final String SYSTEM		= "System";

   /**
    * Null when the log is on the local machine, in which case getResourceHostname substitutes a
    * name for reads.
    */
   protected String hostname;
   protected String eventlog;
   protected int rhandle;
   protected int fhandle;
   /**
    * Both switches are read on every _get call, so a change applies to the next read. They start
    * with raw off and local on.
    */
   private boolean raw_mode = false;
   private boolean local_mode = true;

   static {
      // sfc.init() runs before the four native getters that fill the mode and direction constants.
      sfc.init();

      SEQUENTIAL_READ_MODE    = getSequentialReadMode();
      SEEK_READ_MODE          = getSeekReadMode();
      BACKWARDS_READ_DIRECTION = getBackwardsReadDirection();
      FORWARDS_READ_DIRECTION  = getForwardsReadDirection();
   }

   private final static native int getSequentialReadMode();
   private final static native int getSeekReadMode();
   private final static native int getBackwardsReadDirection();
   private final static native int getForwardsReadDirection();

   /**
    * The flag comes from the constructor, and the one-name and two-name constructors always pass
    * true.
    */
   protected final native void open(String hostname, String eventlog, boolean register_event_source) throws Win32Exception;
   public final native void close() throws Win32Exception;
   /**
    * Static, so sources can be added or removed without opening a log.
    */
   public final static native void addSource(String hostname, String eventlog, String source, int category_count, int types_supported) throws Win32Exception;
   public final static native void removeSource(String hostname, String source) throws Win32Exception;
   public final native int size() throws Win32Exception, IOException;
   /**
    * Takes an explicit data length. The five-argument overload derives it from the array, and the
    * string-only overloads pass null data with length 0.
    */
   public final native void log(int event_type, int categoryid, int eventid, String[] parameters, byte[] data, int length) throws Win32Exception, IOException, ArrayIndexOutOfBoundsException;
   public final native void clear(String backupFile) throws Win32Exception, IOException;
   public final native void backup(String backupFile) throws Win32Exception, IOException;

   /**
    * Creates a new <code>EventLog</code> reference to the local machine's
    * specified event log.
    *
    * @param eventlog	name of event log
    *
    * @exception	Win32Exception
    */
   public EventLog(String eventlog) throws Win32Exception
   {
      // Delegates with a null host, with source registration on.
      this(null, eventlog);
   }

   /**
    * Creates a new <code>EventLog</code> reference to an event log on a
    * specified machine.
    *
    * @param hostname	name of host machine
    * @param eventlog	name of event log
    *
    * @exception	Win32Exception
    */
   public EventLog(String hostname, String eventlog) throws Win32Exception
   {
      this.hostname = hostname;
      this.eventlog = eventlog;

      // Called after both fields are set. If open throws, construction fails and no object is
      // returned.
      open(hostname, eventlog, true);
   }

   /**
    * Creates a new <code>EventLog</code> reference to an event log on a
    * specified machine.
    *
    * @param  hostname	name of host machine
    * @param  eventlog	name of event log
    * @param	register_event_source	register event source
    *
    * @exception	Win32Exception
    */
   public EventLog(String hostname, String eventlog, boolean register_event_source) throws Win32Exception
   {
      this.hostname = hostname;
      this.eventlog = eventlog;

      // Same as the two-name constructor, except that the caller decides whether to register an
      // event source.
      open(hostname, eventlog, register_event_source);
   }

   /**
    * Closes the native log when the object is collected. The Java runtime ignores an exception
    * thrown from finalize, so a failing close here goes unreported.
    */
   protected final void finalize() throws Win32Exception
   {
      close();
   }

   /**
    * Writes a message to the event log.
    *
    * @param	event_type	type of event
    * @param	parameter	parameter to write to event log
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final void log(int event_type, String parameter) throws Win32Exception, IOException
   {
      // Wraps the single string in a one-element array and delegates with category 1, event 0 and
      // no data.
      String[] parameters = new String[1];
      parameters[0] = parameter;

      log(event_type, 1 , 0, parameters, null, 0);
   }

   /**
    * Writes a message to the event log.
    *
    * @param	event_type	type of event
    * @param	parameters	string array of parameters to provide formatting for
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final void log(int event_type, String[] parameters) throws Win32Exception, IOException
   {
      // Same defaults as the single-string form, but the caller's array is passed through, so
      // several strings can be logged at once.
      log(event_type, 1 , 0, parameters, null, 0);
   }

   /**
    * Writes a message to the event log.
    *
    * @param	event_type	type of event
    * @param	categoryid	category identifier
    * @param	eventid		event identifier
    * @param	parameters	string array of parameters to provide formatting for
    * @param	data		array of binary data
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final void log(int event_type, int categoryid, int eventid, String[] parameters, byte[] data) throws Win32Exception, IOException, ArrayIndexOutOfBoundsException
   {
      // Null data counts as length 0, and a 16-byte array gives length 16, so the whole array is
      // sent.
      int length = (data == null) ? 0 : data.length;

      log(event_type, categoryid, eventid, parameters, data, length);
   }

   /**
    * Clears the event log.
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final void clear() throws Win32Exception, IOException
   {
      // Passes a null backup file name to the native clear.
      clear(null);
   }

   private final native EventLogRecord _get(int record_number, String resource_hostname, int read_flags, boolean raw_mode, boolean local_mode) throws Win32Exception, IOException;

   /**
    * Returns the event at the seek point.
    *
    * @param	record_number		seek point
    * @param	read_direction		read direction
    *
    * @return	the event at the seek point
    *
    * @exception	IllegalArgumentException
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final EventLogRecord get(int record_number, int read_direction) throws IllegalArgumentException, Win32Exception, IOException
   {
      // Only the two direction constants pass, and any other value throws IllegalArgumentException
      // naming it before native code runs. The chosen direction is OR-ed with the seek mode flag.
      if((read_direction == BACKWARDS_READ_DIRECTION) ||
         (read_direction == FORWARDS_READ_DIRECTION))
         return _get(record_number, getResourceHostname(), SEEK_READ_MODE | read_direction, raw_mode, local_mode);
      else
         throw new IllegalArgumentException("Invalid read direction: " + read_direction);
   }

   /**
    * Returns the event at the seek point with a forward read direction.
    *
    * @param	record_number	seek point
    *
    * @return	the event at the seek point
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final EventLogRecord get(int record_number) throws Win32Exception, IOException
   {
      // Equivalent to get(record_number, FORWARDS_READ_DIRECTION) without the direction check,
      // since the direction is fixed.
      return _get(record_number, getResourceHostname(), SEEK_READ_MODE | FORWARDS_READ_DIRECTION, raw_mode, local_mode);
   }

   /**
    * Returns the previous event in the sequential seek mode with a backward read direction.
    *
    * @return	the previous event in the sequential seek mode with a backward read direction
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final EventLogRecord previous() throws Win32Exception, IOException
   {
      // Sequential reads take no record number from the caller, so 0 is passed in its place.
      return _get(0, getResourceHostname(), SEQUENTIAL_READ_MODE | BACKWARDS_READ_DIRECTION, raw_mode, local_mode);
   }

   /**
    * Returns the next event in the sequential seek mode with a forward read direction.
    *
    * @return	the next event in the sequential seek mode with a forward read direction
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final EventLogRecord next() throws Win32Exception, IOException
   {
      // Mirror of previous, with the forward direction.
      return _get(0, getResourceHostname(), SEQUENTIAL_READ_MODE | FORWARDS_READ_DIRECTION, raw_mode, local_mode);
   }

   /**
    * Tests if an event log is full.
    *
    * @return	<code>true</code> if event log is full else <code>false</code>
    *
    * @exception	Win32Exception
    * @exception	IOException
    */
   public final native boolean isFull() throws Win32Exception, IOException;

   /**
    * Returns the state of the event log's raw mode.
    *
    * @return	state of the event log's raw mode
    */
   public final boolean rawMode()
   {
      return raw_mode;
   }

   /**
    * Sets the state of the event log's raw mode.
    *
    * @param	raw_mode	state of the event log's raw mode
    */
   public final void rawMode(boolean raw_mode)
   {
      // Affects only reads made after this call, because each read passes the current value.
      this.raw_mode = raw_mode;
   }

   /**
    * Returns the value of the event log's local mode.
    *
    * @return	value of the event log's local mode
    */
   public final boolean localMode()
   {
      return local_mode;
   }

   /**
    * Sets the state of the event log's local mode.
    *
    * @param	local_mode	state of the event log's local mode
    */
   public final void localMode(boolean local_mode)
   {
      // Like raw mode, this is read afresh by every get, next and previous.
      this.local_mode = local_mode;
   }

   /**
    * Returns the name of the machine that the event log is on.
    *
    * @return	name of the machine that the event log is on
    */
   public final String getHostname()
   {
      // Returns the stored host, which stays null for the local-machine constructor, unlike
      // getResourceHostname.
      return hostname;
   }

   /**
    * Returns the name of the event log.
    *
    * @return	name of the event log
    */
   public final String getEventLog()
   {
      return eventlog;
   }

   /**
    * Supplies the host name passed to every read.
    */
   protected final String getResourceHostname() throws Win32Exception
   {
      String resource_hostname = hostname;

      // With no host set, System.getComputerName() is called again on every read rather than
      // cached.
      if(resource_hostname == null)
         resource_hostname = System.getComputerName();

      return resource_hostname;
   }
}

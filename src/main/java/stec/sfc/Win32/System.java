/*
 * Exposes Windows system operations as static native methods: power and session control, shutdown
 * or reboot of a named machine with a message and timeout, the computer name, OS version parts,
 * beeps, error mode, the last error code, the command line and environment expansion. The one
 * method with Java logic, getAccountName, turns a textual SID into its binary layout and hands
 * that to a private native overload. Inside this package the simple name System refers to this
 * class, not java.lang.System.
 */
package stec.sfc.Win32;

import stec.lang.DString;

public final class System
{
	static
	{
		sfc.init();
	}

	/**
	 * Unconditional power-off.
	 * @param force true force it even the user is not disconnected.
	 * 			   false avoid this force call.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void poweroff( boolean force )
	throws Win32Exception;
		
	/**
	 * Unconditional log-off.
	 * @param force true force it even the user is not disconnected.
	 * 			   false avoid this force call.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void logoff( boolean force )
	throws Win32Exception;
		
	/**
	 * Unconditional reboot.
	 * @param force true force it even the user is not disconnected.
	 * 			   false avoid this force call.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void reboot( boolean force )
	throws Win32Exception;
		
	/**
	 * Unconditional shutdown.
	 * @param force true force it even the user is not disconnected.
	 * 			   false avoid this force call.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void shutdown( boolean force )
	throws Win32Exception;
		
	/**
	 * Prompting reboot.
	 * @param machine_name on machine to be rebooted.
	 * @param message
	 * @param timeout
	 * @param force true force it even the user is not disconnected.
	 * 			   false avoid this force call.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void reboot(
			String machine_name, 
			String message, 
			long timeout, 
			boolean force )
	throws Win32Exception;

	/**
	 * Prompting shutdown.
	 * @param machine_name on machine to be shuted down.
	 * @param message
	 * @param timeout
	 * @param force true force it even the user is not disconnected.
	 * 			   false avoid this force call.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void shutdown(
			String machine_name, 
			String message, 
			long timeout, 
			boolean force )
	throws Win32Exception;
		
	/**
	 * To cancel a shutdown.
	 * @param machine_name machine that is going to cancel its shutdown.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void abortSystemShutdown( String machine_name )
	throws Win32Exception;
		
	/**
	 * Gets the name of current computer.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native String getComputerName()
	throws Win32Exception;

	/**
	 * Returns full MS OS version infomation.
	 * Win32 API not exposed.
	 */
	public static final native int getVersion();

	/**
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void beep( int type )
	throws Win32Exception;

	/**
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native void beep( int frequency, int duration )
	throws Win32Exception;

	/**
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native int setErrorMode( int mode )
	throws Win32Exception;

	/**
	 * Get last Win32 error code.
	 * Win32 API not exposed.
	 */
	public static final native int getLastError();

	/**
	 * Set last Win32 error code.
	 * Win32 API not exposed.
	 */
	public static final native void setLastError( int error_code );

	/**
	 * Return command line of the source.
	 * Win32 API not exposed.
	 */
	public static final native String getCommandLine();

	/**
	 * Returns environment variable string by expanding envrionment variable string.
	 * Win32 API not exposed.
	 * @param input path to be expanded.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final native String expandEnvironmentVariables( String input )
	throws Win32Exception;

	/**
	 * Returns the minor version of OS.
	 * Win32 API not exposed.
	 */
	public static final native int getMinorVersion();

	/**
	 * Returns the major version of OS.
	 * Win32 API not exposed.
	 */
	public static final native int getMajorVersion();

	/**
	 * Returns the build number of OS.
	 * Win32 API not exposed.
	 */
	public static final native int getBuildNumber();

	/**
	 * @exception Win32Exception thrown when there is any error.
	 */
	private static final native String getAccountName(String domain_name, byte[] asid)
	throws Win32Exception;

	/**
	 * Converts a textual SID to its binary form and looks up the account name.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public static final String getAccountName(String domain_name, String sid)
	throws Win32Exception
	{
		// The code treats count as the number of dash-separated fields and extract(sid, '-', i) as
		// field i. Fewer than three fields, or a first field other than S in either case, is
		// rejected.
		int count = DString.dcount( sid, '-' );
		byte[] asid;
		if( count < 3 )
			throw new IllegalArgumentException( sid );
		if( ! DString.extract( sid, '-', 0 ).equalsIgnoreCase( "S" ) )
			throw new IllegalArgumentException( sid );
		// Eight header bytes plus four per sub-authority; S-1-5-32-544 has five fields, so two
		// sub-authorities and 16 bytes.
		asid = new byte[ 8 + ( count - 3 ) * 4 ];
		
		try
		{
			// Byte 0 is the revision, 1 in the example. A non-numeric field becomes
			// IllegalArgumentException, and a larger number keeps only its low byte after the
			// cast.
			asid[ 0 ] = (byte)Integer.parseInt( DString.extract( sid, '-', 1 ) );
		}
		catch( Exception exception )
		{
			throw new IllegalArgumentException( sid );
		}
		// Byte 1 is the sub-authority count, 2 in the example.
		asid[ 1 ] = (byte)( count - 3 );
		
		String value = DString.extract( sid, '-', 2 );
		if( value == null )
			throw new IllegalArgumentException( sid );
		if( value.length() == 0 )
			throw new IllegalArgumentException( sid );
		long identity_authority;
		// A 0x or 0X prefix selects hex parsing. That branch has no catch, but a bad number still
		// surfaces as NumberFormatException, a subclass of IllegalArgumentException.
		if( value.length() > 1 &&
			value.charAt( 0 ) == '0' && 
			( value.charAt( 1 ) == 'x' || 
			  value.charAt( 1 ) == 'X' ) )
		{
			identity_authority = Long.parseLong( value.substring( 2 ), 16 );
		}
		else
		{
			try
			{
				identity_authority = Long.parseLong( value );
			}
			catch( Exception exception )
			{
				throw new IllegalArgumentException( sid );
			}
		}

		// identifier authority is stored big-endian in 6 bytes
		 for( int i = 0; i < 6; ++i )
		{
			// Bytes 7 down to 2 take the authority low byte first, so 5 becomes 00 00 00 00 00 05.
			asid[ 7 - i ] = (byte)( identity_authority & 0x00FF );
			identity_authority >>= 8;
		}
		
		// sub-authorities are stored little-endian, 4 bytes each
		for( int i = 3; i < count; ++i )
		{
			int subauthority;
			try
			{
				subauthority = Integer.parseUnsignedInt( DString.extract( sid, '-', i ) );
			}
			catch( Exception exception )
			{
				throw new IllegalArgumentException( sid );
			}
			for( int j = 0; j < 4; ++j )
			{
				// Sub-authority k fills bytes 8+4k to 11+4k, so 32 gives 20 00 00 00 and 544
				// (0x220) gives 20 02 00 00.
				asid[ ( ( i - 3 ) * 4 ) + 8 + j ] = (byte)( subauthority & 0xFF );
				subauthority >>= 8;
			}
		}
		
		// Hands the finished binary SID to the private native overload.
		return getAccountName( domain_name, asid );
	}
}

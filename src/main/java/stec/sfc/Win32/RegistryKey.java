/*
 * Wraps a native Windows registry key handle, held as an int, so Java code can open, create,
 * delete, enumerate, read and write keys and values. Seven predefined root keys are built at class
 * load with the predefined flag set, and close skips those so their handles are not released
 * through it. Keys opened by the public constructors keep predefined false, so close or finalize
 * releases them. Typed getters go through getBytes, which checks the stored type against a
 * RegistryValueType constant before reading raw bytes. Typed setters encode to bytes and hand them
 * to native setValueBytes, either directly or through setValue's argument checks.
 */
package stec.sfc.Win32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * To expose Win32 Registry key to Java environment.
 */
public final class RegistryKey
{
	/**
	 * This block comes before the static fields below in textual order, so it runs before any of
	 * the native root-key getters are called by their initializers.
	 */
	static
	{
		sfc.init();
	}

	// Predefined Keys
	public static final RegistryKey
	CLASSES_ROOT = new RegistryKey(getClassesRootRegistryKey(), true),
	CURRENT_CONFIG = new RegistryKey(getCurrentConfigRegistryKey(), true),
	CURRENT_USER = new RegistryKey(getCurrentUserRegistryKey(), true),
	DYN_DATA = new RegistryKey(getDynDataRegistryKey(), true),
	LOCAL_MACHINE = new RegistryKey(getLocalMachineRegistryKey(), true),
	PERFORMANCE_DATA = new RegistryKey(getPerformanceDataRegistryKey(), true),
	USERS = new RegistryKey(getUsersRegistryKey(), true);

	/**
	 * Each returns the native handle of one predefined root key. Each is private and called only
	 * by the static field initializers above.
	 */
	private static final native int getClassesRootRegistryKey();
	private static final native int getCurrentConfigRegistryKey();
	private static final native int getCurrentUserRegistryKey();
	private static final native int getDynDataRegistryKey();
	private static final native int getLocalMachineRegistryKey();
	private static final native int getPerformanceDataRegistryKey();
	private static final native int getUsersRegistryKey();

	/**
	 * Variable storing the Win32 Hkey.
	 */
	protected int hkey;

	/**
	 * Flag to signifying wether key is one of predefined keys.
	 */
	protected boolean predefined;

	/**
	 * Constructor wrapping a non-predefined Win32 Hkey.
	 * @param hkey value represents the Win32 Hkey.
	 */
	protected RegistryKey( int hkey )
	{
		// Delegates with predefined false, so close will pass this handle to native _close.
		this( hkey, false );
	}

	/**
	 * Constructor for keys with additional flag to signify 
	 * predefined-ness.
	 * @param hkey value represents the Win32 Hkey.
	 * @param predefined boolean to signifying wether key is one of predefined keys.
	 */
	protected RegistryKey( int hkey, boolean predefined )
	{
		this.hkey = hkey;
		this.predefined = predefined;
	}

	/**
	 * Constructor for registry key.
	 * @param hkey registry key class object.
	 * @param subkey specifies the name of a registry key that this method opens.
	 * @exception Win32Exception thrown when there is certain error creating a key.
	 * @exception IllegalArgumentException thrown when argument validation failed.
	 */
	public RegistryKey( RegistryKey hkey, String subkey )
	throws Win32Exception, IllegalArgumentException
	{
		// Opens subkey relative to the parent's handle through native open; predefined keeps its
		// default false, so close will release this key. A null parent throws NullPointerException
		// before any native call.
		this.open( hkey.hkey, subkey );
	}
	
	/**
	 * Constructor for remote registry key.
	 * @param hostname specifies the name of a remote computer.
	 * @param hkey specifies a predefined registry handle.
	 * @exception Win32Exception thrown when there is certain error creating a key.
	 * @exception IllegalArgumentException thrown when argument validation failed.
	 */
	public RegistryKey( String hostname, RegistryKey hkey )
	throws Win32Exception, IllegalArgumentException
	{
		// Connects to the given predefined handle on hostname through native connect. As with the
		// opening constructor, predefined stays false, so the handle is released by close.
		this.connect( hostname, hkey.hkey );
	}
	
	/**
	 * Establishes a connection to a predefined registry handle on another 
	 * computer.
	 * @param hostname specifies the name of a remote computer.
	 * @param hkey specifies a predefined registry handle.
	 * @exception Win32Exception thrown when there is certain error creating a key.
	 * @exception IllegalArgumentException thrown when argument validation failed.
	 */
	protected final native void connect( String hostname, int hkey )
	throws Win32Exception, IllegalArgumentException;

	/**
	 * Provides the open registry method to open a specified key in specified key.
	 * @param hkey specifies a predefined registry handle.
	 * @param subkey specifies the name of a registry key that this method open
	 * @exception Win32Exception thrown when there is certain error creating a key.
	 */
	protected final native void open( int hkey, String subkey )
	throws Win32Exception;

	/**
	 * Closes the native handle of the key.
	 */
	protected final native void _close()
	throws Win32Exception;

	/**
	 * Closes the handle to the key being held by this object.
	 * Predefined key will not be closed by this method.
	 */
	public final void close()
	throws Win32Exception
	{
		// Predefined root keys are shared static instances, so their handles are skipped here;
		// every other key goes to native _close.
		if ( predefined == false )
		{
			this._close();
		}
	}

	/**
	 * Finalizes reference to the native resource by calling methods.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 */
	protected final void finalize()
	throws Win32Exception
	{
		// Lets garbage collection release a key whose caller never closed it; close still leaves
		// predefined keys alone.
		this.close();
	}

	/**
	 * Flushes changes for the key to the disk.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native void flush()
	throws Win32Exception, IOException;

	/**
	 * Loads key info from a file.
	 * @param file_name file to load the key info from.
	 * @param key_name name of key to load into.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native void load( final String file_name, final String key_name )
	throws Win32Exception, IOException;

	/**
	 * Saves this key and all its sub keys to a file in binary format.
	 * @param file_name file name to save as.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native void save( final String file_name )
	throws Win32Exception, IOException;

	/**
	 * Returns full path of the key.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native String getPath()
	throws Win32Exception, IOException;

	/**
	 * Creates a sub key.
	 * @param subkey name of sub key.
	 * @return returns a new RegistryKey.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native RegistryKey createKey( final String subkey )
	throws Win32Exception, IOException;

	/**
	 * Deletes a sub key.
	 * @param subkey name of sub key.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native void deleteKey( final String subkey )
	throws Win32Exception, IOException;
	
	/**
	 * Deletes a sub key. Based on sub key have values or not, sub keys and values.
	 * @param subkey name of sub key.
	 * @param recursive specidies delete a subtree of a registry key. 
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native void deleteKey( final String subkey, boolean recursive )
	throws Win32Exception, IOException;

	/**
	 * Deletes a value associated with the key.
	 * @param name name of value to delete.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native void deleteValue( final String name )
	throws Win32Exception, IOException;

	/**
	 * Gets number of sub keys.
	 * @return number of sub keys.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native int getSubKeyCount()
	throws Win32Exception, IOException;

	/**
	 * Gets number of values.
	 * @return number of values.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native int getValueCount()
	throws Win32Exception, IOException;

	/**
	 * Gets the name of the sub key that is at the specified index.
	 * @param index index of sub key.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native String getSubKeyName( final int index )
	throws Win32Exception, IOException;

	/**
	 * Gets the name of the value that is at the specified index.
	 * @param index index of value.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native String getValueName( final int index )
	throws Win32Exception, IOException;

	/**
	 * Gets data type of the value that is at the specified index.
	 * @param index index of value.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native int getValueDataType( final int index )
	throws Win32Exception, IOException;

	/**
	 * Gets data type of the value.
	 * @param name name of value to get data type.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native int getValueDataType( final String name )
	throws Win32Exception, IOException;

	/**
	 * Gets data length of the value that is at the specified index.
	 * @param index index of value.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native int getValueDataLength( final int index )
	throws Win32Exception, IOException;

	/**
	 * Gets data length of the value.
	 * @param name name of value to get.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final native int getValueDataLength( final String name )
	throws Win32Exception, IOException;

	/**
	 * Gets raw format data of the value.
	 * @param name name of value to get.
	 * @param data storage to store data.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	private final native int getValueDataBytes( String name, byte[] data, 
												int offset, int required_length )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException ;

	/**
	 * Gets raw format data of the value.
	 * @param name name of value to get.
	 * @param data storage to store data.
	 * @param offset offset of data array to start store.
	 * @param required_length length to be stored.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final int getValueData( final String name, final byte[] data, 
								   final int offset, final int required_length )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, IllegalArgumentException
	{
		// last_index_of_data, the index just past the bytes asked for, is assigned inside the
		// condition below and is only read once the first two tests have passed.
		int last_index_of_data;
		
		// The offset must lie inside data, so an empty array always throws
		// IllegalArgumentException. After that offset + required_length may not pass the end of
		// data; for example, length 10, offset 8 and required 4 give 12 and throw.
		if( ( offset < 0 ) || ( offset >= data.length ) || 
			( ( last_index_of_data = offset + required_length ) > data.length ) )
		{
			throw new IllegalArgumentException();
		}
		else if( last_index_of_data == 0 )
		{
			// When nothing is asked for from offset 0 the native read is skipped and 0 is returned.
			return 0;
		}
		
		// Any range checking on data beyond the tests above is left to the native method, which is
		// declared to throw ArrayIndexOutOfBoundsException.
		return this.getValueDataBytes( name, data, offset, required_length );
	}

	/**
	 * Gets raw format data of the value.
	 * @param name name of value to get.
	 * @param data storage to store data.
	 * @param required_length length to be stored.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final int getValueData( String name, byte[] data, int required_length )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, IllegalArgumentException
	{
		// Same checks as the four-argument form, with the offset fixed at 0.
		return this.getValueData( name, data, 0, required_length );
	}
	
	/**
	 * Gets raw format data of the value.
	 * @param name name of value to get.
	 * @param data storage to store data.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final int getValueData( String name, byte[] data )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException
	{
		// data.length is read first, so a null array throws NullPointerException here rather than
		// in native code.
		return this.getValueData( name, data, 0, data.length );
	}

	/**
	 * Gets raw format data of the value that is at the specified index.
	 * @param index index of value.
	 * @param data storage to store data.
	 * @param offset offset of data array to start store.
	 * @param required_length length to be stored.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	private final native int getValueDataBytes( int index, byte[] data, 
												int offset, int required_length )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException;

	/**
	 * Gets raw format data of the value that is at the specified index.
	 * @param index index of value.
	 * @param data storage to store data.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final int getValueData( int index, byte[] data, int offset, int required_length )
	throws Win32Exception, IOException, IllegalArgumentException, ArrayIndexOutOfBoundsException
	{
		// Same validation as the name-based getValueData, applied before the index-based native
		// read.
		int last_index_of_data;

		if( ( offset < 0 ) || ( offset >= data.length ) || 
			( ( last_index_of_data = offset + required_length ) > data.length ) )
		{
			throw new IllegalArgumentException();
		}
		else if( last_index_of_data == 0 )
		{
			// Asking for nothing from offset 0 returns 0 without asking the registry.
			return 0;
		}

		return this.getValueDataBytes( index, data, offset, required_length );
	}

	/**
	 * Gets raw format data of the value that is at the specified index.
	 * @param index index of value.
	 * @param data storage to store data.
	 * @param required_length length to be stored.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final int getValueData( int index, byte[] data, int required_length )
	throws Win32Exception, IOException, IllegalArgumentException, ArrayIndexOutOfBoundsException
	{
		// Same checks as the four-argument index form, with the offset fixed at 0.
		return this.getValueData( index, data, 0, required_length );
	}

	/**
	 * Gets raw format data of the value that is at the specified index.
	 * @param index index of value.
	 * @param data storage to store data.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final int getValueData( int index, byte[] data )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException
	{
		// Uses the whole array from index 0; a null array throws NullPointerException here.
		return this.getValueData( index, data, 0, data.length );
	}

	/**
	 * Sets the specified value.
	 * @param name name of value to add.
	 * @param type data type of value to add.
	 * @param data raw format data of value to add.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	private final native void setValueBytes( String name, int type, byte[] data, 
											 int offset, int required_length )
	throws Win32Exception, IOException;

	/**
	 * Sets the specified value.
	 * @param name name of value to add.
	 * @param type data type of value to add.
	 * @param data raw format data of value to add.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final void setValue( String name, int type, byte[] data, int offset, int required_length )
	throws Win32Exception, IOException, IllegalArgumentException
	{
		// Same offset and length checks as getValueData, so an empty array is rejected before any
		// write.
		int last_index_of_data;

		if( ( offset < 0 ) || ( offset >= data.length ) || 
			( ( last_index_of_data = offset + required_length ) > data.length ) )
		{
			throw new IllegalArgumentException();
		}
		else if( last_index_of_data == 0 )
		{
			// Writing nothing from offset 0 returns at once, so the value is left unchanged.
			return;
		}

		// Only at this point does a write reach native code for callers of setValue.
		this.setValueBytes( name, type, data, offset, required_length );
	}

	/**
	 * Sets the specified value.
	 * @param name name of value to add.
	 * @param type data type of value to add.
	 * @param data raw format data of value to add.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final void setValue( String name, int type, byte[] data, int required_length )
	throws Win32Exception, IOException, IllegalArgumentException
	{
		// Offset fixed at 0; all the checks of the five-argument form still apply.
		this.setValue( name, type, data, 0, required_length );
	}

	/**
	 * Sets the specified value.
	 * @param name name of value to add.
	 * @param type data type of value to add.
	 * @param data raw format data of value to add.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final void setValue( String name, int type, byte[] data )
	throws Win32Exception, IOException
	{
		// Writes the whole array; a null array throws NullPointerException on data.length.
		this.setValue( name, type, data, 0, data.length );
	}

	/**
	 * Determines wether a sub key exists.
	 * @param subkey name of sub key to check.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final boolean subKeyExists( final String subkey )
	throws Win32Exception, IOException, IllegalArgumentException
	{
		try
		{
			// Opening the subkey through the public constructor is the existence test. The handle
			// is closed right away because only the success of the open matters.
			RegistryKey thkey = new RegistryKey( this, subkey );
			thkey.close();
		}
		catch( Win32Exception ex )
		{
			// 2 is ERROR_FILE_NOT_FOUND
			if( ex.getErrorCode() == 2 )
				return false;
			else
				throw ex;
		}
		// Reached only when the open succeeded and the temporary key was closed without error.
		return true;
	}

	/**
	 * Determines wether a value exists.
	 * @param name name of value to check.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final boolean valueExists( final String name )
	throws Win32Exception, IOException
	{
		try
		{
			// The type lookup serves as the probe because it needs only the name. Any Win32 error
			// other than code 2 propagates instead of being read as absence.
			getValueDataType( name );
		}
		catch( Win32Exception ex )
		{
			// 2 is ERROR_FILE_NOT_FOUND
			if( ex.getErrorCode() == 2 )
				return false;
			else
				throw ex;
		}
		return true;
	}

	/**
	 * Gets bytes store in a value.
	 * @param name name of value to get.
	 * @param type_required value type to be returned.
	 */
	private final byte[] getBytes( String name, int type_required )
	throws Win32Exception, IOException, ClassCastException
	{
		// The type is checked before the length, so a value of the wrong type fails without any
		// data being read.
		int type = getValueDataType( name );

		// A mismatch throws ClassCastException whose message is the stored type number, for
		// example when getString is called on a DWORD value.
		if( type != type_required )
			throw new ClassCastException( String.valueOf( type ) );

		// The length is fetched by name and an array of exactly that size is filled, so the
		// returned array is as long as the stored data length.
		int length = getValueDataLength( name );
		byte[] bytes = new byte[ length ];
		getValueDataBytes( name, bytes, 0, bytes.length );
		return bytes;
	}

	/**
	 * Gets a string value.
	 * @param name name of source.
	 * @exception Win32Exception thrown if a Win32 exception occured inside.
	 * @exception IOException thrown when RegistryKey is a predefined one.
	 */
	public final String getString( String name )
	throws Win32Exception, IOException, ClassCastException
	{
		byte[] bytes = getBytes( name, RegistryValueType.STRING );
		// The last byte is dropped as the single zero terminator that setString writes. The rest
		// is decoded with the platform default charset. A zero-length value gives length -1, and
		// the String constructor throws for that.
		return new String( bytes, 0, bytes.length - 1 );
	}

	/**
	 * Gets a unexpended string value.
	 * @param name name of source.
	 */
	public final String getExpandString( String name )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		byte[] bytes = getBytes( name, RegistryValueType.EXPAND_STRING );
		// Decoded the same way as getString. The stored text is returned as is, with no
		// environment variable expansion.
		return new String( bytes, 0, bytes.length - 1 );
	}

	/**
	 * Gets a String array value.
	 * @param name name of source.
	 */
	public final String[] getStringArray( String name )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		byte[] bytes = getBytes( name, RegistryValueType.STRING_ARRAY );
		// Accepts data whose last byte, or failing that the byte before it, is zero. length then
		// points at that zero byte, so the loop below stops before it.
		int length = bytes.length - 1;
		if( bytes[ length ] != 0 )
			if( bytes[ --length ] != 0 )
				throw
					new ClassCastException( "String array was not terminated properly." );
		
		Vector v = new Vector();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for( int i = 0; i < length; ++i )
		{
			// Each zero byte closes the bytes gathered so far into one string, decoded with the
			// platform default charset, and the buffer is reset for the next string. An empty
			// string ends the list, so a 0 b 0 0 and setStringArray's a 0 b 0 0 0 both give a, b.
			if( bytes[ i ] == 0 )
			{
				if( os.size() == 0 ) break;
				v.addElement( os.toString() );
				os.reset();
			}
			else
				os.write( bytes[ i ] );
		}
		length = v.size();
		String[] sarray = new String[ length ];
		for( int i = 0; i < length; ++i )
			sarray[ i ] = (String)v.elementAt( i );

		return sarray;
	}

	/**
	 * Gets a integer value.
	 * @param name name of source.
	 */
	public final int getInt( String name )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		byte[] bytes = getBytes( name, RegistryValueType.DWORD );
		// Little-endian assembly that matches setInt: byte 0 is the least significant, so 78 56 34
		// 12 gives 0x12345678. Masking with 0xFF stops each byte from sign-extending. Data shorter
		// than four bytes throws ArrayIndexOutOfBoundsException.
		return ( ( bytes[ 3 ] & 0x000000FF ) << 24 ) |
			   ( ( bytes[ 2 ] & 0x000000FF ) << 16 ) |
			   ( ( bytes[ 1 ] & 0x000000FF ) << 8 ) |
			   ( bytes[ 0 ] & 0x000000FF );
	}

	/**
	 * Gets a long value.
	 * @param name name of source.
	 */
	public final long getLong( String name )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		byte[] bytes = getBytes( name, RegistryValueType.QWORD );
		// Little-endian assembly, as the registry stores a QWORD and setLong writes it; 00 01 00
		// 00 00 00 00 00 gives 256. Casting to long before each shift keeps shifts of 32 or more
		// from wrapping within int.
		return ( (long)( bytes[ 7 ] & 0x000000FF ) << 56 ) | 
			   ( (long)( bytes[ 6 ] & 0x000000FF ) << 48 ) |
			   ( (long)( bytes[ 5 ] & 0x000000FF ) << 40 ) |
			   ( (long)( bytes[ 4 ] & 0x000000FF ) << 32 ) |
			   ( (long)( bytes[ 3 ] & 0x000000FF ) << 24 ) |
			   ( (long)( bytes[ 2 ] & 0x000000FF ) << 16 ) |
			   ( (long)( bytes[ 1 ] & 0x000000FF ) << 8 ) |
			   ( bytes[ 0 ] & 0x000000FF );
	}

	/**
	 * Gets a binary value.
	 * @param name name of source.
	 */
	public final byte[] getBinary( String name )
	throws Win32Exception, IOException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		// Returns the stored bytes unchanged, after the BINARY type check in getBytes.
		return getBytes( name, RegistryValueType.BINARY );
	}

	/**
	 * Sets a string value.
	 * @param name key name.
	 * @param s string value.
	 */
	public final void setString( String name, String s )
	throws Win32Exception, IOException
	{
		// The text is encoded with the platform default charset and followed by one zero byte,
		// which getString later strips. The write goes straight to native setValueBytes without
		// setValue's checks. A null string throws NullPointerException.
		ByteArrayOutputStream os = new ByteArrayOutputStream( s.length() );
		os.write( s.getBytes() );
		os.write( 0 );
		byte[] bytes = os.toByteArray();
		setValueBytes( name, RegistryValueType.STRING, bytes, 0, bytes.length );
	}

	/**
	 * Sets a expanded string value.
	 * @param name key name.
	 * @param s string value.
	 */
	public final void setExpandString( String name, String s )
	throws Win32Exception, IOException
	{
		// Same encoding as setString, stored under the EXPAND_STRING type.
		ByteArrayOutputStream os = new ByteArrayOutputStream( s.length() );
		os.write( s.getBytes() );
		os.write( 0 );
		byte[] bytes = os.toByteArray();
		setValueBytes( name, RegistryValueType.EXPAND_STRING, bytes, 0, bytes.length );
	}

	/**
	 * Sets a String array value.
	 * @param name key name.
	 * @param sarray String array to add.
	 */
	public final void setStringArray( String name, String[] sarray )
	throws Win32Exception, IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for( int i = 0, length = sarray.length; i < length; ++i )
		{
			// Each string is followed by its own zero byte.
			os.write( sarray[ i ].getBytes() );
			os.write( 0 );
		}
		// Two more zero bytes end the list, so {"a","b"} becomes a 0 b 0 0 0, six bytes in all.
		os.write( 0 );
		os.write( 0 );

		byte[] bytes = os.toByteArray();
		// Goes through setValue, whose checks always pass here because bytes holds at least two
		// bytes.
		setValue( name, RegistryValueType.STRING_ARRAY, bytes, 0, bytes.length );
	}

	/**
	 * Sets a integer value.
	 * @param name name of source.
	 * @param i integer value.
	 */
	public final void setInt( String name, int i )
	throws Win32Exception, IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Little-endian, low byte first: 0x12345678 is written as 78 56 34 12, the order getInt
		// reads back.
		os.write( i & 0x000000FF );
		os.write( ( i >>> 8 ) & 0x000000FF );
		os.write( ( i >>> 16 ) & 0x000000FF );
		os.write( ( i >>> 24 ) & 0x000000FF);

		byte[] bytes = os.toByteArray();
		// Always four bytes, so setValue's offset and length checks pass.
		setValue( name, RegistryValueType.DWORD, bytes, 0, bytes.length );
	}

	/**
	 * Sets a long value.
	 * @param name name of source.
	 * @param l long value.
	 */
	public final void setLong( String name, long l )
	throws Win32Exception, IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Little-endian, low byte first, the order getLong reads back. The >>> shift is unsigned,
		// and each byte is masked after the int cast.
		os.write( (int)l & 0x000000FF );
		os.write( (int)( l >>> 8 ) & 0x000000FF );
		os.write( (int)( l >>> 16 ) & 0x000000FF );
		os.write( (int)( l >>> 24 ) & 0x000000FF );
		os.write( (int)( l >>> 32 ) & 0x000000FF );
		os.write( (int)( l >>> 40 ) & 0x000000FF );
		os.write( (int)( l >>> 48 ) & 0x000000FF );
		os.write( (int)( l >>> 56 ) & 0x000000FF );

		byte[] bytes = os.toByteArray();
		setValue( name, RegistryValueType.QWORD, bytes, 0, bytes.length );
	}

	/**
	 * Sets a binary value.
	 * @param name name of source.
	 * @param bytes byte array values.
	 */
	public final void setBinary( String name, byte[] bytes )
	throws Win32Exception, IOException
	{
		// The array goes straight to native setValueBytes, so an empty array is not rejected on
		// the Java side as setValue would reject it.
		setValueBytes( name, RegistryValueType.BINARY, bytes, 0, bytes.length );
	}

	/**
	 * Gets the raw bytes represent an entire key.
	 * @param data in an array of whole specified key.
	 * @exception IllegalArgumentException thrown when the length of data is smaller 
	 * than zero.
	 * @exception Win32Exception thrown when there is a writing error.
	 */
	public final native int getRawData( byte[] data )
	throws IllegalArgumentException, Win32Exception, IOException;

	/**
	 * Gets the raw bytes represent an entire key.
	 * @param name name of value to get.
	 * @param data returned in an array of whole specified key.
	 */
	public final native int getRawData( String name, byte[] data )
	throws IllegalArgumentException, Win32Exception, IOException;
}

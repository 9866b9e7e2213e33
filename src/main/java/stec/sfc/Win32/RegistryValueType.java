/*
 * Holds Windows registry value type codes as int constants, each fetched once from native code
 * while the class initializes instead of being written as literals. The static block calling
 * sfc.init() comes before the field initializers in textual order, so it runs before any native
 * getter is called. RegistryKey compares these fields with the code returned by getValueDataType,
 * and passes them as the type argument when it writes values. Other code should likewise compare
 * against the fields, since their numbers are never fixed in Java source.
 */
package stec.sfc.Win32;

/**
 * To expose Win32 Registry Key value type constants to Java environment.
 */
public final class RegistryValueType
{
	static
	{
		sfc.init();
	}

	/**
	 * Binary Data in Any form.
	 */
	public static final int BINARY = getBinaryRegistryKeyValueType();

	/**
	 * A 32-bit number.
	 */
	public static final int DWORD = getDWordRegistryKeyValueType();

	/**
	 * A 32-bit number in little-endian format.
	 */
	public static final int DWORD_LITTLE_ENDIAN = getDWordLittleEndianRegistryKeyValueType();

	/**
	 * A 32-bit number in big-endian format.
	 */
	public static final int DWORD_BIG_ENDIAN = getDWordBigEndianRegistryKeyValueType();

	/**
	 * A 64-bit number.
	 */
	public static final int QWORD = getQWordRegistryKeyValueType();

	/**
	 * A 64-bit number in little-endian format.
	 */
	public static final int QWORD_LITTLE_ENDIAN = getQWordLittleEndianRegistryKeyValueType();

	/**
	 * A null-terminated string.  It will be either a Unicode or an ANSI string,
	 * depending on whether you use the Unicode or ANSI functions.	To expand 
	 * the environment variables in the string, use the ExpandEnvironmentStrings 
	 * function.
	 */
	public static final int EXPAND_STRING = getExpandStringRegistryKeyValueType();

	/**
	 * A Unicode symbolic link.
	 */
	public static final int LINK = getLinkRegistryKeyValueType();

	/**
	 * A sequence of null-terminated strings, terminated by an empty string (/0)
	 */
	public static final int STRING_ARRAY = getStringArrayRegistryKeyValueType();

	/**
	 * No defined value type.
	 */
	public static final int NONE = getNoneRegistryKeyValueType();

	/**
	 * A device-driver resource list.
	 */
	public static final int RESOURCE_LIST = getResourceListRegistryKeyValueType();

	/**
	 * A hardware setting.
	 */
	public static final int RESOURCE_DESCRITOR = 
		getResourceDescriptorRegistryKeyValueType();

	/**
	 * A null-terminated string.  It will be either a Unicode or an ANSI string,
	 * depending on whether you use the Unicode or ANSI functions.	
	 */
	public static final int STRING = getStringRegistryKeyValueType();

	/**
	 * One getter per constant above. Each is private and called only by its constant's
	 * initializer.
	 */
	private static final native int getBinaryRegistryKeyValueType();
	private static final native int getDWordRegistryKeyValueType();
	private static final native int getDWordLittleEndianRegistryKeyValueType();
	private static final native int getDWordBigEndianRegistryKeyValueType();
	private static final native int getQWordRegistryKeyValueType();
	private static final native int getQWordLittleEndianRegistryKeyValueType();
	private static final native int getExpandStringRegistryKeyValueType();
	private static final native int getLinkRegistryKeyValueType();
	private static final native int getStringArrayRegistryKeyValueType();
	private static final native int getNoneRegistryKeyValueType();
	private static final native int getResourceListRegistryKeyValueType();
	private static final native int getResourceDescriptorRegistryKeyValueType();
	private static final native int getStringRegistryKeyValueType();

}

/*
 * Reads two Windows sentinel values, the invalid handle and null, from native code once at class
 * initialization, for use within this package.
 */
package stec.sfc.Win32;

/**
 * Internal constants used by classes in this package.
 */
class Win32Constants
{
	static
	{
		sfc.init();
	}

	/**
	 * Windows invalid handle value.
	 */
	protected static final int INVALID_HANDLE_VALUE = getInvalidHandleValue();

	/**
	 * Windows null value.
	 */
	protected static final int NULL_VALUE = getNullValue();
	
	private static final native int getInvalidHandleValue();

	private static final native int getNullValue();
}

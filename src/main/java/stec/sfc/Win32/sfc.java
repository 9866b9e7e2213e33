/*
 * Loads the native library sfc, which every class of this package that has native methods asks for
 * in its static block. The library is loaded once, however many classes call init.
 */
package stec.sfc.Win32;

final class sfc
{
	private static boolean loaded = false;

	static final synchronized void init()
	{
		if( loaded )
			return;

		java.lang.System.loadLibrary( "sfc" );
		loaded = true;
	}
}

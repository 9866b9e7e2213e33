/*
 * Wraps a Win32 error code with a message. The no-argument constructor leaves the code at 0, the
 * String and Throwable constructors set it to -1, and only the Throwable constructor records a
 * root cause for getRootCause.
 */
package stec.sfc.Win32;

/**
 * Exception thrown for Win32 errors.
 */
public final class Win32Exception extends Exception
{
	static
	{
		sfc.init();
	}

	private int error_code;
	private Throwable root_cause;

	public Win32Exception()
	{
	}

	public Win32Exception( int error_code )
	{
		super( String.valueOf( error_code ) );
		this.error_code = error_code;
	}

	public Win32Exception( int error_code, String message )
	{
		super( message + ": " + error_code );
		this.error_code = error_code;
	}

	public Win32Exception( String message )
	{
		super( message );
		error_code = -1;
	}

	public Win32Exception( Throwable ex )
	{
		super( ex.getMessage() );
		root_cause = ex;
		error_code = -1;
	}

	public final int getErrorCode()
	{
		return error_code;
	}

	public final Throwable getRootCause()
	{
		return root_cause;
	}
}

/*
 * Holds the properties of a Windows shortcut in plain fields with getters and setters, and
 * declares native load and save methods that take a shortcut file name. The window-style constants
 * NORMAL, MAXIMIZED and MINIMIZED come from native code at class initialization, after the static
 * block's sfc.init() call. NORMAL is also the default for show_window. reset returns every field
 * to its initial value, so one object can be reused for several shortcut files.
 */
package stec.sfc.Win32;

/**
 * To expose needed functionalities of Win32 Shortcut to Java environment.
 */
public final class Shortcut
{
	static
	{
		sfc.init();
	}

	/**
	 * Their numbers are read from native code, so compare show_window against these fields rather
	 * than against literals.
	 */
	public static final int NORMAL = getNormalShowWindow();
	public static final int MAXIMIZED = getMaximizedShowWindow();
	public static final int MINIMIZED = getMinimizedShowWindow();

	/**
	 * Called only by the three constant initializers above.
	 */
	private static final native int getNormalShowWindow();
	private static final native int getMaximizedShowWindow();
	private static final native int getMinimizedShowWindow();

	/**
	 * Command line arguments associated with the shortcut.
	 */
	protected String arguments = null;

	/**
	 * The shortcut description string.
	 */
	protected String description = null;

	/**
	 * The shortcut hotkey.
	 */
	protected int hot_key = 0;

	/**
	 * The shortcut icon file path.
	 */
	protected String icon_path = null;

	/**
	 * The shortcut icon index.
	 */
	protected int icon_index = 0;

	/**
	 * The full path and file name of the shortcut target.
	 */
	protected String target = null;

	/**
	 * The working directory associated with the shortcut.
	 */
	protected String working_directory = null;

	/**
	 * The shortcut window style.
	 */
	protected int show_window = NORMAL;

	/**
	 * Load the info from a shortcut file.
	 * @param file_name the shortcut file.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public final native void load( String file_name )
	throws Win32Exception;

	/**
	 * Saves the shortcut to a file specified by file_name.
	 * @param file_name the shortcut file.
	 * @exception Win32Exception thrown when there is any error.
	 */
	public final native void save( String file_name )
	throws Win32Exception;

	/**
	 * Gets the shortcut argument.
	 * @return arguments this shortcut object carries.
	 */
	public final String getArguments()
	{
		return arguments;
	}
	
	/**
	 * Gets the shortcut description.
	 * @return the description.
	 */
	public final String getDescription()
	{
		return description;
	}

	/**
	 * Gets the shortcut hot key.
	 * @return hot key associated with this shortcut.
	 */
	public final int getHotKey()
	{
		return hot_key;
	}

	/**
	 * Gets the path of icon associated with shortcut.
	 * @return path of icon associated with shortcut.
	 */
	public final String getIconPath()
	{
		return icon_path;
	}

	/**
	 * Gets the index of icon associated with shortcut.
	 * @return index of icon associated with shortcut.
	 */
	public final int getIconIndex()
	{
		return icon_index;
	}

	/**
	 * Gets shortcut target.
	 * @return the target.
	 */
	public final String getTarget()
	{
		return target;
	}
	
	/**
	 * Gets the working directory of the shortcut.
	 * @return the working directory.
	 */
	public final String getWorkingDirectory()
	{
		return working_directory;
	}

	/**
	 * Gets the initial window style.
	 * @return initial window style.
	 */
	public final int getShowWindow()
	{
		return show_window;
	}

	/**
	 * Sets the shortcut argument.
	 * @param arguments the shortcut arguments.
	 */
	public final void setArguments( String arguments )
	{
		this.arguments = arguments;
	}

	/**
	 * Sets the shortcut description.
	 * @param description the description.
	 */
	public final void setDescription( String description )
	{
		this.description = description;
	}

	/**
	 * Sets the shortcut hot key.
	 * @param hot_key the hot key.
	 */
	public final void setHotKey( int hot_key )
	{
		// Stored without validation; 0 is the initial value, which reset restores.
		this.hot_key = hot_key;
	}

	/**
	 * Sets the shortcut icon file path.
	 * @param icon_path path to the icon.
	 */
	public final void setIconPath( String icon_path )
	{
		this.icon_path = icon_path;
	}

	/**
	 * Sets the shortcut icon index.
	 * @param icon_index index of icon.
	 */
	public final void setIconIndex( int icon_index )
	{
		this.icon_index = icon_index;
	}

	/**
	 * Sets the shortcut target.
	 * @param target target file.
	 */
	public final void setTarget( String target )
	{
		this.target = target;
	}

	/**
	 * Sets the shortcut working directory.
	 * @param working_directory the working directory.
	 */
	public final void setWorkingDirectory( String working_directory )
	{
		this.working_directory = working_directory;
	}

	/**
	 * Sets the initial view mode of shortcut;
	 * @param show_window initial mode.
	 */
	public final void setShowWindow( int show_window )
	{
		// The value is stored as given; it is not checked against NORMAL, MAXIMIZED or MINIMIZED
		// here.
		this.show_window = show_window;
	}

	/**
	 * Resets all properties of this object, same to instantiate a new one.
	 */
	public final void reset()
	{
		// Each assignment mirrors a field initializer above. A field added to the class needs a
		// matching line here, or reset would leave its old data behind.
		arguments = null;
		description = null;
		hot_key = 0;
		icon_path = null;
		icon_index = 0;
		target = null;
		working_directory = null;
		show_window = NORMAL;
	}
}

/*
 * Manages ODBC data sources and drivers. User and system sources are added or removed through one
 * native call that takes a driver name, an attribute block built by encode, a mode and a system
 * flag. File sources are plain .dsn files in a directory that is read from the registry at class
 * initialization and can be changed by a setter. Listing is done by three Enumeration classes: two
 * step through a native handle, reading one entry ahead, and one lists the .dsn files and parses
 * each on demand.
 */
package stec.sfc.Win32;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

/* This class provides access to the ODBC drivers and the data sources.
 */
public final class OdbcManager {    
    /**
     * Shared mutable setting that every file-source method reads at call time, so a change through
     * setFileDataSourceDirectory affects later calls and any file enumeration already under way.
     */
    private static String FILE_DATA_SOURCE_DIRECTORY;
    private static final String DSN_FILE_EXTENSION = ".dsn";

    private static final native void
        configDataSource(String driver, 
                         byte[] attributes, 
                         int mode, 
                         boolean system) 
        throws Win32Exception;

    /**
     * Handles from allocEnumeration are freed only in the enumerations' finalize methods, so each
     * lives until its enumeration is garbage collected.
     */
    private static final native int allocEnumeration() throws Win32Exception;

    private static final native void freeEnumeration(int handle) 
        throws Win32Exception;

    /**
     * first is true only for the opening call; a null result ends the enumeration.
     */
    private static final native OdbcDataSource 
        nextDataSource(int handle, boolean system, boolean first) 
        throws Win32Exception;
    
    private static final native OdbcDriver 
        nextDriver(int handle, boolean first) 
        throws Win32Exception;

    static {
        sfc.init();
        
        try {
            RegistryKey key;
            // Any exception while opening or reading the key, including a missing value, falls
            // through to the fixed default path; the finally closes the key whether or not the
            // read succeeds.
            key = new RegistryKey(RegistryKey.LOCAL_MACHINE, 
                                  "SOFTWARE\\ODBC\\ODBC.INI\\ODBC File DSN");
            
            try {
                FILE_DATA_SOURCE_DIRECTORY = key.getString("DefaultDSNDir");
                
            } finally {
                key.close();
            }

        } catch (Exception exception) {
            FILE_DATA_SOURCE_DIRECTORY = "C:\\Program Files\\Common Files\\ODBC\\Data Sources\\";
        }
    }

    public final static String getFileDataSourceDirectory() {
        return FILE_DATA_SOURCE_DIRECTORY;
    }

    public final static void setFileDataSourceDirectory(String path) 
        throws IllegalArgumentException {

        File file = new File(path);

        if (!file.exists())
            throw new IllegalArgumentException("Path does not exist: " + path);

        if (!file.isDirectory())
            throw new IllegalArgumentException("Path does not a directory: " + path);

        FILE_DATA_SOURCE_DIRECTORY = path;
    }

    /**
     * Builds the block passed to configDataSource: "DSN=" plus the name, then each key=value pair,
     * each ending in a zero byte. For name Sales and attributes {SERVER=db1} the result is
     * DSN=Sales, 0, SERVER=db1, 0, 0. Keys and values must be Strings or the casts throw, and
     * getBytes() uses the platform default charset.
     */
    private final static byte[] encode(String name, Hashtable attributes) 
        throws IOException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write("DSN=".getBytes());
        os.write(name.getBytes());
        os.write(0);

        if (attributes != null) {
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();

                os.write(((String) key).getBytes());
                os.write('=');
                os.write(((String) attributes.get(key)).getBytes());
                os.write(0);
            }
        }

        // This extra zero ends the list, so a null or empty table still yields DSN=name followed
        // by two zeros.
        os.write(0);

        return os.toByteArray();
    }

    /* Mode 1 adds a data source, -1 removes it. */
    public final static void addUserDataSource(String name, 
                                               String driver,
                                               Hashtable attributes) 
        throws Win32Exception, IOException {

        // Passes false as the system flag, which is the only difference from addSystemDataSource.
        configDataSource(driver,
                         encode(name, attributes),
                         1,
                         false);
    }

    public final static void addSystemDataSource(String name, 
                                                 String driver,
                                                 Hashtable attributes) 
        throws Win32Exception, IOException {

        configDataSource(driver,
                         encode(name, attributes),
                         1,
                         true);
    }

    /**
     * Writes an [ODBC] header and one key=value line per attribute in Hashtable order. The DSN
     * name lives only in the file name, and an existing file of that name is overwritten. Unlike
     * encode, this method needs attributes to be non-null.
     */
    public final static void addFileDataSource(String name,
                                               Hashtable attributes)
        throws Win32Exception,
               FileNotFoundException,
               IOException {

        PrintWriter writer;

        writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(FILE_DATA_SOURCE_DIRECTORY, name + DSN_FILE_EXTENSION))));

        try {
            writer.println("[ODBC]");

            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();

                writer.print(key);
                writer.print('=');
                writer.println(attributes.get(key));
            }

        } finally {
            writer.close();
        }
    }

    /**
     * encode with null attributes yields only the DSN entry, which together with mode -1 names the
     * source to remove.
     */
    public final static void removeUserDataSource(String name, 
                                                  String driver)
        throws Win32Exception, IOException {

        configDataSource(driver,
                         encode(name, null),
                         -1,
                         false);
    }

    public final static void removeSystemDataSource(String name, 
                                                    String driver) 
        throws Win32Exception, IOException {

        configDataSource(driver,
                         encode(name, null),
                         -1,
                         true);
    }

    /**
     * Returns false instead of throwing when the file is absent or cannot be deleted.
     */
    public final static boolean removeFileDataSource(String name) {
        File file = new File(FILE_DATA_SOURCE_DIRECTORY,
                             name + DSN_FILE_EXTENSION);

        return file.delete();
    }

    public final static boolean existsFileDataSource(String name) {
        File file = new File(FILE_DATA_SOURCE_DIRECTORY,
                             name + DSN_FILE_EXTENSION);

        return file.exists();
    }

    /**
     * Each call allocates a native handle and fetches the first entry at once, so errors surface
     * here as Win32Exception.
     */
    public final static Enumeration getUserDataSources() throws Win32Exception {
        return new DataSourceEnumeration(false);
    }

    public final static Enumeration getSystemDataSources() 
        throws Win32Exception {

        return new DataSourceEnumeration(true);
    }

    public final static Enumeration getFileDataSources() 
        throws Win32Exception {
        return new FileDataSourceEnumeration();

    }

    public final static Enumeration getDrivers() throws Win32Exception {
        return new DriverEnumeration();
    }

    /**
     * Reads one entry ahead: next_data_source holds the item nextElement will return, and it
     * becomes null once the native side has no more.
     */
    static final class DataSourceEnumeration implements Enumeration {
        boolean system;
        int handle;
        OdbcDataSource next_data_source;

        DataSourceEnumeration(boolean system) throws Win32Exception {
            this.system = system;
            this.handle = allocEnumeration();

            next_data_source = nextDataSource(handle, system, true);
        }

        public final Object nextElement() throws NoSuchElementException {
            if (next_data_source == null)
                throw new NoSuchElementException();

			OdbcDataSource data_source = next_data_source;
 
            try {
                // Fetched before the current item is returned, so hasMoreElements can answer
                // without a native call; a failure is rethrown unchecked because
                // Enumeration.nextElement declares no checked exceptions.
                next_data_source = nextDataSource(handle, system, false);

            } catch (Win32Exception exception) {
                throw new RuntimeException(exception.getMessage());
            }

			return data_source;
        }

        public final boolean hasMoreElements() {
            if (next_data_source != null)
                return true;

            return false;
        }

        /**
         * Frees the handle at garbage collection; the finally clears the fields even if freeing
         * fails.
         */
        protected final void finalize() throws Win32Exception {
            try {
                freeEnumeration(handle);

            } finally {
                next_data_source = null;
                handle = 0;
            }
        }
    }

    /**
     * Lists the matching file names once, at construction; each nextElement opens and parses one
     * file from the directory current at that moment.
     */
    static final class FileDataSourceEnumeration implements Enumeration {
        int i;
        String files[];

        FileDataSourceEnumeration() throws Win32Exception {
            File file = new File(FILE_DATA_SOURCE_DIRECTORY);
            this.files = file.list(new FileDataSourceFilenameFilter());
        }

        public final boolean hasMoreElements() {
            // a folder that can't be listed holds no sources
            if (files != null && i < files.length) {
                return true;
            }
            
            return false;
        }

        /**
         * Example: for Sales.dsn containing DRIVER=X, the result has name Sales, driver X and type
         * FILE. The DRIVER lookup is case-sensitive, a missing key gives a null driver, and an I/O
         * error is rethrown as a RuntimeException.
         */
        public final Object nextElement() throws NoSuchElementException {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }

            String filename = files[i++];
            Properties attributes = new Properties();

            try {
                BufferedInputStream is;
                is = new BufferedInputStream(new FileInputStream(new File(FILE_DATA_SOURCE_DIRECTORY, filename)));

                try {
                    attributes.load(is);

                } finally {
                    is.close();
                }

            } catch (IOException exception) {
                throw new RuntimeException(exception.getMessage());
            }

            // Drops the last four characters, the length of ".dsn", which also works for
            // upper-case names that the filter accepted.
            return new OdbcDataSource(filename.substring(0, filename.length() - DSN_FILE_EXTENSION.length()),
                                      (String) attributes.get("DRIVER"),
                                      OdbcDataSource.FILE);
        }
    }
        
    static final class DriverEnumeration implements Enumeration {
        int handle;
        OdbcDriver next_driver;
        
        DriverEnumeration() throws Win32Exception {
            this.handle = allocEnumeration();
            this.next_driver = nextDriver(handle, true);
        }

        public final Object nextElement() throws NoSuchElementException {
            if (next_driver == null) {
                throw new NoSuchElementException();
            }

            OdbcDriver driver = next_driver;

            try {
                next_driver = nextDriver(handle, false);

            } catch (Win32Exception exception) {
                throw new RuntimeException(exception.getMessage());
            }
            
            return driver;
        }

        public final boolean hasMoreElements() {
            if (next_driver != null) {
                return true;
            }

            return false;
        }

        protected final void finalize() throws Win32Exception {
            try {
                freeEnumeration(handle);

            } finally {
                next_driver = null;
                handle = 0;
            }
        }        
    }

    static final class FileDataSourceFilenameFilter implements FilenameFilter {
        public final boolean accept(File file, String name) {
            // Lower-cases the name first, so both X.DSN and x.dsn match.
            return name.toLowerCase().endsWith(DSN_FILE_EXTENSION);
        }
    }
}

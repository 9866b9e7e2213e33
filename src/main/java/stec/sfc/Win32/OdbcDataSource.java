/*
 * Holds the name, driver and kind of one ODBC data source, with no setters; the constructor is
 * package-private, so OdbcManager creates the instances, and file sources get the kind FILE.
 */
package stec.sfc.Win32;

public final class OdbcDataSource {
    public final static String SYSTEM = "System", USER = "User", FILE = "File";

    private String name;
    private String driver;
    private String type;

    OdbcDataSource(String name, String driver, String type) {
        this.name = name;
        this.driver = driver;
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final String getDriver() {
        return driver;
    }

    public final String getType() {
        return type;
    }
}

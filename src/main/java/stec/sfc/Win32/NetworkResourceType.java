/*
 * Holds three resource-type codes read from native getters at class initialization, after
 * sfc.init(); every Network factory passes ANY.
 */
package stec.sfc.Win32;

public final class NetworkResourceType {
    public final static int 
        ANY,
        DISK,
        PRINT;

    private native static int getAnyNetworkResourceType();
    private native static int getDiskNetworkResourceType();
    private native static int getPrintNetworkResourceType();

    static {
        sfc.init();

        ANY = getAnyNetworkResourceType();
        DISK = getDiskNetworkResourceType();
        PRINT = getPrintNetworkResourceType();
    }
}

/*
 * Supplies four display-type codes as int constants read from native getters at class
 * initialization, after sfc.init(); Network passes them as the display_type argument when it
 * builds enumerators.
 */
package stec.sfc.Win32;

public final class NetworkResourceDisplayType {
    public final static int
        DOMAIN,
        SERVER,
        SHARE,
        GENERIC;

    private native static int getDomainNetworkResourceDisplayType();
    private native static int getServerNetworkResourceDisplayType();
    private native static int getShareNetworkResourceDisplayType();
    private native static int getGenericNetworkResourceDisplayType();

    static {
        sfc.init();

        DOMAIN = getDomainNetworkResourceDisplayType();
        SERVER = getServerNetworkResourceDisplayType();
        SHARE = getShareNetworkResourceDisplayType();
        GENERIC = getGenericNetworkResourceDisplayType();
    }
}

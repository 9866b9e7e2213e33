/*
 * Provides four scope codes as int constants fetched from native getters at class initialization,
 * after sfc.init(); Network uses CONNECTED, CONTEXT and GLOBAL when it opens enumerations.
 */
package stec.sfc.Win32;

public final class NetworkResourceScope {
    public final static int 
        CONNECTED,
        CONTEXT,
        GLOBAL,
        PERSISTENT;

    private native static int getConnectedNetworkResourceScope();
    private native static int getContextNetworkResourceScope();
    private native static int getGlobalNetworkResourceScope();
    private native static int getPersistentNetworkResourceScope();

    static {
        sfc.init();

        CONNECTED = getConnectedNetworkResourceScope();
        CONTEXT = getContextNetworkResourceScope();
        GLOBAL = getGlobalNetworkResourceScope();
        PERSISTENT = getPersistentNetworkResourceScope();
    }
}

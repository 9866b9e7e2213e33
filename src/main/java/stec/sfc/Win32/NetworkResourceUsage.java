/*
 * Provides four usage codes read from native getters at class initialization, after sfc.init();
 * Network passes ALL or CONTAINER as the usage argument of each enumerator it creates.
 */
package stec.sfc.Win32;

public final class NetworkResourceUsage {
    public final static int
        ALL,
        CONNECTABLE,
        CONTAINER,
        ATTACHED;

    private native static int getAllNetworkResourceUsage();
    private native static int getConnectableNetworkResourceUsage();
    private native static int getContainerNetworkResourceUsage();
    private native static int getAttachedNetworkResourceUsage();

    static {
        sfc.init();

        ALL = getAllNetworkResourceUsage();
        CONNECTABLE = getConnectableNetworkResourceUsage();
        CONTAINER = getContainerNetworkResourceUsage();
        ATTACHED = getAttachedNetworkResourceUsage();
    }
}

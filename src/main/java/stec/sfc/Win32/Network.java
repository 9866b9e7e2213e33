/*
 * Wraps network name queries and connection management, mostly as native static methods, with Java
 * helpers that fill in default arguments. Each enumerator factory builds a
 * NetworkResourceEnumerator from a fixed mix of scope, type, usage and display-type constants, and
 * that opens the native enumeration at once. The caller then steps through it with next() and
 * releases it with close().
 */
package stec.sfc.Win32;

import java.io.IOException;

public final class Network {
    static {
        sfc.init();
    }

    public final native static String getRemoteName(String name) throws IOException;
    public final native static String getUniversalName(String name) throws IOException;
    public final native static String getUserName(String name) throws IOException;
    public final native static String getProvider(int type) throws IOException;
    public final native static String getHostname() throws IOException;
    
    public final native static void addConnection(String local_name,
                                                  String remote_name, 
                                                  String password,
                                                  String user_name,
                                                  boolean update_profile)
        throws IOException;

    public final native static void deleteConnection(String name, boolean force, boolean update_profile)
        throws IOException;

    /**
     * Passes null as the name to the native overload; the native side decides what a null name
     * means.
     */
    public final static String getUserName() throws IOException {
        return getUserName(null);
    }

    /**
     * Delegates with a null password and a null user name, so only the two names and the profile
     * flag are supplied.
     */
    public final static void addConnection(String local_name,
                                           String remote_name,
                                           boolean update_profile) 
        throws IOException {
        addConnection(local_name, remote_name, null, null, update_profile);
    }

    /**
     * Uses global scope, any type, all usages and the generic display type, with no provider or
     * names; each call opens a new native enumeration that the caller owns.
     */
    public final static NetworkResourceEnumerator getProviders() 
        throws IOException {
        return new NetworkResourceEnumerator(NetworkResourceScope.GLOBAL,
                                             NetworkResourceType.ANY,
                                             NetworkResourceUsage.ALL,
                                             NetworkResourceDisplayType.GENERIC,
                                             null,
                                             null,
                                             null);
    }

    /**
     * Same global scope as getProviders, but limited to container usage and server display type,
     * with the given provider as the only filter.
     */
    public final static NetworkResourceEnumerator getDomains(String provider) 
        throws IOException {
        return new NetworkResourceEnumerator(NetworkResourceScope.GLOBAL,
                                             NetworkResourceType.ANY,
                                             NetworkResourceUsage.CONTAINER,
                                             NetworkResourceDisplayType.SERVER,
                                             provider,
                                             null,
                                             null);
    }

    /**
     * Uses context scope instead of global, with container usage and the generic display type, and
     * passes no provider or names.
     */
    public final static NetworkResourceEnumerator getNeighborhoodResources() 
        throws IOException {
        return new NetworkResourceEnumerator(NetworkResourceScope.CONTEXT,
                                             NetworkResourceType.ANY,
                                             NetworkResourceUsage.CONTAINER,
                                             NetworkResourceDisplayType.GENERIC,
                                             null,
                                             null,
                                             null);
    }

    /**
     * Connected scope with the share display type; no names are passed, so only the four constants
     * shape the query.
     */
    public final static NetworkResourceEnumerator getLocalShares() 
        throws IOException {
        return new NetworkResourceEnumerator(NetworkResourceScope.CONNECTED,
                                             NetworkResourceType.ANY,
                                             NetworkResourceUsage.ALL,
                                             NetworkResourceDisplayType.SHARE,
                                             null,
                                             null,
                                             null);
    }

    /**
     * The remote name fills the last constructor slot, remote_name; the provider and the local
     * name stay null.
     */
    public final static NetworkResourceEnumerator getRemoteShares(String remote_name) 
        throws IOException {
        return new NetworkResourceEnumerator(NetworkResourceScope.GLOBAL,
                                             NetworkResourceType.ANY,
                                             NetworkResourceUsage.ALL,
                                             NetworkResourceDisplayType.SERVER,
                                             null,
                                             null,
                                             remote_name);
    }
}

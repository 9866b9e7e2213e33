/*
 * Walks a native network-resource enumeration one entry at a time. The constructor opens the
 * enumeration and keeps its handle. next() asks the native side for the following entry and
 * reports whether one was found, while close() or finalization releases the handle once and marks
 * the object closed. Status codes read from native getters at class initialization tell next()
 * when the list has ended and when to retry.
 */
package stec.sfc.Win32;

import java.io.IOException;

public final class NetworkResourceEnumerator {
    /**
     * True from a successful constructor until close or finalize; nothing sets it back to true, so
     * a closed enumerator cannot be reopened.
     */
    private boolean is_open;
    int enumeration_handle;

    /**
     * Package-private; no Java method in this class assigns these fields, and the getters at the
     * end only return what they hold.
     */
    int scope;
    int resource_type;
    int display_type;
    int usage;

    String provider;
    String local_name;
    String remote_name;
    String comment;

    private final static int
        ERROR,
        NO_ERROR,
        NO_MORE_ITEMS,
        ERROR_TIMEOUT;
    
    private native static int getErrorNetworkResourceEnumerator();
    private native static int getNoErrorNetworkResourceEnumerator();
    private native static int getNoMoreItemsNetworkResourceEnumerator();
    private native static int getErrorTimeoutNetworkResourceEnumerator();

    private native int NetEnumOpen(int scope,
                                   int resource_type,
                                   int usage,
                                   int display_type,
                                   String provider,
                                   String local_name,
                                   String remote_name) throws IOException;

    private native int NetEnumNext(int handle) throws IOException;
    private native void NetEnumClose(int handle) throws IOException;

    static {
        sfc.init();

        ERROR = getErrorNetworkResourceEnumerator();
        NO_ERROR = getNoErrorNetworkResourceEnumerator();
        NO_MORE_ITEMS = getNoMoreItemsNetworkResourceEnumerator();
        ERROR_TIMEOUT = getErrorTimeoutNetworkResourceEnumerator();
    }

    /**
     * If NetEnumOpen throws, is_open is never set, so finalize on that object skips _close.
     */
    public NetworkResourceEnumerator(int scope,
                                     int resource_type,
                                     int usage,
                                     int display_type,
                                     String provider,
                                     String local_name,
                                     String remote_name) throws IOException {
                                         
        enumeration_handle = NetEnumOpen(scope, 
                                         resource_type, 
                                         usage, 
                                         display_type,
                                         provider,
                                         local_name,
                                         remote_name);
        is_open = true;
    }

    /**
     * Throws if the enumerator is already closed, so a second close fails instead of freeing the
     * handle again.
     */
    public final void close() throws IOException {
        is_open();
        _close();
    }

    private final void _close() throws IOException {
        // Cleared before the native close so that finalize will not retry the close, even when
        // NetEnumClose throws.
        is_open = false;
        
        try {
            if (enumeration_handle != Win32Constants.INVALID_HANDLE_VALUE) {
                NetEnumClose(enumeration_handle);
            }

        } finally {
            // Runs even when NetEnumClose throws, so the old handle is never passed to the native
            // close twice.
            enumeration_handle = Win32Constants.INVALID_HANDLE_VALUE;
        }
    }

    /**
     * Closes enumerators the caller never closed; it tests the flag directly instead of calling
     * is_open(), so it does not throw the closed error.
     */
    protected final void finalize() throws IOException {
        if (is_open) {
            _close();
        }
    }

    protected final void is_open() throws IOException {
        if (!is_open)
            throw new IOException("NetworkResourceEnumerator was closed.");
    }

    /**
     * A negative timeout retries on ERROR_TIMEOUT with no limit, and any other timeout retries
     * until the deadline passes. NO_MORE_ITEMS returns false, and any code other than
     * NO_MORE_ITEMS or ERROR_TIMEOUT returns true.
     */
    public final boolean next(long timeout) throws IOException {
        int return_code;

        if (timeout < 0) {
            do {
                return_code = NetEnumNext(enumeration_handle);

                if (return_code == NO_MORE_ITEMS) {
                    return false;
                }

            } while (return_code == ERROR_TIMEOUT);

            return true;
        }

        // Example: a timeout of 200 at clock time 1000 gives etime 1200, and retries continue
        // while the clock reads 1200 or less; even a timeout of 0 makes at least one native call.
        long etime = java.lang.System.currentTimeMillis() + timeout;
        
        do {
            return_code = NetEnumNext(enumeration_handle);

            if (return_code == NO_MORE_ITEMS) {
                return false;
            }

            if (return_code != ERROR_TIMEOUT) {
                return true;
            }

        } while (etime >= java.lang.System.currentTimeMillis());

        // Reached only when every call up to the deadline returned ERROR_TIMEOUT.
        throw new IOException("NetworkResourceEnumerator timeout.");
    }
        
    public final boolean next() throws IOException {
        return next(-1L);
    }

    public final boolean isOpen() {
        return is_open;
    }

    public final String getProvider() {
        return provider;
    }

    public final String getLocalName() {
        return local_name;
    }

    public final String getRemoteName() {
        return remote_name;
    }

    public final String getComment() {
        return comment;
    }

    public final int getScope() {
        return scope;
    }

    public final int getResourceType() {
        return resource_type;
    }

    public final int getDisplayType() {
        return display_type;
    }

    public final int getUsage() {
        return usage;
    }
}

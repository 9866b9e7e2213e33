/*
 * Offers static native reads and writes of a byte, short or int on a port; the static block runs
 * sfc.init() before any of them can be called.
 */
package stec.sfc.Win32;

public final class IOPort {
    static {
        sfc.init();
    }

    public final native static int outByte(int port, int data);
    public final native static int outShort(int port, int data);
    public final native static int outInt(int port, int data);

    public final native static int inByte(int port);
    public final native static int inShort(int port);
    public final native static int inInt(int port);
}

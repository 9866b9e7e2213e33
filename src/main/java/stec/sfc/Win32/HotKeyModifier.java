/*
 * Holds four hot-key modifier codes as int constants, each set at class initialization by a
 * private native getter called after sfc.init(); none of them is a compile-time constant.
 */
package stec.sfc.Win32;

public final class HotKeyModifier {
    public final static int ALT, CTRL, EXTENDED, SHIFT;

    private native static int getAltHotKeyModifier();
    private native static int getCtrlHotKeyModifier();
    private native static int getShiftHotKeyModifier();
    private native static int getExtendedHotKeyModifier();

    static {
        sfc.init();

        ALT = getAltHotKeyModifier();
        CTRL = getCtrlHotKeyModifier();
        EXTENDED = getExtendedHotKeyModifier();
        SHIFT = getShiftHotKeyModifier();
    }
}

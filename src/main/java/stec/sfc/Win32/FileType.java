/*
 * Provides four file-type codes as int constants, each read from a native getter at class
 * initialization after sfc.init() has run; because they are not compile-time constants, they
 * cannot be switch case labels.
 */
package stec.sfc.Win32;

public final class FileType {
    public final static int
        UNKNOWN,
        DISK,
        CHAR,
        PIPE;

    private native static int getUnknownFileType();
    private native static int getDiskFileType();
    private native static int getCharFileType();
    private native static int getPipeFileType();

    static {
        sfc.init();

        UNKNOWN = getUnknownFileType();
        DISK = getDiskFileType();
        CHAR = getCharFileType();
        PIPE = getPipeFileType();
    }
}

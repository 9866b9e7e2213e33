/*
 * Exposes a set of file-system capability flags as int constants whose values come from native
 * code rather than from Java literals. Class initialization runs sfc.init() and then calls one
 * private native getter per constant, so each value is fixed once and shared by every user of the
 * class.
 */
package stec.sfc.Win32;

public final class FileSystemFlag {
    /**
     * These are blank finals assigned in the static block, so they are not compile-time constants:
     * they cannot be used as switch case labels and are not inlined into other classes.
     */
    public final static int
        CASE_IS_PRESERVED,
        CASE_SENSITIVE,
        UNICODE_STORED_ON_DISK,
        PERSISTENT_ACLS,
        FILE_COMPRESSION,
        VOL_IS_COMPRESSED,
        NAMED_STREAMS,
        READ_ONLY_VOLUME,
        SUPPORTS_ENCRYPTION,
        SUPPORTS_OBJECT_IDS,
        SUPPORTS_REPARSE_POINTS,
        SUPPORTS_SPARSE_FILES,
        VOLUME_QUOTAS;

    private final static native int getCaseIsPreservedFileSystemFlag();
    private final static native int getCaseSensitiveFileSystemFlag();
    private final static native int getUnicodeStoredOnDiskFileSystemFlag();
    private final static native int getPersistentAclsFileSystemFlag();
    private final static native int getFileCompressionFileSystemFlag();
    private final static native int getVolumeIsCompressedFileSystemFlag();
    private final static native int getNamedStreamsFileSystemFlag();
    private final static native int getReadOnlyVolumeFileSystemFlag();
    private final static native int getSupportsEncryptionFileSystemFlag();
    private final static native int getSupportsObjectIdsFileSystemFlag();
    private final static native int getSupportsReparsePointsFileSystemFlag();
    private final static native int getSupportsSparseFilesFileSystemFlag();
    private final static native int getSupportsVolumeQuotasFileSystemFlag();

    static {
        // This call comes before every getter below, so the native methods run only after
        // sfc.init() has returned; moving it later would call them first.
        sfc.init();

        CASE_IS_PRESERVED = getCaseIsPreservedFileSystemFlag();
        CASE_SENSITIVE = getCaseSensitiveFileSystemFlag();
        UNICODE_STORED_ON_DISK = getUnicodeStoredOnDiskFileSystemFlag();
        PERSISTENT_ACLS = getPersistentAclsFileSystemFlag();
        FILE_COMPRESSION = getFileCompressionFileSystemFlag();
        VOL_IS_COMPRESSED = getVolumeIsCompressedFileSystemFlag();
        NAMED_STREAMS = getNamedStreamsFileSystemFlag();
        READ_ONLY_VOLUME = getReadOnlyVolumeFileSystemFlag();
        SUPPORTS_ENCRYPTION = getSupportsEncryptionFileSystemFlag();
        SUPPORTS_OBJECT_IDS = getSupportsObjectIdsFileSystemFlag();
        SUPPORTS_REPARSE_POINTS = getSupportsReparsePointsFileSystemFlag();
        SUPPORTS_SPARSE_FILES = getSupportsSparseFilesFileSystemFlag();
        VOLUME_QUOTAS = getSupportsVolumeQuotasFileSystemFlag();
    }
}

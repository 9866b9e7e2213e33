/*
 * Stand-in for the Windows side of the sfc library: the native constant getters, each returning the
 * number that Windows' own headers give that name. Windows itself can't run here; see the README.
 */
#include <jni.h>

#define CONST(cls, getter, value) \
	JNIEXPORT jint JNICALL Java_stec_sfc_Win32_##cls##_##getter(JNIEnv *env, jclass c) { return (jint)(value); }

CONST(BeepType, getDefaultBeep, 0xFFFFFFFF)
CONST(BeepType, getAsteriskBeep, 0x40)
CONST(BeepType, getExclamationBeep, 0x30)
CONST(BeepType, getHandBeep, 0x10)
CONST(BeepType, getQuestionBeep, 0x20)
CONST(BeepType, getOkBeep, 0)

CONST(FileAttribute, getReadOnlyFileAttribute, 0x1)
CONST(FileAttribute, getHiddenFileAttribute, 0x2)
CONST(FileAttribute, getSystemFileAttribute, 0x4)
CONST(FileAttribute, getDirectoryFileAttribute, 0x10)
CONST(FileAttribute, getArchiveFileAttribute, 0x20)
CONST(FileAttribute, getNormalFileAttribute, 0x80)
CONST(FileAttribute, getTemporaryFileAttribute, 0x100)

CONST(CreateFileAttribute, getWriteThroughCreateFileAttribute, 0x80000000)
CONST(CreateFileAttribute, getNoBufferingCreateFileAttribute, 0x20000000)
CONST(CreateFileAttribute, getRandomAccessCreateFileAttribute, 0x10000000)
CONST(CreateFileAttribute, getSequentialScanCreateFileAttribute, 0x08000000)
CONST(CreateFileAttribute, getDeleteOnCloseCreateFileAttribute, 0x04000000)

CONST(DriveType, getUnknownDriveType, 0)
CONST(DriveType, getNoRootDirDriveType, 1)
CONST(DriveType, getRemovableDriveType, 2)
CONST(DriveType, getFixedDriveType, 3)
CONST(DriveType, getRemoteDriveType, 4)
CONST(DriveType, getCdRomDriveType, 5)
CONST(DriveType, getRamDiskDriveType, 6)

CONST(ErrorMode, getDefaultErrorMode, 0)
CONST(ErrorMode, getNoFailCriticalErrorsErrorMode, 0x1)
CONST(ErrorMode, getNoGpFaultErrorsErrorMode, 0x2)
CONST(ErrorMode, getNoAlignmentFaultExceptionsErrorMode, 0x4)
CONST(ErrorMode, getNoOpenFileErrorsErrorMode, 0x8000)

CONST(EventLogType, getSuccessEventLogType, 0)
CONST(EventLogType, getErrorEventLogType, 0x1)
CONST(EventLogType, getWarningEventLogType, 0x2)
CONST(EventLogType, getInformationEventLogType, 0x4)
CONST(EventLogType, getAuditSuccessEventLogType, 0x8)
CONST(EventLogType, getAuditFailureEventLogType, 0x10)

CONST(EventLog, getSequentialReadMode, 0x1)
CONST(EventLog, getSeekReadMode, 0x2)
CONST(EventLog, getForwardsReadDirection, 0x4)
CONST(EventLog, getBackwardsReadDirection, 0x8)

CONST(FileSystemChangeEvent, getFileNameFileSystemChangeEvent, 0x1)
CONST(FileSystemChangeEvent, getDiretoryNameFileSystemChangeEvent, 0x2)
CONST(FileSystemChangeEvent, getAttributesFileSystemChangeEvent, 0x4)
CONST(FileSystemChangeEvent, getFileSizeFileSystemChangeEvent, 0x8)
CONST(FileSystemChangeEvent, getLastWriteTimeFileSystemChangeEvent, 0x10)
CONST(FileSystemChangeEvent, getSecurityDescriptorFileSystemChangeEvent, 0x100)

CONST(FileSystemFlag, getCaseSensitiveFileSystemFlag, 0x1)
CONST(FileSystemFlag, getCaseIsPreservedFileSystemFlag, 0x2)
CONST(FileSystemFlag, getUnicodeStoredOnDiskFileSystemFlag, 0x4)
CONST(FileSystemFlag, getPersistentAclsFileSystemFlag, 0x8)
CONST(FileSystemFlag, getFileCompressionFileSystemFlag, 0x10)
CONST(FileSystemFlag, getSupportsVolumeQuotasFileSystemFlag, 0x20)
CONST(FileSystemFlag, getSupportsSparseFilesFileSystemFlag, 0x40)
CONST(FileSystemFlag, getSupportsReparsePointsFileSystemFlag, 0x80)
CONST(FileSystemFlag, getVolumeIsCompressedFileSystemFlag, 0x8000)
CONST(FileSystemFlag, getSupportsObjectIdsFileSystemFlag, 0x10000)
CONST(FileSystemFlag, getSupportsEncryptionFileSystemFlag, 0x20000)
CONST(FileSystemFlag, getNamedStreamsFileSystemFlag, 0x40000)
CONST(FileSystemFlag, getReadOnlyVolumeFileSystemFlag, 0x80000)

CONST(FileType, getUnknownFileType, 0)
CONST(FileType, getDiskFileType, 1)
CONST(FileType, getCharFileType, 2)
CONST(FileType, getPipeFileType, 3)

CONST(HotKeyModifier, getShiftHotKeyModifier, 0x1)
CONST(HotKeyModifier, getCtrlHotKeyModifier, 0x2)
CONST(HotKeyModifier, getAltHotKeyModifier, 0x4)
CONST(HotKeyModifier, getExtendedHotKeyModifier, 0x8)

CONST(NetworkResourceDisplayType, getGenericNetworkResourceDisplayType, 0)
CONST(NetworkResourceDisplayType, getDomainNetworkResourceDisplayType, 1)
CONST(NetworkResourceDisplayType, getServerNetworkResourceDisplayType, 2)
CONST(NetworkResourceDisplayType, getShareNetworkResourceDisplayType, 3)

CONST(NetworkResourceScope, getConnectedNetworkResourceScope, 1)
CONST(NetworkResourceScope, getGlobalNetworkResourceScope, 2)
CONST(NetworkResourceScope, getPersistentNetworkResourceScope, 3)
CONST(NetworkResourceScope, getContextNetworkResourceScope, 5)

CONST(NetworkResourceType, getAnyNetworkResourceType, 0)
CONST(NetworkResourceType, getDiskNetworkResourceType, 1)
CONST(NetworkResourceType, getPrintNetworkResourceType, 2)

CONST(NetworkResourceUsage, getConnectableNetworkResourceUsage, 0x1)
CONST(NetworkResourceUsage, getContainerNetworkResourceUsage, 0x2)
CONST(NetworkResourceUsage, getAttachedNetworkResourceUsage, 0x10)
CONST(NetworkResourceUsage, getAllNetworkResourceUsage, 0x13)

CONST(RegistryValueType, getNoneRegistryKeyValueType, 0)
CONST(RegistryValueType, getStringRegistryKeyValueType, 1)
CONST(RegistryValueType, getExpandStringRegistryKeyValueType, 2)
CONST(RegistryValueType, getBinaryRegistryKeyValueType, 3)
CONST(RegistryValueType, getDWordRegistryKeyValueType, 4)
CONST(RegistryValueType, getDWordLittleEndianRegistryKeyValueType, 4)
CONST(RegistryValueType, getDWordBigEndianRegistryKeyValueType, 5)
CONST(RegistryValueType, getLinkRegistryKeyValueType, 6)
CONST(RegistryValueType, getStringArrayRegistryKeyValueType, 7)
CONST(RegistryValueType, getResourceListRegistryKeyValueType, 8)
CONST(RegistryValueType, getResourceDescriptorRegistryKeyValueType, 9)
CONST(RegistryValueType, getQWordRegistryKeyValueType, 11)
CONST(RegistryValueType, getQWordLittleEndianRegistryKeyValueType, 11)

CONST(Shortcut, getNormalShowWindow, 1)
CONST(Shortcut, getMaximizedShowWindow, 3)
CONST(Shortcut, getMinimizedShowWindow, 7)

CONST(Win32Constants, getInvalidHandleValue, -1)
CONST(Win32Constants, getNullValue, 0)

/*
 * Immutable value pairing a folder path with folder and disk byte counts.
 */
package jalrevia.remote.mouse.ui.screens

data class PcStorageInfo(val folderPath: String, val folderSizeBytes: Long, val diskTotalBytes: Long, val diskFreeBytes: Long)

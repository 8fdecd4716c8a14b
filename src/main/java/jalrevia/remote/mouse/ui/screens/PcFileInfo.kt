/*
 * Immutable value with a file's name, extension and Long size.
 */
package jalrevia.remote.mouse.ui.screens

data class PcFileInfo(val name: String, val extension: String, val size: Long)

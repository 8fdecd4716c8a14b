/*
 * Immutable value holding a java.io.File plus separately stored name and size.
 */
package jalrevia.remote.mouse.ui.screens

import java.io.File

data class PhoneFileInfo(val name: String, val file: File, val size: Long)

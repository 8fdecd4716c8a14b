/*
 * Immutable value holder with four string fields and the usual generated equality and copy.
 */
package jalrevia.remote.mouse.ui.screens

data class AppInfo(
    val name: String,
    val version: String,
    val publisher: String,
    val shortCommand: String
)

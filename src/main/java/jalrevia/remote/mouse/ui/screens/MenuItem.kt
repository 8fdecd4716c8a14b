/*
 * Immutable value pairing a display label and vector icon with an action string.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuItem(val label: String, val icon: ImageVector, val action: String)

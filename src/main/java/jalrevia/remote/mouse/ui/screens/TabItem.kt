package jalrevia.remote.mouse.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tab of the Connected screen: its title and its icon.
 */
data class TabItem(val title: String, val icon: ImageVector)

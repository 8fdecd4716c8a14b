/*
 * Renders one PC file's list row, filling its slots from PcFileInfo and passing the shared
 * download and transfer state to the download button.
 */
package jalrevia.remote.mouse.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.PcFilesItem(
    items: List<Any?>,
    index: Int,
    downloadingFile: MutableState<String>,
    transferring: MutableState<Boolean>
) {
    // The cast throws unless the entry at index is a PcFileInfo.
    val file = items[index] as PcFileInfo
    ListItem(
        headlineContent = { PcFileHeadline(file) },
        supportingContent = { PcFileSupporting(file) },
        leadingContent = { PcFileLeading(file) },
        trailingContent = { FileDownloadButton(file, downloadingFile, transferring) }
    )
    HorizontalDivider()
}

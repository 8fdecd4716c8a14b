/*
 * Renders the list row for one phone file, filling the headline, supporting and leading slots from
 * PhoneFileInfo and handing every shared state holder to PhoneFileActions in the trailing slot.
 */
package jalrevia.remote.mouse.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File

@Composable
internal fun LazyItemScope.PhoneFilesItem(
    items: List<Any?>,
    index: Int,
    context: Context,
    phoneFolder: File,
    transferring: MutableState<Boolean>,
    transferName: MutableState<String>,
    transferProgress: MutableState<Float>,
    loadingPc: MutableState<Boolean>,
    downloadingFile: MutableState<String>,
    phoneFiles: MutableState<List<PhoneFileInfo>>
) {
    // The cast throws if the entry at index is not a PhoneFileInfo, so items must hold only phone
    // files here.
    val file = items[index] as PhoneFileInfo
    ListItem(
        headlineContent = { PhoneFileHeadline(file) },
        supportingContent = { PhoneFileSupporting(file) },
        leadingContent = { PhoneFileLeading(file) },
        trailingContent = {
            PhoneFileActions(
                context,
                file,
                phoneFolder,
                transferring,
                transferName,
                transferProgress,
                loadingPc,
                downloadingFile,
                phoneFiles
            )
        }
    )
    // A divider follows every row, the last one included.
    HorizontalDivider()
}

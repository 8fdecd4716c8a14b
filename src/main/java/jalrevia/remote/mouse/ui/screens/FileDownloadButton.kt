package jalrevia.remote.mouse.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Starts downloading the PC file to the phone. Disabled while another file
 * is downloading or while a transfer is running.
 */
@Composable
internal fun FileDownloadButton(
    file: PcFileInfo,
    downloadingFile: MutableState<String>,
    transferring: MutableState<Boolean>
) {
    // An empty downloadingFile means no download is running; while it holds a name, or a transfer
    // runs, this button stays disabled.
    IconButton(
        enabled = downloadingFile.value.isEmpty() && !transferring.value,
        onClick = { downloadPcFile(file, downloadingFile) }
    ) {
        Icon(Icons.Default.ArrowDownward, contentDescription = "Baixar no celular")
    }
}

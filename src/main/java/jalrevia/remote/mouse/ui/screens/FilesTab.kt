/*
 * Shows two lists, switched by a tab row: files in the PC's shared folder and files in the app's
 * own folder on the phone. All state lives in remembered MutableState objects handed to the row
 * composables. WsClient listeners registered in a DisposableEffect fill the PC list, the storage
 * line, the download result and the upload status. Downloads set downloadingFile before asking the
 * PC, and the listeners clear it. Uploads run on a worker thread that posts progress back to the
 * main looper. While either is under way, PhoneFileActions disables its buttons.
 */
package jalrevia.remote.mouse.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import jalrevia.remote.mouse.comm.WsClient
import java.io.File

// Bytes of a file sent in one upload chunk, before base64.
private const val UPLOAD_CHUNK_SIZE = 64 * 1024

/**
 * Files on the PC (listed and downloaded through WsClient) and in the app's own phone folder
 * (picked in, uploaded to the PC, deleted).
 */
@Composable
fun FilesTab() {
    val context = LocalContext.current
    // Uses the app's external files directory, or internal storage when that is unavailable.
    // Remember keeps one File across recompositions, and mkdirs makes the folder on first use.
    val phoneFolder = remember { File(context.getExternalFilesDir(null) ?: context.filesDir, "RemoteMouse").apply { mkdirs() } }
    // 0 selects PC files and 1 selects phone files.
    val selectedTab = remember { mutableStateOf(0) }

    val pcFiles = remember { mutableStateOf<List<PcFileInfo>>(emptyList()) }
    val storage = remember { mutableStateOf<PcStorageInfo?>(null) }
    // Starts true because the list is requested as soon as the tab opens.
    val loadingPc = remember { mutableStateOf(true) }
    val pcError = remember { mutableStateOf("") }
    // Name of the file being downloaded, empty when none.
    val downloadingFile = remember { mutableStateOf("") }
    // Read from disk once here, then read again after each download, pick, delete or refresh.
    val phoneFiles = remember { mutableStateOf(listPhoneFiles(phoneFolder)) }
    val transferring = remember { mutableStateOf(false) }
    val transferName = remember { mutableStateOf("") }
    val transferProgress = remember { mutableStateOf(0f) }
    val uploadStatus = remember { mutableStateOf("") }

    // The listeners go when the tab leaves, so a return to the tab adds no second set.
    DisposableEffect(Unit) {
        val events = WsClient.eventHandler
        // A reply that is not a map clears storage and yields no files. Files without a string
        // name are dropped, and non-numeric sizes become 0. Example: {"files": [{"name": "a.txt",
        // "size": 2048}]} gives one PcFileInfo("a.txt", "", 2048) and a storage of empty path and
        // zeros. Loading ends whatever arrives.
        val onList: (Any?) -> Unit = { data ->
            val d = data as? Map<*, *>
            pcFiles.value = (d?.get("files") as? List<*>).orEmpty().mapNotNull { entry ->
                val f = entry as? Map<*, *> ?: return@mapNotNull null
                PcFileInfo(f["name"] as? String ?: return@mapNotNull null,
                    f["extension"] as? String ?: "", (f["size"] as? Number)?.toLong() ?: 0L)
            }
            storage.value = d?.let {
                PcStorageInfo(it["folder_path"] as? String ?: "", (it["folder_size"] as? Number)?.toLong() ?: 0L,
                    (it["disk_total"] as? Number)?.toLong() ?: 0L, (it["disk_free"] as? Number)?.toLong() ?: 0L)
            }
            loadingPc.value = false
        }
        // Only the last path segment of the name is used, so the file always lands directly in the
        // phone folder. A file already there with that name is overwritten.
        val onDownload: (String, ByteArray) -> Unit = { name, bytes ->
            File(phoneFolder, File(name).name).writeBytes(bytes)
            downloadingFile.value = ""
            phoneFiles.value = listPhoneFiles(phoneFolder)
            Toast.makeText(context, "Saved $name", Toast.LENGTH_SHORT).show()
        }
        // Clearing the download name re-enables the actions and hides the progress bar.
        val onDownloadError: (String) -> Unit = { message ->
            downloadingFile.value = ""
            pcError.value = message
        }
        // Trim drops the spaces left by absent parts, so name "a.txt" and status "ok" with no
        // message give "a.txt: ok".
        val onUploadStatus: (Any?) -> Unit = { data ->
            val d = data as? Map<*, *>
            uploadStatus.value = "${d?.get("name") ?: ""}: ${d?.get("status") ?: ""} ${d?.get("message") ?: ""}".trim()
        }
        events.addOnFilesListReceivedListener(onList)
        events.addOnFileDownloadListener(onDownload)
        events.addOnFileDownloadErrorListener(onDownloadError)
        events.addOnUploadStatusReceivedListener(onUploadStatus)
        // The list is requested only after all four listeners are in place, so the reply is not
        // missed.
        WsClient.requestFilesList()
        // Removal needs the same lambda instances that were added, which is why each one is held
        // in a val.
        onDispose {
            events.removeOnFilesListReceivedListener(onList)
            events.removeOnFileDownloadListener(onDownload)
            events.removeOnFileDownloadErrorListener(onDownloadError)
            events.removeOnUploadStatusReceivedListener(onUploadStatus)
        }
    }

    // The URI is null when the picker is cancelled, and then nothing changes.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            copyIntoFolder(context, uri, phoneFolder)
            phoneFiles.value = listPhoneFiles(phoneFolder)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = selectedTab.value) {
            Tab(selected = selectedTab.value == 0, onClick = { selectedTab.value = 0 },
                text = ComposableSingletonsFilesTab.textPcFiles, icon = ComposableSingletonsFilesTab.iconComputer)
            Tab(selected = selectedTab.value == 1, onClick = { selectedTab.value = 1 },
                text = ComposableSingletonsFilesTab.textPhoneFiles, icon = ComposableSingletonsFilesTab.iconPhone)
        }
        if (selectedTab.value == 0) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Empty until the first listing arrives.
                Text(
                    storage.value?.let {
                        "${it.folderPath} • ${formatSize(it.folderSizeBytes)} • disk ${formatSize(it.diskFreeBytes)} free of ${formatSize(it.diskTotalBytes)}"
                    } ?: "",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f)
                )
                // Refresh shows the bar and clears an old error before asking again.
                IconButton(onClick = {
                    loadingPc.value = true
                    pcError.value = ""
                    WsClient.requestFilesList()
                }, content = ComposableSingletonsFilesTab.iconRefresh)
            }
            if (loadingPc.value || downloadingFile.value.isNotEmpty()) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            if (pcError.value.isNotEmpty()) {
                Text(pcError.value, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
            }
            val items = pcFiles.value
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by file name, so names must be unique in the list, as LazyColumn
                // rejects duplicate keys. PcFilesNoContentType gives every row the null content
                // type.
                items(
                    count = items.size,
                    key = PcFilesKey({ (it as PcFileInfo).name }, items),
                    contentType = PcFilesContentType(PcFilesNoContentType, items)
                ) { index -> PcFilesItem(items, index, downloadingFile, transferring) }
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(phoneFolder.absolutePath, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                IconButton(onClick = { pickFile.launch("*/*") }, content = ComposableSingletonsFilesTab.iconPickFile)
                IconButton(onClick = { openFolder(context, phoneFolder) }, content = ComposableSingletonsFilesTab.iconOpenFolder)
                IconButton(onClick = { phoneFiles.value = listPhoneFiles(phoneFolder) },
                    content = ComposableSingletonsFilesTab.iconRefreshPhoneFiles)
            }
            if (transferring.value) {
                Text("Uploading ${transferName.value}", modifier = Modifier.padding(horizontal = 16.dp))
                // Determinate bar fed by the fractions the worker thread posts, from 0 to 1.
                LinearProgressIndicator(progress = { transferProgress.value }, modifier = Modifier.fillMaxWidth().padding(16.dp))
            }
            if (uploadStatus.value.isNotEmpty()) {
                Text(uploadStatus.value, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 16.dp))
            }
            val items = phoneFiles.value
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(
                    count = items.size,
                    key = PhoneFilesKey({ (it as PhoneFileInfo).name }, items),
                    contentType = PhoneFilesContentType(PhoneFilesNoContentType, items)
                ) { index ->
                    PhoneFilesItem(items, index, context, phoneFolder, transferring, transferName,
                        transferProgress, loadingPc, downloadingFile, phoneFiles)
                }
            }
        }
    }
}

/** Asks the PC for one file; the reply reaches FilesTab's download listeners. */
internal fun downloadPcFile(file: PcFileInfo, downloadingFile: MutableState<String>) {
    // Set before the request, so the bar shows and the phone actions lock at once. The download
    // listeners reset it.
    downloadingFile.value = file.name
    WsClient.downloadFile(file.name)
}

@Composable
internal fun PcFileHeadline(file: PcFileInfo) = Text(file.name)

@Composable
internal fun PcFileSupporting(file: PcFileInfo) =
    Text(listOf(file.extension, formatSize(file.size)).filter { it.isNotEmpty() }.joinToString(" • "))

@Composable
internal fun PcFileLeading(file: PcFileInfo) =
    Icon(Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null)

@Composable
internal fun PhoneFileHeadline(file: PhoneFileInfo) = Text(file.name)

@Composable
internal fun PhoneFileSupporting(file: PhoneFileInfo) = Text(formatSize(file.size))

@Composable
internal fun PhoneFileLeading(file: PhoneFileInfo) =
    Icon(Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null)

/**
 * Upload to the PC and delete. An upload sends upload_start, the file in base64 chunks and
 * upload_complete from a worker thread, then lists the PC folder again.
 */
@Composable
internal fun PhoneFileActions(
    context: Context,
    file: PhoneFileInfo,
    phoneFolder: File,
    transferring: MutableState<Boolean>,
    transferName: MutableState<String>,
    transferProgress: MutableState<Float>,
    loadingPc: MutableState<Boolean>,
    downloadingFile: MutableState<String>,
    phoneFiles: MutableState<List<PhoneFileInfo>>
) {
    // Both buttons need no upload running and no download pending.
    val idle = !transferring.value && downloadingFile.value.isEmpty()
    Row {
        IconButton(enabled = idle, onClick = {
            transferring.value = true
            transferName.value = file.name
            transferProgress.value = 0f
            val main = Handler(Looper.getMainLooper())
            Thread {
                // Runs off the main thread, and the whole file is read into memory at once.
                val bytes = file.file.readBytes()
                // An empty file still goes as one empty chunk.
                val total = maxOf(1, (bytes.size + UPLOAD_CHUNK_SIZE - 1) / UPLOAD_CHUNK_SIZE)
                WsClient.sendUploadStart(file.name, bytes.size.toLong(), total)
                for (i in 0 until total) {
                    // Chunk i spans from i*65536 up to the next boundary or the end of the file.
                    // Example: 150000 bytes make (150000 + 65535) / 65536 = 3 chunks, of 65536,
                    // 65536 and 18928 bytes.
                    val chunk = bytes.copyOfRange(i * UPLOAD_CHUNK_SIZE, minOf(bytes.size, (i + 1) * UPLOAD_CHUNK_SIZE))
                    // The size sent is the raw chunk length before encoding. NO_WRAP keeps the
                    // base64 text on one line.
                    WsClient.sendUploadChunk(file.name, i, chunk.size, Base64.encodeToString(chunk, Base64.NO_WRAP))
                    // Compose state is set on the main thread. With 3 chunks, progress goes 1/3,
                    // 2/3, 1.
                    main.post { transferProgress.value = (i + 1f) / total }
                }
                WsClient.sendUploadComplete(file.name)
                // Posted after every progress update, so it runs last on the main looper. The PC
                // folder is listed again so the new file shows.
                main.post {
                    transferring.value = false
                    loadingPc.value = true
                    WsClient.requestFilesList()
                }
            }.start()
        }, content = ComposableSingletonsFilesTab.iconUploadToPc)
        // The list is rebuilt from disk, so the row disappears once the file is gone.
        IconButton(enabled = idle, onClick = {
            file.file.delete()
            phoneFiles.value = listPhoneFiles(phoneFolder)
            Toast.makeText(context, "Deleted ${file.name}", Toast.LENGTH_SHORT).show()
        }, content = ComposableSingletonsFilesTab.iconDelete)
    }
}

/**
 * Keeps only regular files, sorted by name. A folder that cannot be listed gives an empty list.
 */
private fun listPhoneFiles(folder: File): List<PhoneFileInfo> =
    folder.listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }
        .map { PhoneFileInfo(it.name, it, it.length()) }

/** Copies a picked document into the folder under its display name. */
private fun copyIntoFolder(context: Context, uri: Uri, folder: File) {
    // Prefers the provider's display name, then the URI's last path segment, then "file". Use
    // closes the cursor.
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment ?: "file"
    // A null stream writes nothing. As with downloads, only the last segment of the name is used,
    // and an existing file is overwritten.
    context.contentResolver.openInputStream(uri)?.use { input ->
        File(folder, File(name).name).outputStream().use { input.copyTo(it) }
    }
}

private fun openFolder(context: Context, folder: File) {
    try {
        // Asks for any app that views the resource/folder type. If none can be started, including
        // when none is installed, a toast is shown.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(folder), "resource/folder"))
    } catch (e: Exception) {
        Toast.makeText(context, "No app can open the folder", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Uses binary units with one decimal in the default locale: 1023 gives "1023 B", 1536 gives "1.5
 * KB" and 3 * 2^20 gives "3.0 MB".
 */
private fun formatSize(bytes: Long): String = when {
    bytes >= 1L shl 30 -> "%.1f GB".format(bytes / (1L shl 30).toDouble())
    bytes >= 1L shl 20 -> "%.1f MB".format(bytes / (1L shl 20).toDouble())
    bytes >= 1L shl 10 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}

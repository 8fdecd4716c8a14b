package jalrevia.remote.mouse.ui.screens

// Content type of each PC file row in FilesTab's list
internal class PcFilesContentType(private val contentType: (Any?) -> Any?, private val data: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Content type of the item at index; index must lie within data.
        return contentType(data[index])
    }
}

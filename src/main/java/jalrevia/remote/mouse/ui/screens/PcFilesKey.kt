package jalrevia.remote.mouse.ui.screens

// Key of each PC file row in FilesTab's list
internal class PcFilesKey(private val key: (Any?) -> Any, private val data: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Key of the item at index; index must lie within data.
        return key(data[index])
    }
}

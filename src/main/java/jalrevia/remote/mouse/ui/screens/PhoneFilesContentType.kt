package jalrevia.remote.mouse.ui.screens

// Synthetic class
internal class PhoneFilesContentType(private val `$contentType`: Function1<Any?,Any?>, private val `$data`: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        var position = index
        val items = `$data`
        // Content type of the item at index; index must lie within data.
        return `$contentType`.invoke(items.get(position))
    }
}

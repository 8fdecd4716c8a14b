package jalrevia.remote.mouse.ui.screens

// Synthetic class
internal class PhoneFilesKey(private val `$key`: Function1<Any?,Any>, private val `$data`: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        var position = index
        val items = `$data`
        // Key of the item at index; index must lie within data.
        return `$key`.invoke(items.get(position))
    }
}

package jalrevia.remote.mouse.ui.screens

// Default content type of the phone file rows, always null
internal object PhoneFilesNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

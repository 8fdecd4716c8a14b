package jalrevia.remote.mouse.ui.screens

// Default content type of the PC file rows, always null
internal object PcFilesNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

package jalrevia.remote.mouse.ui.screens

// Synthetic class: default content type, always null
internal object PcFilesNoKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

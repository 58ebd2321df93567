package com.nordarex.tsdk.crypto

class LayoutPanel(scope: DetailsScope) : BaseHolder<LayoutHolder>(
    scope, PanelDefaults.layoutPanelTag(), LayoutHolder()
) {

    /**
     * Builds a new DefaultDetailsSource; sliceArray throws if rawBytes holds fewer than four
     * bytes.
     */
    override fun createSource(): DetailsSource {
        val source: DetailsSource = DefaultDetailsSource()
        // Only the first four bytes are used as the prefix.
        source.params().setPrefix(source.rawBytes().sliceArray(0..3))
        return source
    }
}

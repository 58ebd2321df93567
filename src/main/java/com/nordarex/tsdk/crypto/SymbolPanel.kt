/*
 * Either a source or a scope reaches BaseHolder with the symbol tag and a new ItemSource.
 */
package com.nordarex.tsdk.crypto

class SymbolPanel : BaseHolder<ItemSource> {

    constructor(source: DetailsSource) : super(
        source, PanelDefaults.symbolPanelTag(), ItemSource()
    )

    constructor(scope: DetailsScope) : super(
        scope, PanelDefaults.symbolPanelTag(), ItemSource()
    )
}

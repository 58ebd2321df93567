/*
 * Pairs a new PinPadTypeResolver with the base-panel tag in BaseHolder, built from either a source
 * or a scope.
 */
package com.nordarex.tsdk.crypto

class BasePanel : BaseHolder<PinPadTypeResolver> {

    constructor(source: DetailsSource) : super(
        source,
        PanelDefaults.basePanelTag(),
        PinPadTypeResolver()
    )

    constructor(
        scope: DetailsScope,
    ) : super(
        scope,
        PanelDefaults.basePanelTag(),
        PinPadTypeResolver(),
    )
}

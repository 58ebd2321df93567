/*
 * Hands BaseHolder a source, the card-scheme tag and a new SchemeRegistry.
 */
package com.nordarex.tsdk.crypto

class CardSchemePanel(source: DetailsSource) : BaseHolder<SchemeRegistry>(
    source,
    PanelDefaults.cardSchemePanelTag(),
    SchemeRegistry()
)

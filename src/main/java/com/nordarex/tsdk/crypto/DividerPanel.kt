/*
 * Hands BaseHolder a scope, the divider tag and a new ThemeSettings.
 */
package com.nordarex.tsdk.crypto

class DividerPanel(scope: DetailsScope) : BaseHolder<ThemeSettings>(
    scope,
    PanelDefaults.dividerPanelTag(),
    ThemeSettings()
)

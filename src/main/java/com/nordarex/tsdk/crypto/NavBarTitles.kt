package com.nordarex.tsdk.crypto

/** Keys of the hidden navigation bar title table; plain values. */
enum class NavBarTitles {
    GET_NAV_BAR_TITLE_STRING;

    companion object {
        @JvmField val getNavBarTitleString = GET_NAV_BAR_TITLE_STRING
    }
}

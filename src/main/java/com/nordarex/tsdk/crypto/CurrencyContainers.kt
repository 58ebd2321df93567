package com.nordarex.tsdk.crypto

/**
 * The containers [Iso4217Currency]'s lists are built from, by selector pair or by name. They sit in the hidden
 * container table, so each one throws.
 */
internal object CurrencyContainers {
    @JvmStatic
    fun createContainer(args: Array<Any?>, selector: Int, pairedSelector: Int, time: Int): Any = hidden()

    fun dragTailContainer(): ScrollContainer = hidden()
    fun extendedContainer(): ScrollContainer = hidden()
    fun focusTailContainer(): ScrollContainer = hidden()
    fun sharedContainer(): ScrollContainer = hidden()
    fun slotA(): ScrollContainer = hidden()
    fun slotB(): ScrollContainer = hidden()
    fun slotC(): ScrollContainer = hidden()
    fun slotD(): ScrollContainer = hidden()
    fun slotE(): ScrollContainer = hidden()
    fun slotF(): ScrollContainer = hidden()
    fun slotG(): ScrollContainer = hidden()
    fun slotI(): ScrollContainer = hidden()
    fun slotK(): ScrollContainer = hidden()
    fun slotM(): ScrollContainer = hidden()
    fun slotN(): ScrollContainer = hidden()
    fun slotO(): ScrollContainer = hidden()
    fun slotP(): ScrollContainer = hidden()
    fun slotR(): ScrollContainer = hidden()
    fun slotS(): ScrollContainer = hidden()
    fun slotT(): ScrollContainer = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden container table")
}

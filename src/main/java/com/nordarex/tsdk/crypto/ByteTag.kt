package com.nordarex.tsdk.crypto

class ByteTag(private val bytes: ByteArray) : TagBase()
{
    fun toByteArray(): ByteArray =
        dispatchBytes(arrayOf<Any?>(this), 824349450, -824349450, System.identityHashCode(this)) as ByteArray

    companion object
    {
        private var slotA: Int = 1
        private var slotB: Int = 0

        @JvmStatic
        fun dispatchBytes(args: Array<Any?>, keyLow: Int, keyHigh: Int, identity: Int): Any?
        {
            val holder = args[0] as ByteTag
            val start = slotA
            val mixed = start xor 0x6b
            val doubled = ((start and 0x6b) or mixed) shl 1
            val negated = -mixed
            val sum = (doubled xor negated) + ((doubled and negated) shl 1)
            val counter = sum % 128
            slotB = counter
            val bytes = holder.bytes
            val shifted = ((counter xor 0x1d) or (counter and 0x1d)) shl 1
            val flipped = -((counter.inv() and 0x1d) or (counter and 0x1d.inv()))
            val total = (shifted and flipped) + (flipped or shifted)
            slotA = total % 128
            return bytes
        }
    }
}

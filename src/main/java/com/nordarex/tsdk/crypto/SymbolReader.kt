/*
 * Reads an integer from Settings.Global for each requested name and wraps each one in an Entry.
 * The public readSymbols goes through the companion dispatch, which ignores its key arguments and
 * always calls the private readSymbols. Entry.getValue likewise returns the stored count through
 * its own dispatch. Settings that are missing default to 0. The parity of the last counter update
 * decides whether the list is returned or a NullPointerException is thrown.
 */
package com.nordarex.tsdk.crypto

import android.content.ContentResolver
import android.provider.Settings

class SymbolReader(private val resolver: ContentResolver)
{

    @Suppress("UNCHECKED_CAST")
    fun readSymbols(names: List<String>): List<Entry> =
        com.nordarex.tsdk.crypto.SymbolReader.dispatch(
            arrayOf<Any?>(this, names),
            724447757,
            -724447757,
            System.identityHashCode(this)
        ) as List<com.nordarex.tsdk.crypto.SymbolReader.Entry>

    /**
     * The count is fixed when the Entry is built, so it does not follow later changes to the
     * setting.
     */
    class Entry(private val name: String, private val count: Int)
    {
        fun getValue(): Int =
            com.nordarex.tsdk.crypto.SymbolReader.Entry.dispatch(
                arrayOf<Any?>(this),
                798976567,
                -798976567,
                System.identityHashCode(this)
            ) as Int
        companion object
        {
            private var counterA = 0
            private var counterB = 1
            @JvmStatic
            fun dispatch(
                args: Array<Any?>,
                a: Int,
                b: Int,
                c: Int
            ): Any? {
                // The key arguments are never read; each call returns the count.
                val thiz = args[0] as com.nordarex.tsdk.crypto.SymbolReader.Entry
                val start = counterB
                counterA = (start + 19) % 128
                val result = thiz.count
                counterA = (start + 99) % 128
                return result
            }
        }
    }

    companion object
    {
        private var counterA = 1
        private var counterB = 0
        @JvmStatic
        fun dispatch(
            args: Array<Any?>,
            a: Int,
            b: Int,
            c: Int
        ): Any? =
            com.nordarex.tsdk.crypto.SymbolReader.Companion.readSymbols(args)
        private fun readSymbols(
            args: Array<Any?>
        ): Any? {
            val thiz = args[0] as com.nordarex.tsdk.crypto.SymbolReader
            @Suppress("UNCHECKED_CAST")
            val names = args[1] as List<String>
            counterA = (counterB + 17) % 128
            // The result follows the input order, a repeated name gives a repeated entry, and an
            // empty list maps to an empty result.
            val result = names.map { name ->
                val entry = com.nordarex.tsdk.crypto.SymbolReader.Entry(
                    name,
                    Settings.Global.getInt(thiz.resolver, name, 0)
                )
                counterB = (counterA + 11) % 128
                entry
            }
            val step = counterB + 51
            counterA = step % 128
            // With counterB odd after the loop, step is even and the method throws instead of
            // returning.
            if (step % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
    }
}

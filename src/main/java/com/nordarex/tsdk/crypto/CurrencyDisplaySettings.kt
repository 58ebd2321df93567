/*
 * Holds currency display options as a Serializable value and exposes its fields through one
 * companion function, args, which treats os[0] as the settings and picks a field by a value
 * computed from three integer keys. Each private reader repeats the same cast and returns the
 * field boxed as Any?, so a caller must know which type to cast the result back to.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable
import java.util.Currency

/**
 * Every property is a read-only val, so an instance keeps its values after construction, though
 * profiles refers to whatever map the caller supplied.
 */
class CurrencyDisplaySettings(
    val style: ViewStyle,
    val profiles: Map<Currency, DeviceProfile>,
    val showSymbol: Boolean,
    val groupSize: Int,
    val maxDigits: Int,
    val minDigits: Int,
    val padding: Int,
    val scale: Float,
    val useGrouping: Boolean,
    val isEnabled: Boolean,
    val includeFontPadding: Boolean
) : Serializable {
    companion object {
        /**
         * Reads the field selected by the given keys from the settings in os[0].
         */
        @JvmStatic
        fun args(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val i3 = i.inv()
            val i4 = (i or i1.inv()).inv()
            // Values 1 through 10 each select one field; any other value, including 0 or a
            // negative one, falls through to readPadding, so a bad key returns padding instead of
            // failing.
            return when (i * -520 + i1 * 522 + (i3 or i1 or i2).inv() * 521 + i4 * -1042 + (i4 or (i1 or (i2.inv() or i3)).inv()) * 521) {
                1 -> readUseGrouping(os)
                2 -> readIsEnabled(os)
                3 -> readStyle(os)
                4 -> readProfiles(os)
                5 -> readScale(os)
                6 -> readMinDigits(os)
                7 -> readShowSymbol(os)
                // groupSize is read inline here rather than through a reader, but the result is
                // the same boxed Int.
                8 -> {
                    val settings = os[0] as CurrencyDisplaySettings
                    settings.groupSize
                }
                9 -> readIncludeFontPadding(os)
                10 -> readMaxDigits(os)
                else -> readPadding(os)
            }
        }

        /**
         * Each reader throws ClassCastException when os[0] is another type or null, and
         * ArrayIndexOutOfBoundsException when os is empty.
         */
        private fun readStyle(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.style
            return t
        }

        private fun readProfiles(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.profiles
            return t
        }

        private fun readShowSymbol(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.showSymbol
            return t
        }

        private fun readIsEnabled(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.isEnabled
            return t
        }

        private fun readUseGrouping(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.useGrouping
            return t
        }

        /**
         * scale comes back as a boxed Float, not a Double.
         */
        private fun readScale(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.scale
            return t
        }

        private fun readMinDigits(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.minDigits
            return t
        }

        private fun readMaxDigits(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.maxDigits
            return t
        }

        private fun readPadding(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.padding
            return t
        }

        private fun readIncludeFontPadding(os: Array<Any?>): Any? {
            val settings = os[0] as CurrencyDisplaySettings
            val t = settings.includeFontPadding
            return t
        }

    }
}

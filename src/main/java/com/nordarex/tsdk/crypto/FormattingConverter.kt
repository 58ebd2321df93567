/*
 * Turns CurrencyCustomFormatting values into DeviceProfile values, either singly or for a whole
 * map keyed by Currency, through one entry point, call, that chooses a branch from a value
 * computed over three integer keys. The map branch re-enters call for each entry with the same key
 * pair that convertOne uses and casts each result to DeviceProfile.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.CurrencyCustomFormatting
import java.util.Currency

object FormattingConverter {

    /**
     * Converts either a whole currency map or a single formatting, depending on the given keys.
     */
    @JvmStatic
    fun call(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val i3 = i.inv()
        val i4 = i1.inv()
        return if (i * -317 + i1 * 319 + ((i1 or (i2.inv() or i)).inv() or (i3 or i4 or i2).inv()) * -318 +
            ((i or i2).inv() or (i4 or i).inv()) * -318 + ((i3 or i2).inv() or i4) * 318 != 1
        ) {
            @Suppress("UNCHECKED_CAST")
            val map = os[0] as Map<Currency, CurrencyCustomFormatting>
            // mapValues keeps every Currency key and builds a new map, so an empty input yields an
            // empty map.
            map.mapValues { entry ->
                call(
                    arrayOf<Any?>(entry.value), -1982547726, 1982547727, System.currentTimeMillis().toInt()
                ) as DeviceProfile
            }
        } else {
            toDeviceProfile(os)
        }
    }

    /**
     * Converts a single CurrencyCustomFormatting to a DeviceProfile.
     */
    private fun toDeviceProfile(os: Array<Any?>): Any? {
        val formatting = os[0] as CurrencyCustomFormatting
        // The five fields are passed positionally, so their order must match the DeviceProfile
        // constructor parameters.
        return DeviceProfile(
            formatting.displaySymbol,
            formatting.designatorAfterValue,
            formatting.displayExponent,
            formatting.amountGroupSeparator,
            formatting.decimalSeparator
        )
    }

    private fun convertOne(formatting: CurrencyCustomFormatting): DeviceProfile = call(
        arrayOf<Any?>(formatting), -1982547726, 1982547727, System.currentTimeMillis().toInt()
    ) as DeviceProfile

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun convertAll(
        formattings: Map<Currency, CurrencyCustomFormatting>
    ): Map<Currency, DeviceProfile> = call(
        arrayOf<Any?>(formattings), -155455749, 155455749, System.currentTimeMillis().toInt()
    ) as Map<Currency, DeviceProfile>
}

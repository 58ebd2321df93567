package com.nordarex.tsdk.api.models

import com.nordarex.tsdk.core.NumericCodeHandler

/**
 * The numericCode is stored as given, with no range check on this class.
 */
class Iso4217Currency(val numericCode: Int) {

    init {
        // Hands the numeric code to the SDK's internal handler on construction
        NumericCodeHandler.handle(arrayOf<Any>(numericCode), -1617253951, 1617253951, numericCode)
    }
}

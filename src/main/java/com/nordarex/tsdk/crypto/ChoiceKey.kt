package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class ChoiceKey {
    First, Second, Third, Fourth, Fifth, Sixth, Seventh, Eighth, Ninth, Tenth, Eleventh, Twelfth, Thirteenth, Fourteenth, Fifteenth
}

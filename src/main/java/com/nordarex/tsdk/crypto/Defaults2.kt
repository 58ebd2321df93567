package com.nordarex.tsdk.crypto

/**
 * CVM codes (EMV Book 3, bits 6-1 of the first byte of a CVM rule); [ISSUER_SPECIFIC] stands for the
 * issuer range 0x30-0x3E and [RESERVED] for the codes the SDK does not know.
 */
enum class Defaults2(val byteValue: Byte) {
    FAIL_CVM(0x00),
    PLAINTEXT_PIN(0x01),
    ONLINE_PIN(0x02),
    PLAINTEXT_PIN_AND_SIGNATURE(0x03),
    ENCIPHERED_PIN(0x04),
    ENCIPHERED_PIN_AND_SIGNATURE(0x05),
    SIGNATURE(0x1E),
    NO_CVM(0x1F),
    ISSUER_SPECIFIC(0x30),
    RESERVED(-1);

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): Defaults2 {
            val value = code.toInt() and 0x3f
            if (value in 0x30..0x3e) return ISSUER_SPECIFIC
            return entries.firstOrNull { it != RESERVED && it.byteValue.toInt() == value } ?: RESERVED
        }
    }
}

package com.nordarex.tsdk.crypto

/**
 * CVM condition codes (EMV Book 3, the second byte of a CVM rule), with [RESERVED] for the codes the
 * SDK does not know, and the two settings the PIN pad controller takes ([DEFAULT], [X]), which carry no code.
 */
enum class ByteEnum(private val code: Int) {
    ALWAYS(0x00),
    UNATTENDED_CASH(0x01),
    NOT_CASH_OR_CASHBACK(0x02),
    TERMINAL_SUPPORTS_CVM(0x03),
    MANUAL_CASH(0x04),
    CASHBACK(0x05),
    UNDER_X(0x06),
    OVER_X(0x07),
    UNDER_Y(0x08),
    OVER_Y(0x09),
    RESERVED(-1),
    DEFAULT(-1),
    X(-1);

    fun code(): Int = code

    companion object {
        @JvmStatic
        fun fromCode(code: Byte): ByteEnum {
            val value = code.toInt() and 0xff
            return entries.firstOrNull { it.code == value } ?: RESERVED
        }
    }
}

/*
 * Reads a two-byte rule in which the first byte selects a method through bits taken by
 * ByteBits.extract and the second byte selects a condition. The rule is then checked against a
 * TagData set of tag values. hasConditionData reports whether the tags a condition reads are
 * present, isConditionSatisfied evaluates the condition, and isMethodSupported tests the method
 * against the parsed terminal capabilities.
 */
package com.nordarex.tsdk.crypto

/**
 * The source array must hold at least two bytes, since indexes 0 and 1 are read during
 * construction. bytes is the same array object, but the derived fields are fixed once the
 * constructor has run.
 */
class DetailsParams(source: ByteArray) {
    val bytes: ByteArray = source
    val firstByte: Byte = source[0]

    // The first byte carries the method and algorithm bits, the second byte the condition code.
    val defaults: Defaults2 = Defaults2.fromCode(ByteBits.extract(firstByte, 5, 6))
    val algorithm: Algorithm2 = Algorithm2.fromCode(ByteBits.extract(source[0], 6, 1))
    val byteEnum: ByteEnum = ByteEnum.fromCode(source[1])

    /**
     * Transaction type, terminal type and the authorised amount are read before the branch. So
     * every condition, ALWAYS included, needs the amount tag present, or the non-null assertion
     * throws.
     */
    fun isConditionSatisfied(data: TagData, amountX: Long, amountY: Long): Boolean {
        val transactionType = (DataParser.parse(TransactionTypeSource(data)) as TransactionTypeData).transactionType()
        val terminalType = (DataParser.parse(TerminalTypeSource(data)) as TerminalTypeData).terminalType()
        val amount = ByteConversions.toLong(data.find(Tags.amountAuthorised)!!.value)
        val applicationCurrency = data.find(Tags.applicationCurrencyCode)?.value
        val transactionCurrency = data.find(Tags.transactionCurrencyCode)?.value
        // Amount limits only apply when both currency codes are present and equal
        val sameCurrency = applicationCurrency != null && transactionCurrency != null &&
            applicationCurrency.contentEquals(transactionCurrency)

        return when (byteEnum) {
            ByteEnum.ALWAYS -> true
            ByteEnum.UNATTENDED_CASH ->
                terminalType.attendance() == Attendance.UNATTENDED && transactionType == TransactionType.CASH
            ByteEnum.MANUAL_CASH -> transactionType == TransactionType.MANUAL_CASH
            // True only when none of the three cash-like cases holds; for example, an attended
            // terminal with CASH passes.
            ByteEnum.NOT_CASH_OR_CASHBACK ->
                !(terminalType.attendance() == Attendance.UNATTENDED && transactionType == TransactionType.CASH) &&
                    transactionType != TransactionType.MANUAL_CASH &&
                    transactionType != TransactionType.CASHBACK
            ByteEnum.TERMINAL_SUPPORTS_CVM -> isMethodSupported(data)
            ByteEnum.CASHBACK -> transactionType == TransactionType.CASHBACK
            // Comparisons are strict. With amount 1000 and amountX 1000, both UNDER_X and OVER_X
            // are false. Mismatched or missing currencies make all four false.
            ByteEnum.UNDER_X -> sameCurrency && amount < amountX
            ByteEnum.OVER_X -> sameCurrency && amount > amountX
            ByteEnum.UNDER_Y -> sameCurrency && amount < amountY
            ByteEnum.OVER_Y -> sameCurrency && amount > amountY
            else -> throw InvalidArgument(27, byteEnum.code().toString())
        }
    }

    /**
     * Only key presence is checked here, not the tag values. The amount conditions need both
     * currency codes as well as the amount.
     */
    fun hasConditionData(data: TagData): Boolean {
        return when (byteEnum) {
            ByteEnum.ALWAYS -> true
            ByteEnum.UNATTENDED_CASH -> data.contains(Tags.terminalType.key)
            ByteEnum.MANUAL_CASH -> data.containsAll(
                listOf(
                    Tags.terminalType.key,
                    Tags.additionalTerminalCapabilities.key,
                    Tags.transactionType.key
                )
            )
            ByteEnum.NOT_CASH_OR_CASHBACK -> data.containsAll(
                listOf(
                    Tags.terminalType.key,
                    Tags.transactionType.key,
                    Tags.additionalTerminalCapabilities.key
                )
            )
            // No tag keys are required here, even though isMethodSupported parses capabilities
            // from the data.
            ByteEnum.TERMINAL_SUPPORTS_CVM -> true
            ByteEnum.CASHBACK -> data.contains(Tags.transactionType.key)
            ByteEnum.UNDER_X, ByteEnum.OVER_X, ByteEnum.UNDER_Y, ByteEnum.OVER_Y -> data.containsAll(
                listOf(
                    Tags.applicationCurrencyCode.key,
                    Tags.transactionCurrencyCode.key,
                    Tags.amountAuthorised.key
                )
            )
            else -> throw InvalidArgument(27, byteEnum.code().toString())
        }
    }

    /**
     * Capabilities are parsed once, and the combined methods need both PIN and signature support.
     * FAIL_CVM is always supported, and any method without a branch is unsupported.
     */
    fun isMethodSupported(data: TagData): Boolean {
        val capabilitiesSource = CapabilitiesSource(data)
        val capabilities = DataParser.parse(capabilitiesSource) as TerminalCapabilities

        return when (defaults) {
            Defaults2.PLAINTEXT_PIN -> capabilities.supportsPlaintextPin()
            Defaults2.ONLINE_PIN -> capabilities.supportsOnlinePin()
            Defaults2.PLAINTEXT_PIN_AND_SIGNATURE -> capabilities.supportsPlaintextPin() &&
                (DataParser.parse(capabilitiesSource) as TerminalCapabilities).supportsSignature()
            Defaults2.ENCIPHERED_PIN -> capabilities.supportsEncipheredPin()
            Defaults2.ENCIPHERED_PIN_AND_SIGNATURE -> capabilities.supportsEncipheredPin() &&
                (DataParser.parse(capabilitiesSource) as TerminalCapabilities).supportsSignature()
            Defaults2.SIGNATURE -> capabilities.supportsSignature()
            Defaults2.NO_CVM -> capabilities.supportsNoCvm()
            // ISSUER_SPECIFIC is judged by signature support alone.
            Defaults2.ISSUER_SPECIFIC -> capabilities.supportsSignature()
            Defaults2.FAIL_CVM -> true
            else -> false
        }
    }

    /**
     * ISSUER_SPECIFIC counts as unknown here although isMethodSupported gives it a result.
     */
    fun isMethodKnown(): Boolean {
        return !listOf(Defaults2.RESERVED, Defaults2.ISSUER_SPECIFIC).contains(defaults)
    }

    fun isConditionKnown(): Boolean {
        return byteEnum != ByteEnum.RESERVED
    }

    companion object
}

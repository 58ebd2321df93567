package com.nordarex.tsdk.api.models

import com.nordarex.tsdk.crypto.InputValidator
import java.util.UUID

/**
 * Parameters for initiating or performing a transaction.
 *
 * @property amount The transaction amount.
 * @property amountOther Optional other amount.
 * @property currency The currency used for the transaction.
 * @property details Optional description of the transaction.
 * @property type The transaction type.
 * @property rrn Retrieval Reference Number.
 * @property applicationFilteringSelectors Optional list of selectors used to filter applications.
 * @property metadata Optional metadata bytes.
 * @property gatewayId Optional gateway identifier.
 */
class TransactionParameters @JvmOverloads constructor(
    val amount: Long,
    val amountOther: Long?,
    val currency: Iso4217Currency,
    val details: String? = null,
    val type: TransactionType,
    val rrn: String,
    val applicationFilteringSelectors: List<String> = emptyList(),
    val metadata: ByteArray = byteArrayOf(),
    val gatewayId: UUID? = null
) {
    init {
        InputValidator.validateCode(rrn)
        InputValidator.validatePayloadSize(metadata)
    }

    override fun toString(): String = ""

    // details is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TransactionParameters

        if (amount != other.amount) return false
        if (amountOther != other.amountOther) return false
        if (currency != other.currency) return false
        if (type != other.type) return false
        if (rrn != other.rrn) return false
        if (applicationFilteringSelectors != other.applicationFilteringSelectors) return false
        // ByteArray equality is by reference, so contents are compared; separate arrays with the
        // same bytes count as equal.
        if (!metadata.contentEquals(other.metadata)) return false
        if (gatewayId != other.gatewayId) return false

        return true
    }

    /**
     * Hashes exactly the fields equals compares; changing either side alone breaks HashMap and
     * HashSet lookups.
     */
    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + (amountOther?.hashCode() ?: 0)
        result = 31 * result + currency.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + rrn.hashCode()
        result = 31 * result + applicationFilteringSelectors.hashCode()
        // contentHashCode keeps this consistent with contentEquals above.
        result = 31 * result + metadata.contentHashCode()
        result = 31 * result + (gatewayId?.hashCode() ?: 0)
        return result
    }
}

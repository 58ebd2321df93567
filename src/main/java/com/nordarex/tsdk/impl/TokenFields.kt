package com.nordarex.tsdk.impl

/**
 * The fields an [EncodedPayload] reads from its token: the token id, its workflow ids and its values.
 */
class TokenFields(
    private val id: String?,
    private val workflowIds: List<String>,
    private val values: List<String>
) {
    companion object {
        /** Reads one field of the TokenFields in args[0]: 606900068 the id, 1525740157 the workflow ids, -1154107552 the values. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, salt: Int): Any? {
            val fields = args[0] as TokenFields
            return when (key) {
                606900068 -> fields.id
                1525740157 -> fields.workflowIds
                -1154107552 -> fields.values
                else -> throw UnsupportedOperationException()
            }
        }
    }
}

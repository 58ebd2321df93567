package com.nordarex.tsdk.crypto

/**
 * A helper class for holding a payload.
 */
class ModelHolder2(private val model: ModelRecord) : PayloadHolder(BaseTag.MODEL_HOLDER) {
    /**
     * Returns the model given at construction; it is never replaced.
     */
    fun getModel(): ModelRecord {
        return model
    }
}

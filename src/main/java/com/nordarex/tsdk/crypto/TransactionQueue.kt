package com.nordarex.tsdk.crypto

interface TransactionQueue {
    fun take(size: Long?): List<Transaction>
    fun size(): Int
    fun addAll(transactions: List<Transaction>)
    fun add(transaction: Transaction)
}

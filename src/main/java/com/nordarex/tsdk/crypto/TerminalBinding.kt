package com.nordarex.tsdk.crypto

/**
 * The binding to the terminal backend that transactions start on, are cancelled and released
 * through, and that NFC read results are handed to.
 */
internal interface TerminalBinding {
    fun start(request: TransactionRequest, hub: CallbackHub)
    fun cancel()
    fun release()
    fun handleReadResult(result: ReadResult)

    companion object {
        @Volatile
        private var bound: TerminalBinding? = null

        fun bind(binding: TerminalBinding?) {
            bound = binding
        }

        // The backend is set up behind the hidden class table; without it there is no binding.
        val instance: TerminalBinding
            get() = bound ?: throw UnsupportedOperationException()
    }
}

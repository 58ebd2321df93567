package com.nordarex.tsdk.crypto

internal object HookFactory : (Any) -> Any? {
    override fun invoke(scheme: Any): Any? = createHandle(scheme as CardScheme)

    fun createHandle(scheme: CardScheme): DecoderHandle {
        return DecoderHandle(ReflectiveHookAction(scheme))
    }
}

package com.nordarex.tsdk.crypto

public class StackTraceAdapter(context: HolderContext) : BaseHolder<PinKeyView>(context,
        Registry.stackTraceEntry(), PinKeyView())

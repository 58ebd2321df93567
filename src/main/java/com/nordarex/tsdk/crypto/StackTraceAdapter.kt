package com.nordarex.tsdk.crypto

public class StackTraceAdapter(context: Binder) : BaseHolder<PinKeyView>(context,
        Registry.stackTraceEntry(), PinKeyView())

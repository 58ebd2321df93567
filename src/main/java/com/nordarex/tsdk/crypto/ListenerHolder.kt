package com.nordarex.tsdk.crypto

class ListenerHolder(val callback: (Target) -> Unit) : ResultBase()

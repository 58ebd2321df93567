package com.nordarex.tsdk.crypto

object Defaults : Mode()

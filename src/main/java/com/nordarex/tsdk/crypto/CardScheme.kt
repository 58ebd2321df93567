package com.nordarex.tsdk.crypto

internal sealed class CardScheme(val value: String) {
}

package com.nordarex.tsdk.crypto

sealed class AbstractKeyHolder {
}

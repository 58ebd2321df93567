package com.nordarex.tsdk.crypto

sealed class Target

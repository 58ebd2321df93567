package com.nordarex.tsdk.crypto

class CallParams

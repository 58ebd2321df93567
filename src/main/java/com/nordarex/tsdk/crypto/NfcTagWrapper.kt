package com.nordarex.tsdk.crypto

import android.nfc.Tag

/** A read that found [tag]. */
class NfcTagWrapper(val tag: Tag) : ReadResult

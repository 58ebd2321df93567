/*
 * Target subtype wrapping an Android NFC Tag, exposed as the tag property.
 */
package com.nordarex.tsdk.crypto

import android.nfc.Tag

class TagTarget(val tag: Tag) : Target()

package com.nordarex.tsdk.crypto

enum class Slot { SLOT_1, SLOT_2, SLOT_3, SLOT_4, SLOT_5, SLOT_6 }

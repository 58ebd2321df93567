package com.nordarex.tsdk.crypto

/** A holder a new model holder copies its entry list from. */
abstract class RotationHolder : Base()

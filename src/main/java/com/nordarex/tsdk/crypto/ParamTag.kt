package com.nordarex.tsdk.crypto

/** A marker tag; its instances carry no state. */
abstract class ParamTag

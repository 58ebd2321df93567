package com.nordarex.tsdk.crypto

/** The parameters a [ParamsEntry] carries. */
interface EntryParams

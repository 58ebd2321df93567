package com.nordarex.tsdk.crypto

/** Kinds of requirement the reflective factories name; plain values. */
enum class Feature { CORE, OPTIONAL }

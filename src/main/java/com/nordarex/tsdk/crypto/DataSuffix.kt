package com.nordarex.tsdk.crypto

/** The suffix a processing component appends; callers pass it on unread. */
class DataSuffix

package com.nordarex.tsdk.crypto

/** An item a [CodeSource] holds until [ErrorReporter2] reports it. */
interface SourceItem

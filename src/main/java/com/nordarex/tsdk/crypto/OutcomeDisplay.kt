package com.nordarex.tsdk.crypto

/** What an outcome screen shows; built by [OutcomeDisplayFactory]. */
interface OutcomeDisplay

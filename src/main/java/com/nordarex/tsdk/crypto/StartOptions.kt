package com.nordarex.tsdk.crypto

/** Options a terminal handler is started with; callers pass it on unread. */
class StartOptions

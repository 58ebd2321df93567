package com.nordarex.tsdk.crypto

/** One entry a signer's session is created with; callers pass it on unread. */
class SessionEntry

package com.nordarex.tsdk.i

/** A content inset; callers pass it on unread. */
class ContentInset

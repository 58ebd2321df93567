package com.nordarex.tsdk.crypto

/** What a [DataRecord] may carry besides its payload; callers pass it on unread. */
class RecordAttachment

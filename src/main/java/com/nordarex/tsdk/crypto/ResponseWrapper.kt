package com.nordarex.tsdk.crypto

/**
 * Always typed MessageType.CONTROL, unlike the DATA-typed node responses.
 */
class ResponseWrapper(val holder: Holder) : Response2(MessageType.CONTROL)

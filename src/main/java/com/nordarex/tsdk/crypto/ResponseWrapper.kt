package com.nordarex.tsdk.crypto

/**
 * Always typed ConfigFlags.CONTROL, unlike the DATA-typed node responses.
 */
class ResponseWrapper(val holder: Holder) : Response2(ConfigFlags.CONTROL)

package com.welvetix.sdk.core.service.zec

/**
 * The result of an api request
 */
open class ApiResult

package com.nordarex.tsdk.crypto

/** Built once when [Interceptor] loads; its callers call no member of it. */
class DefaultInterceptor

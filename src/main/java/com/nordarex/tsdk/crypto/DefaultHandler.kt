package com.nordarex.tsdk.crypto

/**
 * The payload holder tagged with [BaseTag.DEFAULT_HANDLER]; it carries no data of its own.
 */
object DefaultHandler : PayloadHolder(BaseTag.DEFAULT_HANDLER)

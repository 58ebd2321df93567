/*
 * Payload tagged BaseTag.NAMED_VALUE that wraps a single string value.
 */
package com.nordarex.tsdk.crypto

class NamedValue3(val value: String) : PayloadHolder(BaseTag.NAMED_VALUE)

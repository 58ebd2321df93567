package com.nordarex.tsdk.crypto

/**
 * The client credentials a terminal is created with, as GrantConverter builds them from a
 * ClientCredentialsGrant.
 */
class NamedValue2(
    val scopes: String,
    val clientId: String,
    val clientSecret: String,
)

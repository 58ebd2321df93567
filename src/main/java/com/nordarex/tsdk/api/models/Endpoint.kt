/*
 * Sealed root for the endpoint objects, so a `when` over them can be exhaustive.
 */
package com.nordarex.tsdk.api.models

sealed class Endpoint

/*
 * The single PageModel instance, carrying no state of its own.
 */
package com.nordarex.tsdk.crypto

internal object UnitObject : PageModel()

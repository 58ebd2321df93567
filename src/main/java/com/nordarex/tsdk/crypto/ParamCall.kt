/*
 * Passes a CallParams to BaseCall together with true and null, and adds no members of its own.
 */
package com.nordarex.tsdk.crypto

class ParamCall(params: CallParams)
    : BaseCall(true, params, null) {
}

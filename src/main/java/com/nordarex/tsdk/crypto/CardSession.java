/*
 * Final session type that adds nothing to SecureSession and inherits all of its behaviour.
 */
package com.nordarex.tsdk.crypto;

public final class CardSession extends SecureSession {

}

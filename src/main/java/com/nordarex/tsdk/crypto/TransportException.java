/*
 * Declares a final IOException subtype with no fields or constructors of its own.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

final public class TransportException extends IOException {

}

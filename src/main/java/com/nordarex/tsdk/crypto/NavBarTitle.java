/*
 * Passes an ASN.1 octet string's bytes and pad-bit count to the superclass constructor.
 */
package com.nordarex.tsdk.crypto;

public final class NavBarTitle extends ObfuscatedStringDecoder
{
    public NavBarTitle(Asn1OctetString asn1OctetString) {
        super(asn1OctetString.getOctets(), asn1OctetString.getPadBits());
    }
}

package com.nordarex.tsdk.crypto;

/** Base of the ASN.1 types: the class of the values a type stands for. */
abstract class BaseLink {
    final Class payloadClass;

    BaseLink(Class payloadClass) {
        this.payloadClass = payloadClass;
    }
}

package com.nordarex.tsdk.crypto;

interface Sized {
    int size();
}

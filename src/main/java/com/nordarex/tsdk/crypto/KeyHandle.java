package com.nordarex.tsdk.crypto;

import java.security.Key;

public interface KeyHandle extends Key {

}

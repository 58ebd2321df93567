package com.nordarex.tsdk.crypto

/** What [SecureStore.derive] hands back for a header and its four inputs. */
class Signature

package com.nordarex.tsdk.crypto

import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.params.ParametersWithIV

/** Cipher parameters with their nonce, as Bouncy Castle's [ParametersWithIV]. */
class NonceParameters(parameters: CipherParameters, nonce: ByteArray) : ParametersWithIV(parameters, nonce)

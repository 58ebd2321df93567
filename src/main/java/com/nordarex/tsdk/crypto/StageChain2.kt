package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Serializable holder of four [FloatQuad] values.
 */
class StageChain2(
    val first: FloatQuad,
    val second: FloatQuad,
    val third: FloatQuad,
    val fourth: FloatQuad,
) : Serializable

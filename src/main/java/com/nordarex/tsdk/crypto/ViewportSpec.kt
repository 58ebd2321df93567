package com.nordarex.tsdk.crypto

/** The pin-pad viewport spec is the four-float [FloatQuad] (x, y, width, height). */
typealias ViewportSpec = FloatQuad

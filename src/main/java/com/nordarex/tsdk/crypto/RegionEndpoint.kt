package com.nordarex.tsdk.crypto

/** One of the SDK backend's regional endpoints. */
abstract class RegionEndpoint

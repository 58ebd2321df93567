package com.nordarex.tsdk.crypto

/** Owner of the endpoint-entry parse function that [SouthPacificEndpointParser] references; its name is hidden. */
internal class CryptoRepository

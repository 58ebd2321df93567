package com.nordarex.tsdk.crypto

/** An entry of the hidden font set a container is built with; its callers use no member of it. */
interface Font

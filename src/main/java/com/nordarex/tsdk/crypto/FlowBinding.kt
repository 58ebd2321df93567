package com.nordarex.tsdk.crypto

/** The worker a payment flow hands its record handler: what the flow's task waits on. */
interface FlowBinding : Worker

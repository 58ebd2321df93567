package com.nordarex.tsdk.crypto

/** The device parameters a signer's session is created with; callers pass them on unread. */
class DeviceParams

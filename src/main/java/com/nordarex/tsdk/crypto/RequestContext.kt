package com.nordarex.tsdk.crypto

/** The context a session launch request ([SessionLaunch]) hands to the launch data packer; its callers use it only as a type. */
class RequestContext

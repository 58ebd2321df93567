package com.nordarex.tsdk.crypto

/** Phases a session, state machine or task reports. */
enum class Phase { STARTED, ACTIVE, PAUSED, RESUMED, CLOSED, CONTINUE, COMPLETE, PROCESSING, WAITING, STOPPED, FIRST, SECOND }

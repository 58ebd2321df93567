package com.nordarex.tsdk.crypto

/** The terminal's status model. */
class StatusModel {
    /** One status, known by its code. */
    class Status(val code: Int)
}

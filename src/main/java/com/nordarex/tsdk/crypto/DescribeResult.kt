package com.nordarex.tsdk.crypto

/** What a [SecureChannel] call gives back; no caller reads into it yet. */
class DescribeResult

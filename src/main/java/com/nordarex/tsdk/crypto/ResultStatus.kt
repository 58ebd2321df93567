package com.nordarex.tsdk.crypto

/** Status of a timed record: what its value is (MessageMapper maps each onto a ValueQualifier). */
enum class ResultStatus { NONE, AMOUNT, BALANCE }

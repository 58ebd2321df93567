package com.nordarex.tsdk.api.callbacks

enum class ValueQualifier { NONE, AMOUNT, BALANCE }

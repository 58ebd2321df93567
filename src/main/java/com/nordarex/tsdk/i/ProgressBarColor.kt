package com.nordarex.tsdk.i

object ProgressBarColor : TagBase()

package com.nordarex.tsdk.crypto

/** The page a task's failure leads to: it carries the [error] the task threw. */
internal class Label(val error: Throwable) : PageModel()

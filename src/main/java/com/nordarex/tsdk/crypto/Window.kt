package com.nordarex.tsdk.crypto

/** The window a [TitleMargin] record refers to; its contents sit in the hidden tables. */
class Window

package com.nordarex.tsdk.crypto

/** The context a session is created or opened in; callers pass it on unread. */
class FactoryContext

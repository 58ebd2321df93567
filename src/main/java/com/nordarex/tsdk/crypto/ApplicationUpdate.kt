/*
 * Passes the config, SessionFactory.applicationCreated() and a new UpdateState to BaseHolder.
 */
package com.nordarex.tsdk.crypto

class ApplicationUpdate(
    config: TerminalConfig
) : BaseHolder<UpdateState>(config, SessionFactory.applicationCreated(), UpdateState())

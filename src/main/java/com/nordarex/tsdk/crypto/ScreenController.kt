/*
 * Holds a new TextCodec2 under HolderKeys.screen, built from either a parent or a source, and both
 * constructors register the instance with ScreenCommand.
 */
package com.nordarex.tsdk.crypto

class ScreenController : BaseHolder<TextCodec2>, ScreenCommand {

    constructor(parent: HolderParent) : super(parent, HolderKeys.screen, TextCodec2()) {
        ScreenCommand.register(this)
    }

    constructor(source: HolderSource) : super(source, HolderKeys.screen, TextCodec2()) {
        ScreenCommand.register(this)
    }

    // Resets the holder, then wipes the codec's buffers.
    override fun clear() {
        super.reset()
        update(ScreenBindAction)
    }
}

package com.nordarex.tsdk.crypto

/**
 * Abstract base that passes its context, binding and dispatcher unchanged to SuspendableBase.
 */
abstract class KeyEventHandler(context: TerminalContext, binding: Binding, dispatcher: TaskDispatcher) : SuspendableBase<TerminalContext, TaskDispatcher>(context, binding, dispatcher)

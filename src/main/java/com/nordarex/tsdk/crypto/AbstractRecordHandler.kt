package com.nordarex.tsdk.crypto

abstract class AbstractRecordHandler(
    terminal: TerminalContext,
    binding: Binding,
    scope: TaskDispatcher,
    component: HandlerComponent
) : CoroutineTask<TerminalContext, TaskDispatcher>(terminal, binding, scope, component)

/*
 * Declares an abstract coroutine task base that is tied to a terminal context and a task
 * dispatcher and passes all four constructor values to CoroutineTask.
 */
package com.nordarex.tsdk.crypto

abstract class AbstractRecordHandler(
    terminal: TerminalContext,
    binding: Binding,
    scope: TaskDispatcher,
    component: Worker
) : CoroutineTask<TerminalContext, TaskDispatcher>(terminal, binding, scope, component)

/*
 * Declares an abstract base that passes its constructor arguments straight to SuspendableBase.
 */
package com.nordarex.tsdk.crypto

abstract class AbstractItemHandler(context: KeyContext, parse: Scope, pathResolver: ReflectiveDispatcher) : SuspendableBase<KeyContext, ReflectiveDispatcher>(context, parse, pathResolver)

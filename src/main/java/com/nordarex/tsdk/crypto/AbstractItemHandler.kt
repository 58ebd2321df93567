package com.nordarex.tsdk.crypto

/**
 * Adds nothing; passes its three arguments straight to SuspendableBase.
 */
abstract class AbstractItemHandler(context: Context2, parse: ItemAnnotations, pathResolver: ReflectiveDispatcher) : SuspendableBase<Context2, ReflectiveDispatcher>(context, parse, pathResolver)

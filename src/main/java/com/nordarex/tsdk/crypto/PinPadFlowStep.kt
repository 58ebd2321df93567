/*
 * Starts a coroutine task, either when the object is invoked as a function or through onStep; both
 * routes end in branch 1 of dispatch, which calls start on the task.
 */
package com.nordarex.tsdk.crypto

internal object PinPadFlowStep : (CoroutineTask) -> Unit {

    override fun invoke(task: CoroutineTask) {
        // 448256980 - 448256980 = 0 reaches the else branch, which dispatches again with a sum of
        // 1 to start the task, then returns Unit.
        dispatch(arrayOf(this, task), 448256980, -448256980, System.identityHashCode(this))
    }

    // The selector and seed given by each caller add up to the number of the branch to run
    @JvmStatic
    fun dispatch(args: Array<Any?>, selector: Int, seed: Int, tag: Int): Any? {
        val role = when (selector + seed) {
            1 -> {
                // Branch 1 reads only args[1] and ignores args[0].
                val t = args[1] as CoroutineTask
                t.start()
                null
            }
            else -> {
                val st = args[0]
                val t = args[1] as CoroutineTask
                dispatch(arrayOf(st, t), 2015254129, -2015254128, System.identityHashCode(st))
                Unit
            }
        }
        return role
    }

    fun onStep(task: CoroutineTask) {
        dispatch(arrayOf(this, task), 2015254129, -2015254128, System.identityHashCode(this))
    }

}

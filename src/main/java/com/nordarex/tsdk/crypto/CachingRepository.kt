/*
 * Keeps one Results object for a DataSource and sends every public call through a single static
 * dispatch, which picks an operation from the sum of two integers. load goes to reload, which
 * clears the held Results and then stores whatever the wrapped source's load returns. find passes
 * straight to the source, clear empties the held Results and current returns it. The binding field
 * is the only shared state; current reads it, and only the fallback branch of dispatch writes it.
 */
package com.nordarex.tsdk.crypto

class CachingRepository(private val wrapper: DataSource) : Repository {

    /**
     * Starts as a new Results, so current and clear have an object to work on before any load.
     */
    private var binding = Results()

    private fun replaceBinding(version: Results) {
        dispatch(arrayOf<Any?>(this, version), 420822311, -420822311, System.identityHashCode(this))
    }

    override fun load(query: Query, params: Params, listener: LoadListener) {
        // The sum here is 3, so this runs reload; the listener is handed to the wrapped source
        // rather than called here.
        dispatch(arrayOf<Any?>(this, query, params, listener), -360814164, 360814167, System.identityHashCode(this))
    }

    @Suppress("UNCHECKED_CAST")
    override fun find(query: Query): List<Entry> {
        return dispatch(arrayOf<Any?>(this, query), -62992001, 62992003, System.identityHashCode(this)) as List<Entry>
    }

    override fun clear() {
        dispatch(arrayOf<Any?>(this), -1810556988, 1810556989, System.identityHashCode(this))
    }

    override fun current(): Results {
        return dispatch(arrayOf<Any?>(this), -296328082, 296328086, System.identityHashCode(this)) as Results
    }

    companion object {

        // The operation is chosen by the sum of the first two numbers; the last one is not used.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, hash: Int): Any? {
            var rv: Any? = null
            // Sums 1 to 4 pick clear, find, reload and current; any other sum, such as the 0 from
            // replaceBinding, falls to else, which needs a Results in args[1].
            when (selector + offset) {
                1 -> {
                    val repository = args[0] as CachingRepository
                    (dispatch(arrayOf<Any?>(repository), -296328082, 296328086,
                        System.identityHashCode(repository)) as Results).clear()
                }

                2 -> {
                    val repository = args[0] as CachingRepository
                    val query = args[1] as Query
                    rv = repository.wrapper.find(query)
                }

                3 -> {
                    rv = reload(args)
                }

                4 -> {
                    val repository = args[0] as CachingRepository
                    rv = repository.binding
                }

                else -> {
                    val repository = args[0] as CachingRepository
                    repository.binding = args[1] as Results
                }
            }
            return rv
        }

        // Clears the current results and replaces them with freshly loaded ones.
        private fun reload(args: Array<Any?>): Any? {
            val repository = args[0] as CachingRepository
            val query = args[1] as Query
            val params = args[2] as Params
            val listener = args[3] as LoadListener
            (dispatch(arrayOf<Any?>(repository), -296328082, 296328086,
                System.identityHashCode(repository)) as Results).clear()
            // The source's load result reaches the sum-0 branch and is cast to Results there, so
            // any other type fails with ClassCastException.
            dispatch(arrayOf<Any?>(repository, repository.wrapper.load(query, params, listener)),
                420822311, -420822311, System.identityHashCode(repository))
            return null
        }
    }

}

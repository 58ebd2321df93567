/*
 * StringCatalog builds one shared list of seven decoded strings when its companion first loads,
 * then lets callers filter a Record against that list. refresh hands a single Filter predicate to
 * the record's applyFilter, and that predicate reads the same list through nameList, so the list
 * is the only shared state.
 */
package com.nordarex.tsdk.crypto

class StringCatalog(private val source: Record) {

    companion object {
        // Seven names, each obtained from the string pool and decoded from its entry.
        private val names: List<String> = run {
            // Each slot gets a non-null String from an `as String` cast, so filterNotNull changes
            // only the element type; a failed cast throws during companion initialization instead.
            val list = arrayOfNulls<String>(7)
            val entry0 = StringPool.create(arrayOf<Any?>(), -1847912582, 1847912820, System.currentTimeMillis().toInt()) as Entry
            list[0] = Entry.decode(arrayOf<Any?>(entry0), -523876338, 523876338, System.identityHashCode(entry0)) as String
            val entry1 = StringPool.create(arrayOf<Any?>(), -716248608, 716248710, System.currentTimeMillis().toInt()) as Entry
            list[1] = Entry.decode(arrayOf<Any?>(entry1), -523876338, 523876338, System.identityHashCode(entry1)) as String
            val entry2 = StringPool.create(arrayOf<Any?>(), 1795496776, -1795496733, System.currentTimeMillis().toInt()) as Entry
            list[2] = Entry.decode(arrayOf<Any?>(entry2), -523876338, 523876338, System.identityHashCode(entry2)) as String
            val entry3 = StringPool.create(arrayOf<Any?>(), -973064348, 973064656, System.currentTimeMillis().toInt()) as Entry
            list[3] = Entry.decode(arrayOf<Any?>(entry3), -523876338, 523876338, System.identityHashCode(entry3)) as String
            val entry4 = StringPool.create(arrayOf<Any?>(), -1441880656, 1441880861, System.currentTimeMillis().toInt()) as Entry
            list[4] = Entry.decode(arrayOf<Any?>(entry4), -523876338, 523876338, System.identityHashCode(entry4)) as String
            val entry5 = StringPool.create(arrayOf<Any?>(), 908819416, -908819066, System.currentTimeMillis().toInt()) as Entry
            list[5] = Entry.decode(arrayOf<Any?>(entry5), -523876338, 523876338, System.identityHashCode(entry5)) as String
            val entry6 = StringPool.create(arrayOf<Any?>(), -1866122741, 1866123013, System.currentTimeMillis().toInt()) as Entry
            list[6] = Entry.decode(arrayOf<Any?>(entry6), -523876338, 523876338, System.identityHashCode(entry6)) as String
            list.filterNotNull()
        }

        @JvmStatic
        fun nameList(): List<String> = names
    }

    // Matches records whose key name is not one of the catalog's names.
    private class Filter private constructor() : (Record) -> Boolean {

        companion object {
            /**
             * The private constructor makes this the only Filter, so every refresh passes the same
             * object.
             */
            val INSTANCE = Filter()

            private fun apply(x: Record): Boolean {
                // contains uses String equality, so a name that differs only in case counts as
                // absent and the predicate returns true.
                return !names().contains(x.key().name)
            }

            private fun names(): List<String> = StringCatalog.nameList()
        }

        /**
         * Implementing invoke lets Filter stand wherever a (Record) -> Boolean is expected.
         */
        override operator fun invoke(p1: Record): Boolean {
            return apply(p1)
        }
    }

    /**
     * What applyFilter does with the predicate's result is decided by Record, not here.
     */
    fun refresh() {
        source.applyFilter(Filter.INSTANCE)
    }
}

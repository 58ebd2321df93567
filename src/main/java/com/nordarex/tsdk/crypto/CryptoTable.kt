/*
 * Indexes the records of every owner group when the object is built, then applies groups, actions
 * and secondary items in order and ends by checking each owner for its required tags. The
 * constructor flattens each group's records into owner/record pairs once, and derives three
 * lookups from those pairs: bindings grouped by token, records keyed by owner and bindings keyed
 * by token. apply calls finish on both of its paths; finish merges callbacks per owner and throws
 * DecodeException when a required tag is absent. Two getters and many calls go through int-pair
 * dispatchers, where the sum of the first two ints picks the branch.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * 运行时维护各类查表、缓存与默认令牌集合。
 *
 * Builds lookup tables over the owner groups, applies them and checks that required tags are present.
 */
class CryptoTable(
    private val callbackRegistry: CallbackRegistry,
    private val owners: Map<OwnerKey, Group>,
    private val actions: List<Action>,
    private val secondaryItems: List<SecondaryItem>,
    private val primaryItems: List<PrimaryItem>,
    private val cache: Cache
) {
    /**
     * Bindings of all records grouped by their token; groupBy keeps the order of first appearance
     * and puts every duplicate token's bindings in the same list.
     */
    private val navigationMap: Map<Token, List<Binding>>
    /**
     * Filled in init with one entry per flattened record, keyed by the group's owner together with
     * the record id.
     */
    private val layoutMap: MultiMap<OwnerKey, Record>
    /**
     * Filled in init with one entry per binding of every record, keyed by the binding's token
     * together with the owning record id.
     */
    private val navBarTitles: MultiMap<Token, Binding>

    init {
        // Pairs each record with group.owner and not with the map key; every index below is
        // derived from this one list, so it is walked three times.
        val flattenedRecords: List<Pair<OwnerKey, Record>> = owners.values
            .flatMap { group: Group -> group.records.values.map { record: Record -> group.owner to record } }
        val bindings: List<Binding> = flattenedRecords
            .flatMap { pair: Pair<OwnerKey, Record> -> pair.second.bindings.values }
        // An empty owners map gives an empty map here and empty multimaps below.
        this.navigationMap = bindings
            .groupBy { binding: Binding -> binding.token }
        val flags: MultiMap<OwnerKey, Record> = MultiMap()
        // Each call passes the target multimap first, then key, record id and value; the selector
        // ints sum to 2 and the last int is the multimap's identity hash.
        flattenedRecords.forEach { pair: Pair<OwnerKey, Record> ->
            MultiMap.dispatch(
                arrayOf<Any?>(flags, pair.first, pair.second.id, pair.second),
                -1859209069,
                1859209071,
                System.identityHashCode(flags)
            )
        }
        this.layoutMap = flags
        val titles: MultiMap<Token, Binding> = MultiMap()
        // Same selector pair as the layout loop, applied per binding entry, with the entry's token
        // as key and the binding as value.
        flattenedRecords.forEach { pair: Pair<OwnerKey, Record> ->
            pair.second.bindings.forEach { entry: Map.Entry<Token, Binding> ->
                MultiMap.dispatch(
                    arrayOf<Any?>(titles, entry.key, pair.second.id, entry.value),
                    -1859209069,
                    1859209071,
                    System.identityHashCode(titles)
                )
            }
        }
        this.navBarTitles = titles
    }

    val callbacks: CallbackRegistry
        get() = this.callbackRegistry

    val ownerMap: Map<OwnerKey, Group>
        get() = this.owners

    val actionList: List<Action>
        get() = this.actions

    val secondaryList: List<SecondaryItem>
        get() = this.secondaryItems

    val primaryList: List<PrimaryItem>
        get() = this.primaryItems

    val layouts: MultiMap<OwnerKey, Record>
        get() = this.layoutMap

    val navBarTitleMap: MultiMap<Token, Binding>
        get() = this.navBarTitles

    /**
     * Goes through the companion dispatcher rather than the field: 319859411 plus -319859411 sums
     * to 0, which is not 1, so navigationOf returns navigationMap.
     */
    @Suppress("UNCHECKED_CAST")
    val navigation: Map<Token, List<Binding>>
        get() = dispatch(
            arrayOf<Any?>(this),
            319859411,
            -319859411,
            System.identityHashCode(this)
        ) as Map<Token, List<Binding>>

    /**
     * Here -1335129204 plus 1335129205 sums to 1, so the dispatcher takes the cacheOf branch and
     * returns the cache passed to the constructor.
     */
    val cacheValue: Cache
        get() = dispatch(
            arrayOf<Any?>(this),
            -1335129204,
            1335129205,
            System.identityHashCode(this)
        ) as Cache

    /**
     * Order matters: groups are applied first, then actions run, then secondary items are
     * dispatched, and finish always comes last; its Boolean result is discarded.
     */
    fun apply(context: Context) {
        if (this.owners.isNotEmpty()) {
            for ((key, value) in this.owners) {
                // Stops at the first group whose apply returns false; the groups after it are
                // skipped, but actions and finish still run.
                if (!value.apply(key, callbacks)) break
            }
        }
        // Every action runs, whatever the group loop returned.
        actions.forEach { action -> action.run() }
        // With no secondary items, finish still runs before the early return, so the tag check is
        // never skipped.
        if (this.secondaryItems.isEmpty()) {
            finish()
            return
        }
        // Each item is dispatched with the context; the Boolean cast result is discarded, so a
        // false result does not stop the loop.
        secondaryItems.forEach {
            SecondaryItem.dispatch(
                arrayOf<Any?>(it, context),
                1196215898,
                -1196215898,
                System.identityHashCode(it)
            ) as Boolean
        }
        finish()
    }

    /**
     * Merges each owner's callbacks and checks them for every preset tag that matches the owner;
     * a missing tag is logged and raised as an error.
     */
    private fun finish(): Boolean {
        // No owners means nothing to check, and the method succeeds at once.
        if (owners.isEmpty()) return true
        for ((key, value) in owners) {
            // A fresh registry per owner keeps one owner's callbacks out of the check for the
            // next.
            val cb = CallbackRegistry()
            // Merges the shared registry first and this group's values second; both calls use the
            // selector sum 2.
            CallbackRegistry.dispatch(
                arrayOf<Any?>(cb, callbacks),
                330440596,
                -330440594,
                System.identityHashCode(cb)
            )
            CallbackRegistry.dispatch(
                arrayOf<Any?>(cb, value.values),
                330440596,
                -330440594,
                System.identityHashCode(cb)
            )
            // Keeps only the preset tags that the resolver accepts for this owner key; the
            // resolver's last argument is the current time truncated to Int.
            val required = PRESET_TOKENS.filter { tag ->
                Resolver.dispatch(
                    arrayOf<Any?>(
                        RequiredTag.dispatch(
                            arrayOf<Any?>(tag),
                            -523876338,
                            523876338,
                            System.identityHashCode(tag)
                        ) as String,
                        key
                    ),
                    -1093359216,
                    1093359227,
                    System.currentTimeMillis().toInt()
                ) as Boolean
            }
            if (required.isNotEmpty()) {
                for (tag in required) {
                    val present = cb.check(
                        RequiredTag.dispatch(
                            arrayOf<Any?>(tag),
                            -523876338,
                            523876338,
                            System.identityHashCode(tag)
                        ) as String
                    )
                    // The first absent tag ends the method: it is logged with the tag and owner
                    // name, then thrown, so later tags and owners go unchecked.
                    if (!present) {
                        val prefix = arrayOfNulls<Any>(1)
                        decodeString(false, intArrayOf(), "", prefix)
                        val message = StringBuilder()
                            .append((prefix[0] as String).intern())
                            .append(
                                RequiredTag.dispatch(
                                    arrayOf<Any?>(tag),
                                    -523876338,
                                    523876338,
                                    System.identityHashCode(tag)
                                ) as String
                            )
                        val middle = arrayOfNulls<Any>(1)
                        decodeString(true, intArrayOf(), "", middle)
                        // The log line is the prefix, the tag string, the middle part and the
                        // owner name joined in that order.
                        TextLog.write(
                            message.append((middle[0] as String).intern())
                                .append(value.owner.name).toString()
                        )
                        val detail = StringBuilder().append(value.owner.name)
                        val separator = arrayOfNulls<Any>(1)
                        decodeString(true, intArrayOf(), "", separator)
                        // Error code 4006; the detail text carries the owner name, a separator and
                        // the tag's name, not its resolved string.
                        throw DecodeException(
                            4006,
                            detail.append((separator[0] as String).intern()).append(tag.name).toString()
                        )
                    }
                }
            }
        }
        return true
    }

    companion object {
        /**
         * Source bytes for decodeName; when this is null, decodeName adds the start index to the
         * first byte value and reads no source.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val charTable: CharArray? = charArrayOf()

        /**
         * Built once when the companion is initialised; each entry comes from a separate decode
         * call, and being a Set, equal results collapse into one.
         */
        private val PRESET_TOKENS: Set<RequiredTag> = setOf(
            Strings.decode(
                arrayOf<Any?>(),
                86742833,
                -86742816,
                System.currentTimeMillis().toInt()
            ) as RequiredTag,
            Strings.decode(
                arrayOf<Any?>(),
                -1929043436,
                1929043659,
                System.currentTimeMillis().toInt()
            ) as RequiredTag,
            Strings.decode(
                arrayOf<Any?>(),
                -104173066,
                104173310,
                System.currentTimeMillis().toInt()
            ) as RequiredTag,
            Strings.decode(
                arrayOf<Any?>(),
                -1881882504,
                1881882737,
                System.currentTimeMillis().toInt()
            ) as RequiredTag
        )

        /**
         * Picks the target by the sum of the first two arguments: 1 yields the cache,
         * anything else the navigation map.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The expression below always reduces to first + second, so only that sum decides the
            // branch and the third argument is unused.
            val inverseFirst = first.inv()
            val inverseSecond = second.inv()
            // Sum 1 returns the cache and every other sum returns the navigation map; both
            // branches cast args[0] to CryptoTable.
            return if (first * 678 + second * -676 + inverseFirst * 677 + (inverseFirst or inverseSecond) * -677 +
                (first or inverseSecond).inv() * 677 != 1
            ) navigationOf(args) else cacheOf(args)
        }

        private fun cacheOf(args: Array<Any?>): Any? {
            val table = args[0] as CryptoTable
            return table.cache
        }

        private fun navigationOf(args: Array<Any?>): Any? {
            val table = args[0] as CryptoTable
            return table.navigationMap
        }

        /** Decodes a string from the shared character table and writes it to out[0]. */
        private fun decodeString(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            val maskBytes = mask?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // When the shared table is non-null, every char is remapped through a reflective
            // one-int method on each call before slicing; the mapped copy is never stored back.
            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val mappedChar: Char = try {
                        val args = arrayOf<Any?>(table[index].code)
                        val methods = ReflectionCache.methods
                        // Methods are cached in ReflectionCache.methods under a fixed int key, so
                        // the class lookup and getMethod run only on the first miss.
                        var method = methods[436394827]
                        if (method == null) {
                            val classCode = Drawable.resolveOpacity(0, 0) + 51
                            val minVolume = AudioTrack.getMinVolume()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionCache.resolveClass(
                                classCode,
                                (15254 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                425 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0x13, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            methods[436394827] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so callers see the invoked method's own
                        // exception, or the original one when there is no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Takes length chars starting at start; the slice must fit inside the table or
            // arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            if (maskBytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val position = cursor.index
                    // A mask byte of 1 picks one two-argument mapping and any other value picks
                    // another; both receive the current char and the previously decoded one.
                    if (maskBytes[position].toInt() == 1) {
                        val current = chars[position]
                        val mappedChar: Char = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val methods = ReflectionCache.methods
                            var method = methods[927710185]
                            if (method == null) {
                                val classCode = 34 - Color.blue(0)
                                val classKey = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ReflectionCache.resolveClass(
                                    classCode,
                                    classKey,
                                    (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 1193
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x12, 0, name)
                                method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                methods[927710185] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = mappedChar
                    } else {
                        val current = chars[position]
                        val mappedChar: Char = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val methods = ReflectionCache.methods
                            var method = methods[2014389375]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    68 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (ExpandableListView.getPackedPositionChild(0L) + 32227).toChar(),
                                    934 - Drawable.resolveOpacity(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                methods[2014389375] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = mappedChar
                    }
                    // The decoded char, not the source char, feeds the next position, so each
                    // output depends on all decoded chars before it.
                    previous = decoded[cursor.index]
                    // The loop has no increment of its own, so cursor.index advances only through
                    // this reflective call with the cursor passed twice.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val methods = ReflectionCache.methods
                        var method = methods[625315228]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                TextUtils.getOffsetBefore("", 0) + 51,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 42
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // Rotates left by rotation: with length 5 and rotation 2, split is 3, so abcde
                // becomes cdeab.
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Runs after the rotation, so the example becomes baedc; the rotation and reversal
            // orders are not interchangeable.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    // Subtracts params[2], the same value as shift, from each char code.
                    chars[cursor.index] = chars[cursor.index] - params[2]
                    cursor.index++
                }
            }
            out[0] = String(chars)
        }

        /** Builds a reflective member name from the name bytes and writes it to out[0]. */
        private fun decodeName(first: Byte, second: Short, third: Short, out: Array<Any?>) {
            val source = nameBytes
            // With third 0, the length is 1, so the loop writes a single byte and returns before
            // reading any source byte.
            val length = 1 - third * 4
            // The first byte comes from second alone: each unit of second lowers it by 3.
            var value = 122 - second * 3
            var index = 3 - first * 4
            val bytes = ByteArray(length)
            var count = 0
            // Only with no source is the start index folded into the first value; the loop then
            // depends on length being 1, since later rounds dereference the source.
            if (source == null) {
                value += index
            }
            while (true) {
                bytes[count] = value.toByte()
                // The bytes are read as ISO-8859-1, so each byte maps to exactly one char.
                if (++count == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each following byte is the previous value plus the next source byte, so the
                // source holds differences between neighbouring bytes.
                index++
                value += source!![index]
            }
        }
    }
}

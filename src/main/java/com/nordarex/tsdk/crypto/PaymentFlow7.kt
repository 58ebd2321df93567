/*
 * Runs one step of a card-response pipeline. execute checks the response's TLV items for a
 * required nested tag set and copies accepted items into the inherited store. It then builds a
 * request from that store and checks exact lengths on a fixed tag list. After that it loads those
 * items into the store, removes two tags, may set a flag and runs result. Every helper reads or
 * writes the same store, so the call order in execute decides what each step sees. The companion
 * holds the tag checks and a reflective string builder that shouldRemove uses only to produce its
 * log message.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The first three constructor values go straight to AbstractItemHandler. registry is used only by
 * result, and entries only by the SessionBinder call in execute.
 */
class PaymentFlow7(
    store: KeyContext,
    name: FlowConfig,
    dispatcher: ReflectiveDispatcher,
    private val registry: EntryRegistry2,
    private val entries: SessionLabel,
) : AbstractItemHandler(store, name, dispatcher) {

    /**
     * Always throws FlowException with code 32, so this handler does its work only through
     * execute.
     */
    override suspend fun process(): EventResult {
        throw FlowException(32, null)
    }

    // Entry point of the payment pipeline.
    override fun execute(context: CardResponse): EventResult? {
        // This call passes false with the same code numbers that updateFlag later uses with true.
        // It runs before any check, so the value is reset even when execute returns failure().
        val current = store
        KeyContext.dispatch(arrayOf<Any?>(current, false), 1064238552, -1064238540, System.identityHashCode(current))
        // The response's item list is read once here for the readiness check; checkReady reads it
        // again through the same dispatch.
        val received = CardResponse.dispatch(
            arrayOf<Any?>(context), 1816300930, -1816300927, System.identityHashCode(context)
        ) as TlvList
        // This catalog entry is also the one checkReady treats specially. isReady gets whatever
        // find returns for it, and a missing item (null) means failure.
        val tag = TagCatalog.dispatch(arrayOf<Any?>(), 619510704, -619510353, System.currentTimeMillis().toInt()) as TagDefinition
        if (!isReady(received.find(
                TagDefinition.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String
            ))
        ) {
            return failure()
        }
        // checkReady writes response items into the store as a side effect. It must run before
        // SessionRequest is built, or the request would not see them.
        if (!checkReady(context)) {
            return failure()
        }

        // Binding the store and entries happens only after both response checks pass and before
        // the request is created from the store.
        SessionBinder.dispatch(arrayOf<Any?>(store, entries), -2077093479, 2077093481, System.currentTimeMillis().toInt())

        // The request is built from the store's current contents, so everything checkReady wrote
        // is included.
        val request = SessionRequest(store)
        val handle = Parser.dispatch(
            arrayOf<Any?>(request), 2106415163, -2106415163, System.identityHashCode(request)
        ) as RequestHandle
        // This list is both the input to checkItems and the source loadItems copies from, so a
        // rejected list never reaches the store.
        val items = RequestHandle.items(
            arrayOf<Any?>(handle), 1104529132, -1104529132, System.identityHashCode(handle)
        ) as TlvList

        // Any required tag that is missing or has a different header length stops execute here,
        // before loadItems changes the store.
        if (!checkItems(items)) {
            return failure()
        }
        // The order matters. loadItems fills the store, clearState removes two tags, updateFlag
        // reads the filled store, and result runs last.
        loadItems(items)
        clearState()
        updateFlag()
        result()
        // result returns nothing, so SUCCESS is returned whichever registry path result took.
        return EventResult.SUCCESS
    }

    /**
     * Removes two fixed catalog tags from the store, one after the other, after loadItems and
     * before updateFlag reads the store.
     */
    private fun clearState() {
        val current = store
        val first = TagCatalog.dispatch(arrayOf<Any?>(), 330540592, -330540444, System.currentTimeMillis().toInt()) as TagDefinition
        current.remove(TagDefinition.dispatch(arrayOf<Any?>(first), -523876338, 523876338, System.identityHashCode(first)) as String)
        val next = store
        val second = TagCatalog.dispatch(arrayOf<Any?>(), -848112345, 848112561, System.currentTimeMillis().toInt()) as TagDefinition
        next.remove(TagDefinition.dispatch(arrayOf<Any?>(second), -523876338, 523876338, System.identityHashCode(second)) as String)
    }

    /**
     * For each item, a tag that passes the TlvStore check and is not locked keeps its stored
     * bytes, resized to the item's header length. Any other tag is written as zeros of that
     * length.
     */
    private fun loadItems(items: TlvList) {
        for (entry in items) {
            val item = entry as TlvItem
            val hex = item.tag.hex
            val current = store
            // Both conditions must hold to reuse the stored value. A locked tag falls through to
            // the zero-fill path below even if the store accepts it.
            if ((TlvStore.dispatch(arrayOf<Any?>(current, hex), -582864422, 582864427, System.identityHashCode(current)) as Boolean)
                && !store.isLocked(hex)
            ) {
                var stored = store.getItem(hex)
                // wanted is the incoming item's header length and existing is the stored item's
                // header length; the value is resized only when they differ.
                val wanted = (TlvItem.dispatch(arrayOf<Any?>(item), 1694133534, -1694133530, System.identityHashCode(item)) as TlvHeader).length
                val existing = (TlvItem.dispatch(arrayOf<Any?>(stored), 1694133534, -1694133530, System.identityHashCode(stored)) as TlvHeader).length
                if (wanted != existing) {
                    val adjusted: TlvItem
                    // copyOf keeps the first wanted bytes. For example, wanted 2 and a stored
                    // value 0A 0B 0C 0D give 0A 0B. The copy takes its tag from the incoming item.
                    if (wanted <= existing) {
                        // Truncate the stored value to the requested length
                        adjusted = item.copy()
                        adjusted.value = stored.value.copyOf(wanted)
                    } else {
                        // Pad the stored value with zeros to the requested length
                        adjusted = item.copy()
                        // copyOf appends zero bytes. For example, wanted 6 and stored 0A 0B 0C 0D
                        // give 0A 0B 0C 0D 00 00, and the header length is then set to 6
                        // explicitly.
                        adjusted.value = stored.value.copyOf(wanted)
                        (TlvItem.dispatch(arrayOf<Any?>(adjusted), 1694133534, -1694133530, System.identityHashCode(adjusted)) as TlvHeader)
                            .length = wanted
                    }
                    // From here the write uses the resized copy instead of the stored item. When
                    // the lengths already match, the stored item is written back unchanged.
                    stored = adjusted
                }
                val target = store
                KeyContext.dispatch(arrayOf<Any?>(target, stored), 1111946122, -1111946119, System.identityHashCode(target))
                // Skips the zero-fill write, so each tag is written exactly once per item.
                continue
            }
            val target = store
            // For example, a header length of 3 writes the value 00 00 00 under the item's tag.
            val size = (TlvItem.dispatch(arrayOf<Any?>(item), 1694133534, -1694133530, System.identityHashCode(item)) as TlvHeader).length
            val zeros = ByteArray(size) { 0 }
            KeyContext.dispatch(
                arrayOf<Any?>(target, TlvItem.of(hex, zeros)), 1111946122, -1111946119, System.identityHashCode(target)
            )
        }
    }

    /**
     * Resets a store value to false and sets it to true only after the registry call returns an
     * item. Every other path leaves it false.
     */
    private fun result() {
        val current = store
        KeyContext.dispatch(arrayOf<Any?>(current, false), 1784674523, -1784674507, System.identityHashCode(current))
        val flagged = store
        // This query is the same one updateFlag checks. When it is false, only the registry's
        // fallback call runs.
        if (!(KeyContext.dispatch(arrayOf<Any?>(flagged), 1800171689, -1800171685, System.identityHashCode(flagged)) as Boolean)) {
            val entryRegistry = registry
            EntryRegistry2.dispatch(arrayOf<Any?>(entryRegistry), -1238382761, 1238382762, System.identityHashCode(entryRegistry))
        } else {
            // If this second query is false, or the registry query below is true, result does
            // nothing more after the reset.
            val checked = store
            if (KeyContext.dispatch(arrayOf<Any?>(checked), 1991696839, -1991696839, System.identityHashCode(checked)) as Boolean) {
                val entryRegistry = registry
                // The key material and the stored item for a catalog tag are gathered only when
                // this registry query is false.
                if (!(EntryRegistry2.dispatch(arrayOf<Any?>(entryRegistry), 1547171673, -1547171673, System.identityHashCode(entryRegistry)) as Boolean)) {
                    val tag = TagCatalog.dispatch(arrayOf<Any?>(), -792338068, 792338393, System.currentTimeMillis().toInt()) as TagDefinition
                    val item = store.itemFor(tag)
                    val target = registry
                    // The key material is turned into a byte array by its own dispatch, then
                    // passed to the registry along with the item found for the tag.
                    val keys = store.keyMaterial()
                    val created = EntryRegistry2.dispatch(
                        arrayOf<Any?>(
                            target,
                            KeyMaterial.dispatch(arrayOf<Any?>(keys), -977557005, 977557007, System.identityHashCode(keys)) as ByteArray,
                            item,
                        ),
                        -216027750, 216027754, System.identityHashCode(target)
                    ) as TlvItem?
                    if (created != null) {
                        // A non-null result is written into the store first, and only then is the
                        // value reset earlier set to true, before returning.
                        val updated = store
                        KeyContext.dispatch(arrayOf<Any?>(updated, created), 164067792, -164067786, System.identityHashCode(updated))
                        val marked = store
                        KeyContext.dispatch(arrayOf<Any?>(marked, true), 1784674523, -1784674507, System.identityHashCode(marked))
                        return
                    }
                    // When the registry returns null, this is the same call made when the first
                    // query was false.
                    val fallback = registry
                    EntryRegistry2.dispatch(arrayOf<Any?>(fallback), -1238382761, 1238382762, System.identityHashCode(fallback))
                }
            }
        }
    }

    /**
     * Sets a store value to true only when every condition in this chain holds. execute cleared
     * that value to false at its start.
     */
    private fun updateFlag() {
        val current = store
        // This query is the same one result checks, and it is checked again before the final
        // write.
        if (KeyContext.dispatch(arrayOf<Any?>(current), 1800171689, -1800171685, System.identityHashCode(current)) as Boolean) {
            val first = TagCatalog.dispatch(arrayOf<Any?>(), -784279427, 784279457, System.currentTimeMillis().toInt()) as TagDefinition
            // Both catalog tags must be present. The first one's value is then read through
            // requireItem, which the has check here makes safe to call.
            if (store.has(TagDefinition.dispatch(arrayOf<Any?>(first), -523876338, 523876338, System.identityHashCode(first)) as String)) {
                val second = TagCatalog.dispatch(arrayOf<Any?>(), -792338068, 792338393, System.currentTimeMillis().toInt()) as TagDefinition
                if (store.has(TagDefinition.dispatch(arrayOf<Any?>(second), -523876338, 523876338, System.identityHashCode(second)) as String)) {
                    val bytes = store.requireItem(
                        TagCatalog.dispatch(arrayOf<Any?>(), -784279427, 784279457, System.currentTimeMillis().toInt()) as TagDefinition
                    ).value
                    // Only a value of exactly one byte equal to 2 continues. For example, 02
                    // passes, while 02 00 and 01 both stop here.
                    if (bytes.size == 1 && bytes[0] == 2.toByte()) {
                        // ContextRecord is built from the store after loadItems and clearState,
                        // and its value must be longer than 3 bytes.
                        val record: TlvItem = ContextRecord(store)
                        if (record.value.size > 3) {
                            val checked = store
                            /**
                             * Both the repeated store query and the parsed record's isComplete
                             * must be true before the value is set.
                             */
                            if ((KeyContext.dispatch(arrayOf<Any?>(checked), 1800171689, -1800171685, System.identityHashCode(checked)) as Boolean)
                                && (Parser.dispatch(arrayOf<Any?>(record), 2106415163, -2106415163, System.identityHashCode(record)) as ParsedRecord).isComplete()
                            ) {
                                val target = store
                                KeyContext.dispatch(arrayOf<Any?>(target, true), 1064238552, -1064238540, System.identityHashCode(target))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every early return in execute goes through here, always with the default error type and
     * default source.
     */
    private fun failure(): EventResult {
        return dispatcher.createResult(store, config, ErrorType.DEFAULT, ErrorSource.DEFAULT)
    }

    /**
     * Goes through the response items once. Only the special tag can make this return false; every
     * other item is either copied into the store or skipped.
     */
    private fun checkReady(response: CardResponse): Boolean {
        val received = CardResponse.dispatch(
            arrayOf<Any?>(response), 1816300930, -1816300927, System.identityHashCode(response)
        ) as TlvList
        for (entry in received) {
            val item = entry as TlvItem
            val hex = item.tag.hex
            val tag = TagCatalog.dispatch(arrayOf<Any?>(), 619510704, -619510353, System.currentTimeMillis().toInt()) as TagDefinition
            // This is the same catalog entry execute looked up for isReady.
            if (hex == TagDefinition.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String) {
                // shouldRemove's return value is ignored here and is used only for its side effect
                // on the item's children, which happens before the store check.
                shouldRemove(item)
                // If the store check passes, the loop moves on. If it fails, the whole check fails
                // at once, and later items are not copied.
                if (TlvStore.dispatch(arrayOf<Any?>(store, item), -373894919, 373894923, System.currentTimeMillis().toInt()) as Boolean) {
                    continue
                }
                return false
            }
            val current = store
            val known = TlvStore.dispatch(
                arrayOf<Any?>(current, item.tag.hex), -582864422, 582864427, System.identityHashCode(current)
            ) as Boolean
            // An item is copied only if it is both known to the store and exempt, or if the store
            // already has its tag. Otherwise it is skipped.
            if (!((known && item.isExempt()) || store.has(item.tag.hex))) {
                continue
            }
            val target = store
            // This write uses a different dispatch from the KeyContext writes in loadItems and
            // result.
            TlvStore.dispatch(arrayOf<Any?>(target, item), 1037938627, -1037938624, System.identityHashCode(target))
        }
        return true
    }

    // Strips filtered primitive tags, descending into constructed ones.
    private fun shouldRemove(item: TlvItem): Boolean {
        try {
            // A constructed item is never reported for removal itself. Its children are checked
            // recursively through filterChildren, at any depth.
            if (item.tag.isConstructed) {
                item.filterChildren { child: TlvItem -> shouldRemove(child) }
                return false
            }
            // Exempt primitives are always kept, even when their tag is in the filtered list.
            if (item.isExempt()) {
                return false
            }
            return isFilteredTag(item.tag.hex)
        } catch (e: Exception) {
            // Any exception while filtering is logged and the item is treated as not filtered, so
            // the check goes on.
            val out = arrayOfNulls<Any>(1)
            decodeName(
                KeyEvent.getDeadChar(0, 0).toByte(),
                Color.argb(0, 0, 0, 0) + 10,
                -1872950641 - TextUtils.getOffsetBefore("", 0),
                (ViewConfiguration.getWindowTouchSlop() shr 8) - 1633807786,
                (-118 - (KeyEvent.getMaxKeyCode() shr 16)).toShort(),
                out,
            )
            // decodeName writes the built message into out[0], which is interned and passed to the
            // logger.
            SdkLog.dispatch(arrayOf<Any?>((out[0] as String).intern()), 2130773188, -2130773187, System.currentTimeMillis().toInt())
            return false
        }
    }

    /**
     * Returns false for null. Otherwise the root tag and three more catalog tags must each appear
     * somewhere in the item's tree, checked in order, stopping at the first missing one.
     */
    private fun isReady(item: TlvItem?): Boolean {
        if (item == null) {
            return false
        }
        if (containsTag(item, TagCatalog.rootTag())) {
            if (!containsTag(item,
                    TagCatalog.dispatch(arrayOf<Any?>(), 195508491, -195508372, System.currentTimeMillis().toInt()) as TagDefinition)
            ) {
                return false
            }
            if (!containsTag(item,
                    TagCatalog.dispatch(arrayOf<Any?>(), -1847912582, 1847912820, System.currentTimeMillis().toInt()) as TagDefinition)
            ) {
                return false
            }
            if (!containsTag(item,
                    TagCatalog.dispatch(arrayOf<Any?>(), -973064348, 973064656, System.currentTimeMillis().toInt()) as TagDefinition)
            ) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Matches the item itself or any item reachable through constructed children. Primitive
     * children are compared but not searched further.
     */
    private fun containsTag(item: TlvItem, tag: TagDefinition): Boolean {
        if (item.tag.hex == TagDefinition.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String) {
            return true
        }
        if (item.tag.isConstructed) {
            // Recursion covers nested levels. For example, constructed A holding constructed B
            // holding primitive C gives true for C when searching A.
            val match = item.children.firstOrNull { containsTag(it, tag) }
            if (match != null) {
                return true
            }
        }
        return false
    }

    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_KEY = -0x0f5bba5cfbb5f587L

        /**
         * These fields, with keyBytes, are the tables and offsets decodeName reads. The offsets
         * and delta are XORed with XOR_KEY before use.
         */
        private var cipherShorts: ShortArray? = null
        private var cipherOffset: Int = 1697376211
        private var cipherDelta: Int = 71961188
        private var cipherSalt: Int = 1810431950
        /**
         * When keyBytes is non-null, decodeName reads from it instead of cipherShorts.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        private val nameBytes: ByteArray? = byteArrayOf()
        private val keySeed: Int = 179

        /**
         * Compares the hex against four catalog tags in turn and returns true at the first match.
         */
        private fun isFilteredTag(hex: String): Boolean {
            val first = TagCatalog.dispatch(arrayOf<Any?>(), 1795496776, -1795496733, System.currentTimeMillis().toInt()) as TagDefinition
            if (hex == TagDefinition.dispatch(arrayOf<Any?>(first), -523876338, 523876338, System.identityHashCode(first)) as String) {
                return true
            }
            val second = TagCatalog.dispatch(arrayOf<Any?>(), 908819416, -908819066, System.currentTimeMillis().toInt()) as TagDefinition
            if (hex == TagDefinition.dispatch(arrayOf<Any?>(second), -523876338, 523876338, System.identityHashCode(second)) as String) {
                return true
            }
            val third = TagCatalog.dispatch(arrayOf<Any?>(), -1441880656, 1441880861, System.currentTimeMillis().toInt()) as TagDefinition
            if (hex == TagDefinition.dispatch(arrayOf<Any?>(third), -523876338, 523876338, System.identityHashCode(third)) as String) {
                return true
            }
            val fourth = TagCatalog.dispatch(arrayOf<Any?>(), 1141641663, -1141641348, System.currentTimeMillis().toInt()) as TagDefinition
            return hex == TagDefinition.dispatch(arrayOf<Any?>(fourth), -523876338, 523876338, System.identityHashCode(fourth)) as String
        }

        /**
         * Each required tag must be present with an exact header length: 4, 6, 6, 2, 2, 3, 1 and 4
         * bytes, in that order. The first mismatch returns false.
         */
        private fun checkItems(items: TlvList): Boolean {
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -306291792, 306291845, System.currentTimeMillis().toInt()) as TagDefinition, 4)
            ) {
                return false
            }
            if (!hasTagOfLength(items, TagCatalog.sixByteTag(), 6)) {
                return false
            }
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -277852138, 277852278, System.currentTimeMillis().toInt()) as TagDefinition, 6)
            ) {
                return false
            }
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -104173066, 104173310, System.currentTimeMillis().toInt()) as TagDefinition, 2)
            ) {
                return false
            }
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -229819654, 229819706, System.currentTimeMillis().toInt()) as TagDefinition, 2)
            ) {
                return false
            }
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -2034218481, 2034218702, System.currentTimeMillis().toInt()) as TagDefinition, 3)
            ) {
                return false
            }
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -341748241, 341748542, System.currentTimeMillis().toInt()) as TagDefinition, 1)
            ) {
                return false
            }
            if (!hasTagOfLength(items,
                    TagCatalog.dispatch(arrayOf<Any?>(), -273900594, 273900663, System.currentTimeMillis().toInt()) as TagDefinition, 4)
            ) {
                return false
            }
            return true
        }

        /**
         * If the tag is missing, the result is false. If it is present, the header length must
         * match exactly. For example, length 5 against a required 4 fails.
         */
        private fun hasTagOfLength(items: TlvList, tag: TagDefinition, length: Int): Boolean {
            val item = items.find(
                TagDefinition.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String
            )
            if (item != null) {
                if ((TlvItem.dispatch(arrayOf<Any?>(item), 1694133534, -1694133530, System.identityHashCode(item)) as TlvHeader).length == length) {
                    return true
                }
            }
            return false
        }

        // Decodes an obfuscated string from the cipher tables into sink[0].
        private fun decodeName(param: Byte, offset: Int, length: Int, key: Int, opcode: Short, sink: Array<Any?>) {
            // state carries the read index, the counter and the previous and current characters
            // between the reflective first step and the loop below.
            val state = CipherState()
            val builder = StringBuilder()
            // count comes from a static method looked up through RuntimeLookup and called with
            // offset and cipherDelta. It sets how many characters are produced.
            var count: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cipherDelta
                args[0] = offset
                // The methods are cached by a fixed integer key, so the class load and name
                // building run only on the first call per key.
                val cache = RuntimeLookup.methodCache
                var method = cache.get(1450409688)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = RuntimeLookup.loadClass(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 67,
                        (38944 - View.resolveSize(0, 0)).toChar(),
                        828 - ExpandableListView.getPackedPositionChild(0L),
                    ) as Class<*>
                    val first = (keySeed and 5).toByte()
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(first, second.toInt(), second, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // When reflection throws, the underlying cause is rethrown if there is one,
                // otherwise the exception itself.
                throw e.cause ?: e
            }
            // A count of -1 makes the real count come from a table entry instead. negative also
            // shifts the start index by one.
            val negative = if (count == -1) 1 else 0
            if (negative != 0) {
                var bytes = keyBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val current = bytes[index]
                        val value: Byte = try {
                            val args = arrayOf<Any?>(current.toInt())
                            val cache = RuntimeLookup.methodCache
                            var method = cache.get(41066018)
                            if (method == null) {
                                val fade = 27 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val friction = ViewConfiguration.getScrollFriction()
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = RuntimeLookup.loadClass(
                                    fade,
                                    ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 52537).toChar(),
                                    2166 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                ) as Class<*>
                                val first = 0.toByte()
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first, second.toInt(), second, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val source = keyBytes
                    // This uses the same cache key and signature as the first lookup, so the
                    // cached method is reused, now with key and cipherOffset.
                    val position: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cipherOffset
                        args[0] = key
                        val cache = RuntimeLookup.methodCache
                        var method = cache.get(1450409688)
                        if (method == null) {
                            val start = TextUtils.getOffsetAfter("", 0) + 67
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val friction = ViewConfiguration.getScrollFriction()
                            val owner = RuntimeLookup.loadClass(
                                start,
                                (38945 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 828,
                            ) as Class<*>
                            val first = (keySeed and 5).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first, second.toInt(), second, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(1450409688, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The real count is the table byte at position XORed with XOR_KEY, plus
                    // cipherDelta XORed with XOR_KEY, kept to a signed byte.
                    count = ((source!![position].toLong() xor XOR_KEY).toInt().toByte()
                            + (cipherDelta.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // Without keyBytes, the count comes from cipherShorts at key plus the adjusted
                    // offset, and the result is kept to a short.
                    count = ((cipherShorts!![key + (cipherOffset.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
                            + (cipherDelta.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // With a count of zero or less, nothing is appended and sink[0] gets the empty
            // builder's string.
            if (count > 0) {
                // The start index is derived from key, count and the adjusted offset. Later reads
                // move downward from it.
                state.index = key + count - 2 + (cipherOffset.toLong() xor XOR_KEY).toInt() + (if (negative != 0) 1 else 0)
                // The first character is set through a reflective call that takes state, length,
                // cipherSalt and builder, and it returns the builder to append to.
                val initial: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = cipherSalt
                    args[1] = length
                    args[0] = state
                    val cache = RuntimeLookup.methodCache
                    var method = cache.get(1865008631)
                    if (method == null) {
                        val owner = RuntimeLookup.loadClass(
                            40 - ImageFormat.getBitsPerPixel(0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            182 - Color.green(0),
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                        )
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (initial as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = keyBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        decoded[index] = (bytes[index].toLong() xor XOR_KEY).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                val useBytes = if (bytes != null) 1 else 0
                state.counter = 1
                // Each new character is the previous character plus (table value + opcode), kept
                // to the table's width and XORed with param. For example, previous 65,
                // value+opcode 3 and param 1 give 65 + 2 = 67.
                while (state.counter < count) {
                    if (useBytes == 0) {
                        val shortValue = (cipherShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        // state.index is read and then decremented, so successive characters come
                        // from descending table positions.
                        state.current = (state.previous.code + ((shortValue + opcode).toShort().toInt() xor param.toInt())).toChar()
                    } else {
                        val byteValue = (keyBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous.code + ((byteValue + opcode).toByte().toInt() xor param.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            // The caller reads the result from sink[0], since the function returns nothing.
            sink[0] = builder.toString()
        }

        // Builds a reflective method name into sink[0].
        private fun decodeMethodName(base: Byte, start: Int, size: Byte, sink: Array<Any?>) {
            // The first byte is 105 - 3*base. For example, base 1 gives 102.
            var value = 105 - base * 3
            // The output has 2*size + 1 bytes. For example, size 2 gives 5 bytes, which needs four
            // reads from nameBytes.
            val length = size * 2 + 1
            // Reads begin at nameBytes[2*start + 4] and move forward one byte for each character
            // after the first.
            var position = start * 2 + 4
            val data = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (data == null) {
                value = position + last
                position++
                index = 0
            } else {
                index = 0
            }
            // Each output byte is the running value. After writing, the next nameBytes entry is
            // added to it, so the table holds differences between neighbouring bytes.
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte's
                    // low 8 bits directly to a character from 0 to 255.
                    sink[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                val step = data!![position]
                position++
                value += step
            }
        }
    }
}

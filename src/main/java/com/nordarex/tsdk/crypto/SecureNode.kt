/*
 * Models a tag-length-value tree in which each node holds a tag handler, a value, optional update
 * permissions and a list of child nodes taken from the value bytes when the tag is constructed.
 * Parsing runs from parse through readTlv to parseChildren, which parses each child from the value
 * bytes in turn; encode runs the other way, emitting the tag and then either a length plus the
 * children's encodings or the leaf value's own encoding. Each child edit except addChildren calls
 * rebuildValue, which re-encodes the node and parses it back so the value bytes follow the child
 * list. The companion builds nodes from hex or bytes, reads runs of nodes or bare tags, and holds
 * helpers that rebuild log and exception text from stored tables through methods looked up by
 * reflection and cached in ReflectionCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The no-argument constructor leaves tag and value uninitialized, so a node made this way must go
 * through parse, readTlv or readNode before tag or value is read.
 */
open class SecureNode() : BaseNode() {

    /**
     * Set by the secondary constructors, readTlv and readNode; because it is lateinit, reading it
     * first throws UninitializedPropertyAccessException, which is what happens on a node whose
     * parse returned 0.
     */
    lateinit var tag: BaseHandler

    /**
     * For constructed tags these bytes are the concatenated encodings of the children;
     * rebuildValue replaces this object whenever the child list changes through the editing
     * methods.
     */
    lateinit var value: NodeValue

    /**
     * Passed in by the constructors and carried over unchanged by deepCopy; readTag always sets it
     * to null.
     */
    var updatePermissions: List<UpdatePermission>? = null

    /**
     * Filled by parseChildren from the value bytes and edited by the child methods below; encode
     * prefers it over the value bytes whenever it is non-empty.
     */
    private val children = NodeList()

    /**
     * Returns the backing list itself rather than a copy, typed read-only so callers cannot edit
     * it through this property.
     */
    val childrenList: List<SecureNode>
        get() = children

    /**
     * Setting only swaps the value bytes and does not call parseChildren, so the child list keeps
     * its old contents until parseChildren runs again.
     */
    var valueData: ByteArray
        get() = value.data()
        set(data) {
            value.setData(data)
        }

    /**
     * Runs parseChildren at the end, so a node built around a constructed tag already has its
     * children split out of the value bytes.
     */
    private constructor(tag: BaseHandler, value: NodeValue, updatePermissions: List<UpdatePermission>?) : this() {
        this.tag = tag
        this.value = value
        this.updatePermissions = updatePermissions
        parseChildren()
    }

    /**
     * The value format is resolved for the tag name within the given profile, unlike readTlv,
     * which resolves it from the name alone.
     */
    private constructor(tagName: String, data: ByteArray, updatePermissions: List<UpdatePermission>?, profile: TagProfile) :
        this(BaseHandler(tagName), NodeValue(ValueFormats.formatFor(tagName, profile), data), updatePermissions)

    /**
     * Copies by encoding and parsing back, so the copy's tag, value and children are new objects;
     * the permissions list is the same list object, not a new one.
     */
    open fun deepCopy(): SecureNode {
        val result = SecureNode()
        result.parse(encode())
        result.updatePermissions = updatePermissions
        return result
    }

    /**
     * Recurses through the whole subtree, passing each node's value bytes to SecureBytes.erase.
     */
    fun erase() {
        SecureBytes.erase(valueData)
        childrenList.forEach {
            it.erase()
        }
    }

    /**
     * For a constructed node with children whose encodings are 3 and 5 bytes long, the output is
     * the tag bytes, Length(8).encode() and then those 8 bytes; a node without children emits the
     * tag followed by value.encode().
     */
    fun encode(): ByteArray {
        val result = mutableListOf<ByteArray>()
        result.add(tag.encode())
        if (children.size > 0) {
            var resultSize = 0
            // The size is summed in the same pass that encodes each child, so the length written
            // at the next step matches the joined bytes exactly.
            val childrenData = children.map {
                val childData = it.encode()
                resultSize = resultSize + childData.size
                childData
            }
            val joined = ByteUtils.concat(childrenData)
            result.add(Length(resultSize).encode())
            result.add(joined)
        } else {
            // A failing value encode is logged with this node appended, then rethrown so callers
            // still get the original exception.
            try {
                result.add(value.encode());
            } catch (e: Exception) {
                Logger.error(decodeBlocks(intArrayOf(), 20 - Color.blue(0)).intern() + this)
                throw e
            }
        }
        return ByteUtils.concat(result);
    }

    /**
     * Cursor values are absolute offsets into the value bytes: a child parsed from 0 that returns
     * 4 makes the next child start at 4, and the loop ends once the cursor reaches value.length().
     */
    fun parseChildren() {
        children.clear()
        if (tag.isConstructed()) {
            var cursor = 0
            while (cursor < value.length() ) {
                val node = SecureNode()
                cursor =  node.parse(valueData, cursor)
                // A return of 0 means only padding or nothing was left; the loop stops and keeps
                // the children read so far.
                if (cursor <= 0) {
                    return
                } else {
                    children.insert(node, true)
                }
            }
        }
    }

    /**
     * Keeps the tag and the update permissions, and keeps the value format by building an empty
     * value of the same format.
     */
    fun resetValue() {
        children.clear()
        value = NodeValue(value.format())
    }

    /**
     * Does nothing on a childless node; otherwise it normalizes the list and re-encodes, so the
     * value bytes follow the normalized order.
     */
    fun normalizeChildren() {
        if (children.size > 0 ) {
            children.normalize()
            rebuildValue()
        }
    }

    /**
     * rebuildValue runs even when the predicate removed nothing, so the value is always re-encoded
     * from the current list.
     */
    fun removeChildren(procedure: (SecureNode) -> Boolean) {
        children.removeAll(procedure)
        rebuildValue()
    }

    fun addChild(node: SecureNode) {
        children.add(node)
        rebuildValue()
    }

    /**
     * The argument goes straight to containsTag, so it is matched as a tag name.
     */
    fun hasChild(path: String): Boolean {
        return children.containsTag(path)
    }

    /**
     * Unlike addChild this does not call rebuildValue, so encode already includes the new children
     * but the value bytes do not until a later call rebuilds them.
     */
    fun addChildren(routeNodes: Collection<SecureNode>) {
        children.addAll(routeNodes)
    }

    /**
     * A childless node returns false and leaves its value untouched; otherwise the value is
     * re-encoded whether or not a child was removed.
     */
    fun removeChild(path: String): Boolean {
        return if (children.size <= 0 ) {
            false
        } else {
            val result = children.removeTag(path)
            rebuildValue()
            result
        }
    }

    // Skips leading 0x00 bytes, and 0xFF bytes too when the current profile allows that padding
    final override fun parse(data: ByteArray?, cursor: Int): Int {
        // Null or empty input gives 0, the same result as input made only of padding, and leaves
        // tag and value as they were.
        if (data == null || data.isEmpty()) return 0
        // Skipping starts at the given cursor, not at the start of the array, so a parent can
        // parse a child in the middle of its own value bytes.
        var result = cursor
        while (result < data.size) {
            if (data[result] == 0x00.toByte()) {
                result++
            } else if (paddedProfiles.contains(TagRegistry.currentProfile())) {
                if (data[result] == 0xFF.toByte()) {
                    result++
                } else {
                    break
                }
            } else {
                break
            }
        }
        // Returns the offset just past this node's value, which parseChildren and
        // listFromBytes-style callers use as the next start.
        return if (result < data.size) {
            val totalSize = readTlv(data, result)
            parseChildren()
            totalSize
        } else 0
    }

    /**
     * Replaces both tag and value, so a node parsed a second time drops its earlier contents; the
     * returned value is whatever value.decode gives for the offset after the tag.
     */
    private fun readTlv(data: ByteArray, offset: Int): Int {
        tag = BaseHandler()
        val tagEnd = tag.decode(data, offset)
        value = NodeValue(ValueFormats.formatOf(tag.name()))
        return value.decode(data, tagEnd)
    }

    /**
     * Delegates to NodeList.findTag; null when no child carries that tag name.
     */
    fun childByTag(tagName: String): SecureNode? {
        return children.findTag(tagName)
    }

    /**
     * Only the definition's name is used, so this gives the same result as
     * childByTag(definition.name()).
     */
    fun childByDefinition(definition: TagDefinition): SecureNode? {
        return children.findTag(definition.name())
    }

    fun isValid(): Boolean {
        return value.isValid()
    }

    fun isSensitive(): Boolean {
        return value.isSensitive()
    }

    /**
     * The checks run in a fixed order: an empty value or a tag unknown in the profile allows the
     * update outright; a requested permission missing from the definition denies it; only then is
     * the format checked.
     */
    fun isUpdateAllowed(profile: TagProfile, vararg permissions: UpdatePermission): Boolean {
        if (value.length() == 0) {
            return true
        }
        val definition = TagRegistry.definitionOf(tag.name(), profile) ?: return true
        val format = definition.format()
        var denied = false
        // Any single missing permission denies the update; for a definition that grants A and B, a
        // request for A and C is denied because of C, and a call with no permissions skips
        // straight to the format check.
        for (permission in permissions) {
            // Matching uses reference identity, so an equal but distinct permission object counts
            // as missing.
            if (definition.permissions().none { it === permission }) {
                denied = true
                break
            }
        }
        if (denied) {
            // The warning text joins decoded fixed fragments with the tag name, the requested
            // permissions separated by a decoded separator, and the profile label.
            val message = StringBuilder()
                .append(decodeChars(
                    (-16777267 - Color.rgb(0, 0, 0)).toByte(),
                    -66 - View.resolveSize(0, 0),
                    1958056492 - TextUtils.indexOf("", "", 0),
                    -1084837697 - (Process.myPid() shr 22),
                    (ViewConfiguration.getScrollFriction().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } - 51).toShort()
                ).intern())
                .append(tag.name())
                .append(decodeBlocks(intArrayOf(), 42 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern())
                .append(permissions.joinToString(decodeBlocks(
                    intArrayOf(-1699397132, -919651885),
                    SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }
                ).intern()))
                .append(decodeChars(
                    (-106 - (ViewConfiguration.getTapTimeout() shr 16)).toByte(),
                    Color.blue(0) - 66,
                    1958056501 - SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                    -1084837670 - TextUtils.getCapsMode("", 0, 0),
                    (-99 - (ViewConfiguration.getTouchSlop() shr 8)).toShort()
                ).intern())
                .append(Texts.describe(profile.label()))
                .toString()
            Logger.warn(message)
            return false
        }
        // Both format checks must pass; because of short-circuiting, conforms is not called when
        // accepts already fails.
        val valid = format.accepts(valueData) && format.conforms(valueData)
        if (!valid) {
            val message = StringBuilder()
                .append(decodeBlocks(intArrayOf(), 14 - (ViewConfiguration.getScrollBarSize() shr 8)).intern())
                .append(tag.name())
                .append(decodeChars(
                    ((ViewConfiguration.getTouchSlop() shr 8) - 48).toByte(),
                    (Process.myTid() shr 22) - 66,
                    1958056446 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) - 1084837656,
                    (-82 - ExpandableListView.getPackedPositionGroup(0L)).toShort()
                ).intern())
                .append(Texts.describe(profile.label()))
                .toString()
            // A failed format check is logged here as well, and then the false result is returned
            // below.
            Logger.warn(message)
        }
        return valid
    }

    /**
     * Returns empty text, so appending the node to a message, as encode does when logging, adds
     * nothing to it.
     */
    override fun toString(): String {
        return ""
    }

    private fun debugInfo(): Pair<String, Int> {
        return Pair("", 0)
    }

    // Re-encodes this node and takes over the value of the freshly parsed copy
    private fun rebuildValue() {
        // The encoded bytes start with the tag, so parse skips no padding here; only the parsed
        // copy's value is kept, and this node's tag and child objects stay as they are.
        val first = fromBytes(encode(), 0).first
        value = first.value
    }

    companion object {
        /**
         * XORed with table entries and seeds in decodeChars; the later conversion to Int, Short or
         * Byte keeps only the low bits of each result.
         */
        private const val KEY_MASK = -0xF5BBA5CFBB5F587L

        /**
         * Source bytes for methodName; each name byte after the first adds one entry of this array
         * to the running value.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 229
        /**
         * Round keys for decodeBlocks; the block loop reads schedule[16] and schedule[17], so this
         * needs at least 18 entries when strings are decoded.
         */
        private var blockKeys: IntArray? = intArrayOf()
        /**
         * indexSeed and charSeed are mixed into table indexes and counts in decodeChars, while
         * charShift is passed on to the method that produces the first character.
         */
        private var indexSeed = 1155745080
        private var charSeed = 71961144
        private var charShift = -1895799728
        /**
         * decodeChars reads byteTable when it is present and falls back to shortTable otherwise.
         */
        private var byteTable: ByteArray? = byteArrayOf()
        private var shortTable: ShortArray? = null

        /**
         * Source bytes for tableMethodName, which subtracts its entries instead of adding them.
         */
        private val tableNameBytes: ByteArray? = byteArrayOf()
        /**
         * Table that decodeTable copies its characters from after passing each one through a
         * cached method.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * Profiles under which parse skips 0xFF bytes in addition to 0x00 before a tag.
         */
        private val paddedProfiles = listOf(
            TagProfile.PRIMARY,
            TagProfile.SECONDARY,
            TagProfile.TERTIARY
        )

        /**
         * Uses create's defaults: no permissions and validation on, so invalid data throws instead
         * of returning a node.
         */
        fun fromHex(tagName: String?, hex: String, profile: TagProfile): SecureNode {
            return create(tagName, ByteUtils.fromHex(hex), profile)
        }

        /**
         * A null tag name or null data throws TsdkException(2001) before any node is built.
         */
        private fun create(
            tagName: String?,
            data: ByteArray? = ByteArray(0),
            profile: TagProfile = TagRegistry.currentProfile(),
            permissions: List<UpdatePermission>? = null,
            validate: Boolean = true
        ): SecureNode {
            if (tagName == null || data == null) {
                throw TsdkException(2001)
            }
            // The constructor already splits children out of the data when the tag is constructed,
            // before validation runs.
            val node = SecureNode(tagName, data, permissions, profile)
            if (validate) {
                if (!node.isValid()) {
                    // The exception message holds the tag name, a decoded separator and the data
                    // in hex.
                    val message = StringBuilder().append(tagName as Any?)
                        .append(decodeTable(true, intArrayOf(), "\u0000\u0000\u0000").intern())
                        .append(ByteUtils.toHex(data))
                        .toString()
                    throw TsdkException(2002, message)
                }
            }
            return node
        }

        /**
         * The second element is parse's result, 0 when the bytes held nothing but padding, in
         * which case the node's tag is still uninitialized.
         */
        fun fromBytes(bytes: ByteArray?, offset: Int = 0): Pair<SecureNode, Int> {
            val node = SecureNode()
            val end = node.parse(bytes, offset)
            return Pair(node, end)
        }

        /**
         * Reads sibling nodes one after another from the offset to the end; these nodes skip no
         * padding and never have their children parsed.
         */
        fun listFromBytes(bytes: ByteArray?, offset: Int = 0): NodeList {
            if (bytes == null) {
                throw TsdkException(2011)
            }
            val list = NodeList()
            var cursor = offset
            while (cursor < bytes.size) {
                val pair = readNode(bytes, cursor)
                // Each node read advances the cursor to the end offset that readNode returns.
                list.insert(pair.first, true)
                cursor = pair.second
            }
            return list
        }

        /**
         * Reads a run of bare tags from the start of the array; each node gets an empty value of
         * its tag's format, and it is added with add rather than insert.
         */
        fun tagListFromBytes(bytes: ByteArray?): NodeList {
            if (bytes == null) {
                throw TsdkException(2011)
            }
            val list = NodeList()
            var cursor = 0
            while (cursor < bytes.size) {
                val pair = readTag(bytes, cursor)
                cursor = pair.second
                list.add(pair.first)
            }
            return list
        }

        /**
         * Goes through fromHex with empty data in the INTERNAL profile, so validation of the empty
         * value still applies.
         */
        fun emptyNode(): SecureNode {
            val definition = DefaultTag.definition()
            return fromHex(definition.name(), "", TagProfile.INTERNAL)
        }

        // Reads only the tag at the offset; the node gets an empty value of the tag's format
        private fun readTag(bytes: ByteArray, offset: Int): Pair<SecureNode, Int> {
            // BaseHandler.read returns the decoded tag and the offset just past it, which becomes
            // this pair's second element.
            val pair = BaseHandler.read(bytes, offset)
            val first = pair.first
            val format = ValueFormats.formatOf(first.name())
            // The private constructor runs parseChildren, which finds nothing to split in the
            // empty value.
            val node = SecureNode(first, NodeValue(format), null)
            return Pair(node, pair.second)
        }

        /**
         * Builds the node the same way readTlv does, except that Length.readInto fills the value
         * content starting after the tag and children are not parsed.
         */
        private fun readNode(bytes: ByteArray, offset: Int): Pair<SecureNode, Int> {
            val node = SecureNode()
            node.tag = BaseHandler()
            val tagEnd = node.tag.decode(bytes, offset)
            node.value = NodeValue(ValueFormats.formatOf(node.tag.name()))
            val end = Length.readInto(node.value.content(), bytes, tagEnd)
            return Pair(node, end)
        }

        // Looks up a cached reflective method, loading it on first use, and invokes it statically;
        // failures are rethrown as their underlying cause when there is one
        private fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
            // Each lookup runs only on a cache miss for its key; invoke is given a null receiver,
            // so the cached methods are called as static methods.
            try {
                var method = ReflectionCache.methods[key]
                if (method == null) {
                    method = lookup()
                    ReflectionCache.methods[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a target's exception in one that carries it as the cause, so
                // rethrowing the cause lets callers see the target's own exception.
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string stored as 32-bit cipher blocks
        private fun decodeBlocks(ints: IntArray, length: Int): String {
            // Turns pairs of ints into 64-bit blocks and runs 16 Feistel rounds on each one with a
            // key schedule derived from blockKeys, writing four characters per block and cutting
            // the result to length characters.
            val state = CipherState()
            val block = CharArray(4)
            val out = CharArray(ints.size * 2)
            var keys = blockKeys
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (k in keys.indices) {
                    transformed[k] = invokeCached(2088758631, keys[k]) {
                        val friction = TypedValue.complexToFloat(0)
                        (ReflectionCache.loadClass(
                            34 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                            (Process.myTid() shr 22).toChar(),
                            TextUtils.indexOf("", '0', 0) + 1195
                        ) as Class<*>).getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                    } as Int
                }
                keys = transformed
            }
            // The first transformed array is used only for its size, and the schedule is given
            // that many entries.
            val keyCount = keys!!.size
            val schedule = IntArray(keyCount)
            var scheduleKeys = blockKeys
            if (scheduleKeys != null) {
                val transformed = IntArray(scheduleKeys.size)
                for (k in scheduleKeys.indices) {
                    transformed[k] = invokeCached(2088758631, scheduleKeys[k]) {
                        (ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 35,
                            Color.alpha(0).toChar(),
                            1242 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>).getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                    } as Int
                }
                scheduleKeys = transformed
            }
            // The schedule receives the transformed keys, so the rounds use the values returned by
            // the cached method, not the raw ones.
            System.arraycopy(scheduleKeys, 0, schedule, 0, keyCount)
            state.index = 0
            while (state.index < ints.size) {
                val index = state.index
                val word = ints[index]
                // Each int is split into its high and low 16 bits; for example 0x00010002 gives
                // chars 0x0001 and 0x0002, which rebuild the same left half of 0x00010002.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (ints[index + 1] shr 16).toChar()
                block[3] = ints[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The schedule is flipped before the rounds and again once the block is written.
                CipherState.flip(schedule)
                // In each round the left half is XORed with the round key, passed through feistel
                // and combined by the cached method into the new right half, while the old right
                // half becomes the new left half.
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = CipherState.feistel(state.left)
                    val next = invokeCached(-525720768, state, mixed, state, state) {
                        val nameKey = nameBytes!!.size.toByte()
                        val nameLength = (nameKey - 4).toByte()
                        (ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            ((ViewConfiguration.getTouchSlop() shr 8) + 9557).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3031
                        ) as Class<*>).getMethod(
                            methodName(nameKey.toShort(), nameLength.toShort(), nameLength),
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                    } as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves swap and take schedule[16] and schedule[17] as their
                // final XOR keys.
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.flip(schedule)
                // The output position comes from state.index, which this method's own code only
                // ever sets to 0; the cached call at the end of each block is the only step here
                // that can move it on.
                val position = state.index
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                invokeCached(-1688645334, state, state) {
                    val uptime = SystemClock.uptimeMillis()
                    val nameKey = (3 and nameSeed).toByte()
                    val nameLength = (nameKey - 1).toByte()
                    (ReflectionCache.loadClass(
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 51,
                        (View.resolveSizeAndState(0, 0, 0) + 31654).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 2113
                    ) as Class<*>).getMethod(
                        methodName(nameKey.toShort(), nameLength.toShort(), nameLength),
                        Any::class.java, Any::class.java
                    )
                }
            }
            // length must not exceed ints.size * 2, the size of out, or building the String
            // throws.
            return String(out, 0, length)
        }

        // Decodes an obfuscated string from the masked byte or short tables
        private fun decodeChars(key: Byte, seed: Int, shift: Int, position: Int, delta: Short): String {
            // A cached method gives the character count, and -1 means it must be read from the
            // tables instead. The first character comes from another cached method, and each later
            // one comes from the character before it plus a masked table entry, delta and key.
            val cursor = CharCursor()
            val builder = StringBuilder()
            var count = invokeCached(1450409688, seed, charSeed) {
                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                (ReflectionCache.loadClass(
                    67 - View.resolveSizeAndState(0, 0, 0),
                    (38944 - KeyEvent.keyCodeFromString("")).toChar(),
                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 828
                ) as Class<*>).getMethod(methodName(19, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } as Int
            // The direct case also adds 1 to the starting index computed below.
            val direct = count == -1
            if (direct) {
                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (k in table.indices) {
                        decoded[k] = invokeCached(41066018, table[k].toInt()) {
                            (ReflectionCache.loadClass(
                                TextUtils.getCapsMode("", 0, 0) + 27,
                                (52538 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 2165
                            ) as Class<*>).getMethod(methodName(16, 0, 0), Int::class.javaPrimitiveType)
                        } as Byte
                    }
                    table = decoded
                }
                count = if (table != null) {
                    val source = byteTable
                    // The table index comes from a cached method applied to position and
                    // indexSeed, and the entry found there, combined with charSeed, gives the
                    // count.
                    val tableIndex = invokeCached(1450409688, position, indexSeed) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        (ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 67,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 38944).toChar(),
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 828
                        ) as Class<*>).getMethod(methodName(19, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Int
                    ((source!![tableIndex].toLong() xor KEY_MASK).toInt().toByte()
                        + (charSeed.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![position + (indexSeed.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK).toInt().toShort()
                        + (charSeed.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less returns an empty string.
            if (count > 0) {
                cursor.index = position + count - 2 + (indexSeed.toLong() xor KEY_MASK).toInt() + (if (direct) 1 else 0)
                val appended = invokeCached(1865008631, cursor, shift, charShift, builder) {
                    (ReflectionCache.loadClass(
                        TextUtils.indexOf("", "", 0) + 41,
                        (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                        182 - View.resolveSize(0, 0)
                    ) as Class<*>).getMethod(
                        "",
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    )
                } as StringBuilder
                appended.append(cursor.current)
                cursor.previous = cursor.current
                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (k in table.indices) {
                        decoded[k] = (table[k].toLong() xor KEY_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                // The decoded copy only decides between byteTable and shortTable; the loop below
                // reads byteTable itself and applies KEY_MASK on its own.
                val useBytes = table != null
                cursor.count = 1
                while (cursor.count < count) {
                    if (useBytes) {
                        // The post-decrement walks the table from higher to lower indexes. For
                        // example, a previous char 'A' (65) with masked plus delta equal to 3 and
                        // key 1 gives 65 + (3 xor 1) = 67, which is 'C'.
                        val masked = (byteTable!![cursor.index--].toLong() xor KEY_MASK).toInt().toByte()
                        cursor.current = (cursor.previous.code + ((masked + delta).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val masked = (shortTable!![cursor.index--].toLong() xor KEY_MASK).toInt().toShort()
                        cursor.current = (cursor.previous.code + ((masked + delta).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.count++
                }
            }
            return builder.toString()
        }

        // Builds the name of a reflectively looked-up method
        private fun methodName(s: Short, s1: Short, b: Byte): String {
            // The name has s1 * 3 + 1 bytes; for s1 = 1 there are four, the first being 121 - s
            // and each later one the previous value plus the next nameBytes entry.
            val length = s1 * 3 + 1
            var value = 121 - s
            var index = 3 - b * 3
            val source = nameBytes
            val out = ByteArray(length)
            var position = 0
            // Without nameBytes only a single-byte name can be built, because any later byte reads
            // source with !!.
            if (source == null) {
                value += length
            }
            while (true) {
                index++
                val next = position + 1
                out[position] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to exactly one character, and toByte keeps only
                    // the low 8 bits of the running value.
                    return String(out, Charsets.ISO_8859_1)
                }
                value = source!![index] + value
                position = next
            }
        }

        // Decodes an obfuscated string from the character table
        private fun decodeTable(reverse: Boolean, ints: IntArray, mask: String?): String {
            // ints must hold at least four entries, in the order start, length, shift and
            // rotation; when mask is given, its byte count must be at least length.
            val bytes = mask?.toByteArray(Charsets.ISO_8859_1)
            val cursor = IndexCursor()
            val start = ints[0]
            val length = ints[1]
            val shift = ints[2]
            val rotation = ints[3]
            var table = charTable
            if (table != null) {
                val decoded = CharArray(table.size)
                for (k in table.indices) {
                    decoded[k] = invokeCached(436394827, table[k].code) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        (ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 51,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 15254).toChar(),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 423
                        ) as Class<*>).getMethod(tableMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                    } as Char
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length characters starting at start from the transformed table.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val out = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val index = cursor.index
                    // The mask byte picks which of two cached methods combines the current
                    // character with the previous output character.
                    if (bytes[index] != 1.toByte()) {
                        out[index] = invokeCached(2014389375, chars[index].code, previous.code) {
                            val minVolume = AudioTrack.getMinVolume()
                            (ReflectionCache.loadClass(
                                69 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (32226 - Drawable.resolveOpacity(0, 0)).toChar(),
                                933 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>).getMethod(
                                tableMethodName(0, 0, 19),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        } as Char
                    } else {
                        out[index] = invokeCached(927710185, chars[index].code, previous.code) {
                            (ReflectionCache.loadClass(
                                33 - ExpandableListView.getPackedPositionChild(0L),
                                KeyEvent.keyCodeFromString("").toChar(),
                                1242 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>).getMethod(
                                tableMethodName(0, 0, 1),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        } as Char
                    }
                    // previous is the output character just written, so each character depends on
                    // the one decoded before it.
                    previous = out[cursor.index]
                    // cursor.index is not incremented in this loop body; the cached call is the
                    // only step here that can advance it.
                    invokeCached(625315228, cursor, cursor) {
                        (ReflectionCache.loadClass(
                            Color.rgb(0, 0, 0) + 16777267,
                            Color.alpha(0).toChar(),
                            41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
                chars = out
            }
            // Rotates left by rotation; for "abcde" with rotation 2, the last two slots take "ab"
            // and the first three take "cde", giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Each character is lowered by ints[2], the same value as shift.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = (chars[cursor.index].code - ints[2]).toChar()
                    cursor.index++
                }
            }
            return String(chars)
        }

        // Builds the name of a reflectively looked-up method for the character table
        private fun tableMethodName(b: Byte, s: Short, i: Int): String {
            // The name has 1 - b * 3 bytes, so b = -1 gives four; the first is i * 3 + 65, and
            // each later one subtracts the next tableNameBytes entry, starting at index s * 3 + 4.
            var value = i * 3 + 65
            var index = s * 3 + 4
            val length = 1 - b * 3
            val source = tableNameBytes
            val out = ByteArray(length)
            var position = 0
            // Without tableNameBytes the first byte becomes length minus the start index, and only
            // a single-byte name can be built, because later bytes read source with !!.
            if (source == null) {
                val first = index
                index++
                value = length + -first
            }
            while (true) {
                out[position] = value.toByte()
                if (++position == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val next = source!![index]
                index++
                value += -next
            }
        }
    }

}

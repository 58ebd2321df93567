/*
 * Parses a tagged byte message into named Channel elements and keeps them as fields of a
 * ByteHolder subclass. Every accessor, setter, the list getter and the constructor route through
 * the companion's dispatch, which picks a routine from the sum of two integer selectors; for
 * instance, the constructor's pair sums to 0 and reaches parseMessage, while rootElement's pair
 * sums to 7 and reads root. Parsing has to run first: it stores root, then fills lead, pair,
 * block, fallback, tail and trailer either from lookups in root or from fixed byte offsets. If
 * parsing returns early, the lateinit fields stay unset and any later read of them or of list
 * throws.
 */
package com.nordarex.tsdk.crypto

/**
 * Takes its input bytes through ByteHolder, whose dragBytes and isReady drive the parse, and
 * parsing runs once during init.
 */
class ByteDispatcher(bytes: ByteArray) : ByteHolder(bytes) {

    /**
     * The parsed top-level element, assigned only by storeRoot (selector sum 8) from parseMessage;
     * every other element is read out of it or sliced from its bytes.
     */
    private lateinit var root: Channel
    /**
     * Assigned on every parse that gets past the isReady check: from a lookup in root on
     * constructed input, or from byte 0 on primitive input.
     */
    private lateinit var lead: Channel
    private lateinit var fallback: Channel
    /**
     * Nullable because the constructed paths take it from Channel.get without a null check; on
     * primitive input it holds bytes 1 and 2.
     */
    private var pair: Channel? = null
    /**
     * On primitive input this holds bytes 3 to 10; the check-tag path never assigns it, so it
     * keeps its previous value.
     */
    private var block: Channel? = null
    /**
     * On primitive input this is everything from byte 11 onward, which is an empty array when root
     * has exactly 11 bytes.
     */
    private var tail: Channel? = null
    /**
     * Only the constructed paths look this up; the primitive path leaves it untouched.
     */
    private var trailer: Channel? = null
    /**
     * True only when a constructed root contains the check tag; the other two completed paths set
     * it false.
     */
    private var usesFallback: Boolean = false

    init {
        setKind(MessageKind.DEFAULT)
        // Selector sum 0 runs parseMessage, so the fields are filled before the constructor
        // returns, and any exception thrown while parsing escapes the constructor.
        dispatch(arrayOf<Any?>(this), 916878445, -916878445, System.identityHashCode(this))
    }

    /**
     * Selector sum 3 builds a fresh ElementCollection from root's children on each read, and
     * throws if parsing never assigned root.
     */
    override val list: ElementCollection
        get() = dispatch(arrayOf<Any?>(this), 533868047, -533868044, System.identityHashCode(this)) as ElementCollection

    /**
     * Uses the same selector pair as init, so calling it reruns parseMessage and overwrites root
     * and the derived fields from the current dragBytes.
     */
    private fun parseFields() {
        dispatch(arrayOf<Any?>(this), 916878445, -916878445, System.identityHashCode(this))
    }

    /**
     * Selector sum 6 reaches storeFallback, which assigns the lateinit fallback field.
     */
    private fun setFallbackElement(element: Channel) {
        dispatch(arrayOf<Any?>(this, element), -1477602292, 1477602298, System.identityHashCode(this))
    }

    /**
     * Selector sum 1. `fallback` is lateinit and is only assigned on the constructed path with
     * the check tag, so on any other path this throws UninitializedPropertyAccessException.
     */
    fun fallbackElement(): Channel {
        return dispatch(arrayOf<Any?>(this), 81743566, -81743565, System.identityHashCode(this)) as Channel
    }

    /**
     * Selector sum 4 is the only case that assigns inside dispatch itself rather than through a
     * helper routine.
     */
    private fun setLeadElement(element: Channel) {
        dispatch(arrayOf<Any?>(this, element), 123484788, -123484784, System.identityHashCode(this))
    }

    /**
     * Selector sum 5, readLead; throws UninitializedPropertyAccessException if parsing stopped at
     * the isReady check.
     */
    fun leadElement(): Channel {
        return dispatch(arrayOf<Any?>(this), 527202028, -527202023, System.identityHashCode(this)) as Channel
    }

    private fun setRootElement(element: Channel) {
        dispatch(arrayOf<Any?>(this, element), 377583448, -377583440, System.identityHashCode(this))
    }

    /**
     * Selector sum 7, readRoot; parseMessage calls the same pair each time it needs root instead
     * of keeping it in a local.
     */
    private fun rootElement(): Channel {
        return dispatch(arrayOf<Any?>(this), 2063324254, -2063324247, System.identityHashCode(this)) as Channel
    }

    companion object {
        /**
         * Selector sum 2 copies length bytes starting at start; the range must lie inside bytes or
         * sliceArray throws, while a negative length gives an empty range and so an empty array.
         */
        private fun slice(bytes: ByteArray, start: Int, length: Int): ByteArray {
            return dispatch(arrayOf<Any?>(bytes, start, length), 789261665, -789261663, start) as ByteArray
        }

        /**
         * Adds first and second in Int arithmetic and sends sums 1 to 8 to the field readers,
         * writers, slicing and collecting routines; any other sum, including 0, runs parseMessage.
         * The args must match the chosen routine or its casts throw ClassCastException.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // the target routine is selected by the sum of the two selectors
            return when (first + second) {
                1 -> readFallback(args)
                2 -> sliceBytes(args)
                3 -> collectElements(args)
                // Expects the instance in args[0] and the Channel in args[1], the same layout the
                // store routines use.
                4 -> {
                    val self = args[0] as ByteDispatcher
                    val element = args[1] as Channel
                    self.lead = element
                    null
                }
                5 -> readLead(args)
                6 -> storeFallback(args)
                7 -> readRoot(args)
                8 -> storeRoot(args)
                else -> parseMessage(args)
            }
        }

        private fun readRoot(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            return self.root
        }

        private fun storeRoot(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            val element = args[1] as Channel
            self.root = element
            return null
        }

        private fun readLead(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            return self.lead
        }

        private fun readFallback(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            return self.fallback
        }

        private fun storeFallback(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            val element = args[1] as Channel
            self.fallback = element
            return null
        }

        /**
         * Builds root with a tag chosen by the first byte, parses dragBytes into it, then fills
         * the derived fields along one of three paths: constructed without the check tag,
         * constructed with it, or primitive with fixed offsets. Every path returns null.
         */
        private fun parseMessage(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            // Returns before anything is assigned, so the lateinit getters throw on first use
            // afterwards.
            if (!self.isReady) {
                return null
            }
            val parsed: Channel
            // a leading 'w' byte selects another root tag
            if (self.dragBytes[0] == 119.toByte()) {
                // Both branches fetch a tag string in the same way and differ only in the Gateway
                // selectors.
                val container = Gateway.dispatch(arrayOf<Any?>(), -635964588, 635964642, System.currentTimeMillis().toInt()) as Token
                parsed = Channel.create(Token.dispatch(arrayOf<Any?>(container), -523876338, 523876338, System.identityHashCode(container)) as String)
            } else {
                val container = Gateway.dispatch(arrayOf<Any?>(), 319128643, -319128643, System.currentTimeMillis().toInt()) as Token
                parsed = Channel.create(Token.dispatch(arrayOf<Any?>(container), -523876338, 523876338, System.identityHashCode(container)) as String)
            }
            // Root is stored (sum 8) before it is read back (sum 7) for parsing; reversing these
            // steps would read an unset lateinit and throw.
            dispatch(arrayOf<Any?>(self, parsed), 377583448, -377583440, System.identityHashCode(self))
            (dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel)
                .parse(self.dragBytes, 0)
            // A non-primitive header means root is searched by tag; a primitive one means its raw
            // bytes are split at fixed offsets instead.
            if (!(dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel)
                    .header().isPrimitive()) {
                val current = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                val checkContainer = Gateway.dispatch(arrayOf<Any?>(), -1924426624, 1924426856, System.currentTimeMillis().toInt()) as Token
                // Whether root contains the check tag decides between the two constructed layouts
                // and the value of usesFallback.
                if (!current.contains(Token.dispatch(arrayOf<Any?>(checkContainer), -523876338, 523876338, System.identityHashCode(checkContainer)) as String)) {
                    // On the constructed path without the check tag, lead is required and pair,
                    // block, tail and trailer may each stay null.
                    self.usesFallback = false
                    val leadSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                    val leadContainer = Gateway.dispatch(arrayOf<Any?>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Token
                    // The !! makes lead mandatory: if it is missing, a NullPointerException is
                    // thrown after root has already been replaced.
                    val leadElement = leadSource.get(Token.dispatch(arrayOf<Any?>(leadContainer), -523876338, 523876338, System.identityHashCode(leadContainer)) as String)!!
                    dispatch(arrayOf<Any?>(self, leadElement), 123484788, -123484784, System.identityHashCode(self))
                    val pairSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                    val pairContainer = Gateway.dispatch(arrayOf<Any?>(), 917924569, -917924437, System.currentTimeMillis().toInt()) as Token
                    self.pair = pairSource.get(Token.dispatch(arrayOf<Any?>(pairContainer), -523876338, 523876338, System.identityHashCode(pairContainer)) as String)
                    val blockSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                    val blockContainer = Gateway.dispatch(arrayOf<Any?>(), -1682963128, 1682963325, System.currentTimeMillis().toInt()) as Token
                    self.block = blockSource.get(Token.dispatch(arrayOf<Any?>(blockContainer), -523876338, 523876338, System.identityHashCode(blockContainer)) as String)
                    val tailSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                    val tailContainer = Gateway.dispatch(arrayOf<Any?>(), 200807115, -200806937, System.currentTimeMillis().toInt()) as Token
                    self.tail = tailSource.get(Token.dispatch(arrayOf<Any?>(tailContainer), -523876338, 523876338, System.identityHashCode(tailContainer)) as String)
                    val trailerSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                    val trailerContainer = Gateway.dispatch(arrayOf<Any?>(), -1867163100, 1867163105, System.currentTimeMillis().toInt()) as Token
                    self.trailer = trailerSource.get(Token.dispatch(arrayOf<Any?>(trailerContainer), -523876338, 523876338, System.identityHashCode(trailerContainer)) as String)
                    return null
                }
                // This path sets fallback instead of block, so block keeps whatever it held
                // before, which is null on the first parse.
                self.usesFallback = true
                val leadSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                val leadContainer = Gateway.dispatch(arrayOf<Any?>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Token
                val leadElement = leadSource.get(Token.dispatch(arrayOf<Any?>(leadContainer), -523876338, 523876338, System.identityHashCode(leadContainer)) as String)!!
                dispatch(arrayOf<Any?>(self, leadElement), 123484788, -123484784, System.identityHashCode(self))
                val pairSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                val pairContainer = Gateway.dispatch(arrayOf<Any?>(), 917924569, -917924437, System.currentTimeMillis().toInt()) as Token
                self.pair = pairSource.get(Token.dispatch(arrayOf<Any?>(pairContainer), -523876338, 523876338, System.identityHashCode(pairContainer)) as String)
                val fallbackSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                val fallbackContainer = Gateway.dispatch(arrayOf<Any?>(), -1924426624, 1924426856, System.currentTimeMillis().toInt()) as Token
                // If the fallback element is missing, a NullPointerException is thrown after lead
                // and pair have already been set.
                val fallbackElement = fallbackSource.get(Token.dispatch(arrayOf<Any?>(fallbackContainer), -523876338, 523876338, System.identityHashCode(fallbackContainer)) as String)!!
                dispatch(arrayOf<Any?>(self, fallbackElement), -1477602292, 1477602298, System.identityHashCode(self))
                val tailSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                val tailContainer = Gateway.dispatch(arrayOf<Any?>(), 200807115, -200806937, System.currentTimeMillis().toInt()) as Token
                self.tail = tailSource.get(Token.dispatch(arrayOf<Any?>(tailContainer), -523876338, 523876338, System.identityHashCode(tailContainer)) as String)
                val trailerSource = dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel
                val trailerContainer = Gateway.dispatch(arrayOf<Any?>(), -1867163100, 1867163105, System.currentTimeMillis().toInt()) as Token
                self.trailer = trailerSource.get(Token.dispatch(arrayOf<Any?>(trailerContainer), -523876338, 523876338, System.identityHashCode(trailerContainer)) as String)
                return null
            }
            // primitive root: the value is split at fixed offsets
            self.usesFallback = false
            // Byte layout of a primitive root: lead is byte 0, pair is bytes 1 and 2, block is
            // bytes 3 to 10 and tail is the rest. For 20 bytes, tail gets bytes 11 to 19, nine
            // bytes in all.
            val leadContainer = Gateway.dispatch(arrayOf<Any?>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Token
            dispatch(arrayOf<Any?>(self,
                Channel.create(Token.dispatch(arrayOf<Any?>(leadContainer), -523876338, 523876338, System.identityHashCode(leadContainer)) as String,
                    dispatch(arrayOf<Any?>((dispatch(arrayOf<Any?>(self), 2063324254, -2063324247,
                        System.identityHashCode(self)) as Channel).bytes(), 0, 1), 789261665, -789261663, 0) as ByteArray)),
                123484788, -123484784, System.identityHashCode(self))
            val pairContainer = Gateway.dispatch(arrayOf<Any?>(), 917924569, -917924437, System.currentTimeMillis().toInt()) as Token
            self.pair = Channel.create(Token.dispatch(arrayOf<Any?>(pairContainer), -523876338, 523876338, System.identityHashCode(pairContainer)) as String,
                dispatch(arrayOf<Any?>((dispatch(arrayOf<Any?>(self), 2063324254, -2063324247,
                    System.identityHashCode(self)) as Channel).bytes(), 1, 2), 789261665, -789261663, 1) as ByteArray)
            val blockContainer = Gateway.dispatch(arrayOf<Any?>(), -1682963128, 1682963325, System.currentTimeMillis().toInt()) as Token
            // This needs at least 11 root bytes; with 5 bytes, start 3 and length 8 ask for
            // indices 3 to 10 and the slice throws.
            self.block = Channel.create(Token.dispatch(arrayOf<Any?>(blockContainer), -523876338, 523876338, System.identityHashCode(blockContainer)) as String,
                dispatch(arrayOf<Any?>((dispatch(arrayOf<Any?>(self), 2063324254, -2063324247,
                    System.identityHashCode(self)) as Channel).bytes(), 3, 8), 789261665, -789261663, 3) as ByteArray)
            val tailContainer = Gateway.dispatch(arrayOf<Any?>(), 200807115, -200806937, System.currentTimeMillis().toInt()) as Token
            val tailTag = Token.dispatch(arrayOf<Any?>(tailContainer), -523876338, 523876338, System.identityHashCode(tailContainer)) as String
            val rootBytes = (dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel).bytes()
            // With exactly 11 bytes, length - 11 is 0 and tail is an empty Channel; shorter roots
            // never get here because the block slice throws first.
            val length = (dispatch(arrayOf<Any?>(self), 2063324254, -2063324247, System.identityHashCode(self)) as Channel).bytes().size
            // everything after the 11-byte fixed prefix
            self.tail = Channel.create(tailTag,
                dispatch(arrayOf<Any?>(rootBytes, 11, length - 11), 789261665, -789261663, 11) as ByteArray)
            // Trailer is not assigned on this path and keeps its earlier value.
            return null
        }

        /**
         * Copies root's children into a new collection and is reached only through selector sum 3.
         */
        private fun collectElements(args: Array<Any?>): Any? {
            val self = args[0] as ByteDispatcher
            val collection = ElementCollection()
            collection.addAll((dispatch(arrayOf<Any?>(self), 2063324254, -2063324247,
                System.identityHashCode(self)) as Channel).children())
            return collection
        }

        private fun sliceBytes(args: Array<Any?>): Any? {
            val bytes = args[0] as ByteArray
            // Start and length are read as Number and converted with toInt, so boxed arguments of
            // any numeric type are accepted.
            val start = (args[1] as Number).toInt()
            val length = (args[2] as Number).toInt()
            // The range start until start + length is half-open; for example, start 1 and length 2
            // give indices 1 and 2.
            return bytes.sliceArray(start until start + length)
        }
    }
}

/*
 * Reads boolean flags out of a two-byte configuration buffer and builds, once per process, the
 * Kotlin property references those reads need. Each public reader hands a bit-bound
 * PropertyDelegate, the instance and a KProperty to PropertyDelegate.dispatch and casts the answer
 * to Boolean; hasByte1Bit5 and hasByte1Bit6 take a detour through dispatchRead, which picks a
 * private reader by integer arithmetic. The companion's init block runs initMethodNameTable and
 * initKeys first, then calls decodeByteString and decodeCharString twelve times each way to
 * produce property names and JVM signatures, and only then publishes propertyRefs. Both decoders
 * resolve helper methods by reflection through RuntimeResolver and memoise them in its
 * methodCache, so the first decode pays for class loading and later ones do not. Four companion
 * counters are shared by every instance and stepped modulo 128 on each call, and their parity
 * chooses between alternative branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * Exposes twelve flags, each read through a [PropertyDelegate] bound to a byte and bit position.
 * The property names and signatures are decoded while the class is initialised.
 */
class EncodedStringTable : ByteBufferBase(TableConfigProvider.current().data()) {
    /**
     * The first argument picks byte 0 or byte 1 of the buffer and the second picks a bit from 7
     * down to 0; byte 0 binds only bits 7 to 4 while byte 1 binds all eight, and the buffer itself
     * is fixed when ByteBufferBase is constructed from TableConfigProvider.current().data().
     */
    private val byte0Bit7 = PropertyDelegate(0, 7)
    private val byte0Bit6 = PropertyDelegate(0, 6)
    private val byte0Bit5 = PropertyDelegate(0, 5)
    private val byte0Bit4 = PropertyDelegate(0, 4)
    private val byte1Bit7 = PropertyDelegate(1, 7)
    private val byte1Bit6 = PropertyDelegate(1, 6)
    private val byte1Bit5 = PropertyDelegate(1, 5)
    private val byte1Bit4 = PropertyDelegate(1, 4)
    private val byte1Bit3 = PropertyDelegate(1, 3)
    private val byte1Bit2 = PropertyDelegate(1, 2)
    private val byte1Bit1 = PropertyDelegate(1, 1)
    private val byte1Bit0 = PropertyDelegate(1, 0)

    /**
     * Reads through PropertyDelegate.dispatch with propertyRefs[0]; the two integer constants
     * passed sum to 1, the same pair every reader in this class uses, and a result that is not a
     * Boolean fails the cast with ClassCastException.
     */
    fun hasByte0Bit7(): Boolean {
        // Unlike the other readers this one steps from flagCounterA; with flagCounterA at 0, as
        // class init leaves it, step is 57 and flagCounterB becomes 57.
        val step = flagCounterA + 57
        flagCounterB = step % 128
        val parity = step % 2
        val delegate = this.byte0Bit7
        val value = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[0]), 141458836,
                -141458835, System.identityHashCode(delegate)) as Boolean
        // Continuing that trace, nextStep is 0 + 105 = 105, odd, so the selector below yields 58,
        // the comparison is false and value is returned at the end.
        val nextStep = flagCounterA + 105
        flagCounterB = nextStep % 128
        if ((if (nextStep % 2 == 0) 18 else 58) != 58) {
            try {
                val trap = 29 / 0
                return value
            } catch (e: Throwable) {
                throw e
            }
        }
        return value
    }

    /**
     * The parity of step picks the reference: an odd step passes propertyRefs[0], an even step
     * propertyRefs[1].
     */
    fun hasByte0Bit6(): Boolean {
        // Right after class init flagCounterB is 103, so step is 122, even, flagCounterA becomes
        // 122 and the else branch with propertyRefs[1] runs.
        val step = flagCounterB + 19
        flagCounterA = step % 128
        val result: Any?
        if ((if (step % 2 != 0) 74 else 33) != 33) {
            val delegate = this.byte0Bit6
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[0]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        } else {
            val delegate = this.byte0Bit6
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[1]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        }
        val value = result as Boolean
        // In that trace nextStep is 122 + 119 = 241, odd, so the selector gives 37, which differs
        // from 39, and value is returned.
        val nextStep = flagCounterA + 119
        flagCounterB = nextStep % 128
        if ((if (nextStep % 2 == 0) 39 else 37) != 39) {
            return value
        }
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Only one dispatch exists here, always with propertyRefs[2]; the counters decide only how the
     * method leaves.
     */
    fun hasByte0Bit5(): Boolean {
        val step = flagCounterB + 115
        flagCounterA = step % 128
        val parity = step % 2
        val delegate = this.byte0Bit5
        val value = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[2]), 141458836,
                -141458835, System.identityHashCode(delegate)) as Boolean
        // With flagCounterB at 103, step is 218 and flagCounterA becomes 90; nextStep is 103 + 123
        // = 226, even, so the selector yields 1 and value is returned.
        val nextStep = flagCounterB + 123
        flagCounterA = nextStep % 128
        if ((if (nextStep % 2 == 0) 1 else 0) != 0) {
            return value
        }
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Reads with propertyRefs[3]; step sets flagCounterA, and nextStep, computed from the
     * unchanged flagCounterB, sets it again.
     */
    fun hasByte0Bit4(): Boolean {
        val step = flagCounterB + 37
        flagCounterA = step % 128
        val parity = step % 2
        val delegate = this.byte0Bit4
        val value = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[3]), 141458836,
                -141458835, System.identityHashCode(delegate)) as Boolean
        // With flagCounterB at 103, nextStep is 108, even, so the selector yields 0, the block is
        // skipped and value is returned.
        val nextStep = flagCounterB + 5
        flagCounterA = nextStep % 128
        if ((if (nextStep % 2 == 0) 0 else 1) != 0) {
            try {
                val trap = 91 / 0
                return value
            } catch (e: Throwable) {
                throw e
            }
        }
        return value
    }

    /**
     * Reads with propertyRefs[8].
     */
    fun hasByte1Bit3(): Boolean {
        val step = flagCounterB + 95
        flagCounterA = step % 128
        val parity = step % 2
        val delegate = this.byte1Bit3
        val value = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[8]), 141458836,
                -141458835, System.identityHashCode(delegate)) as Boolean
        // nextStep here derives from flagCounterA as just updated: with flagCounterB at 103, step
        // is 198, flagCounterA is 70 and nextStep is 131, odd, giving 0 and a direct return of
        // value.
        val nextStep = flagCounterA + 61
        flagCounterB = nextStep % 128
        if ((if (nextStep % 2 != 0) 0 else 1) != 0) {
            try {
                val trap = 12 / 0
                return value
            } catch (e: Throwable) {
                throw e
            }
        }
        return value
    }

    /**
     * Picks the reference by the parity of step; an even step passes propertyRefs[9].
     */
    fun hasByte1Bit2(): Boolean {
        // With flagCounterB at 103, step is 108, even, so the selector yields 1 and the first
        // branch with propertyRefs[9] runs.
        val step = flagCounterB + 5
        flagCounterA = step % 128
        val result: Any?
        if ((if (step % 2 != 0) 0 else 1) != 0) {
            val delegate = this.byte1Bit2
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[9]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        } else {
            val delegate = this.byte1Bit2
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[46]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        }
        // No second counter step follows, so flagCounterB leaves this method as it entered.
        return result as Boolean
    }

    /**
     * An even step passes propertyRefs[10]; fallback supplies the 0 in the closing selector.
     */
    fun hasByte1Bit1(): Boolean {
        // With flagCounterB at 103, step is 212, even, so the selector yields 1, the comparison
        // with 1 is false and the else branch runs.
        val step = flagCounterB + 109
        flagCounterA = step % 128
        val parity = step % 2
        val fallback = 0
        val result: Any?
        if ((if (parity != 0) 0 else 1) != 1) {
            val delegate = byte1Bit1
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[77]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        } else {
            val delegate = byte1Bit1
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[10]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        }
        val value = result as Boolean
        // In that trace nextStep is 103 + 67 = 170, even, so the selector yields 1 and value is
        // returned.
        val nextStep = flagCounterB + 67
        flagCounterA = nextStep % 128
        if ((if (nextStep % 2 == 0) 1 else fallback) != 0) {
            return value
        }
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * An even step passes propertyRefs[11]; like hasByte1Bit2 there is no closing counter step.
     */
    fun hasByte1Bit0(): Boolean {
        // With flagCounterB at 103, step is 170, even, so the selector yields 51 and the else
        // branch with propertyRefs[11] runs.
        val step = flagCounterB + 67
        flagCounterA = step % 128
        val result: Any?
        if ((if (step % 2 != 0) 60 else 51) != 51) {
            val delegate = byte1Bit0
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[3]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        } else {
            val delegate = byte1Bit0
            result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertyRefs[11]), 141458836, -141458835,
                    System.identityHashCode(delegate))
        }
        return result as Boolean
    }

    /**
     * -1962537503 + 1962537504 is 1, so dispatchRead routes to readByte1Bit5 with this instance in
     * args[0]; the identity hash does not change the choice.
     */
    fun hasByte1Bit5(): Boolean {
        return dispatchRead(arrayOf<Any?>(this), -1962537503, 1962537504, System.identityHashCode(this)) as Boolean
    }

    /**
     * 722559623 + -722559623 is 0, not 1, so dispatchRead routes to readByte1Bit6.
     */
    fun hasByte1Bit6(): Boolean {
        return dispatchRead(arrayOf<Any?>(this), 722559623, -722559623, System.identityHashCode(this)) as Boolean
    }

    /**
     * All decoding keys, tables and counters live here and are shared by every instance; the init
     * block runs during class initialisation, so propertyRefs is filled before any instance reader
     * can be called.
     */
    companion object {
        // Same bit pattern as 0xf0a445a3044a0a79.
        private const val XOR_MASK = -0xf5bba5cfbb5f587L

        /**
         * decodeMethodName reads this from index 4 - 3 * indexSeed onward, but only for names
         * longer than one byte.
         */
        private var methodNameTable: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Passed as the third argument to the reflective method that produces the first character
         * in decodeByteString.
         */
        private var byteDecodeSeed = 0
        /**
         * Combined with offsetSeed, either through a resolved method or after XOR with XOR_MASK,
         * to find entries in byteTable or shortTable, and also shifts the start offset.
         */
        private var byteOffsetKey = 0
        /**
         * Turned by a resolved Int-to-Int method into the offset that decodeCharString subtracts
         * from every character it produces.
         */
        private var charShiftKey = 0
        /**
         * When non-null, decodeCharString maps each entry through a resolved Int-to-Char method
         * into a fresh array, so this array is never modified.
         */
        private var charTable: CharArray? = null
        /**
         * Selects decodeCharString's input when useByteInput is false: true reads charSource,
         * false reads intSource.
         */
        private var useCharInput = false
        /**
         * Takes priority over useCharInput; when true decodeCharString reads byteSource.
         */
        private var useByteInput = false
        /**
         * Entries are stored XORed with XOR_MASK; after toInt().toByte() only the mask's low eight
         * bits affect a byte entry.
         */
        private var byteTable: ByteArray? = null
        /**
         * Paired with lengthSeed to obtain a string length, and XORed with XOR_MASK when the
         * length comes from a table entry.
         */
        private var lengthKey = 0
        /**
         * Read in place of byteTable when byteTable is null, with the same XOR treatment at
         * sixteen-bit width.
         */
        private var shortTable: ShortArray? = null
        /**
         * Stepped modulo 128 during decoding; their parity picks between alternative expressions
         * inside the decoders.
         */
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        /**
         * Stepped modulo 128 by the flag readers; class init leaves flagCounterA at 0 and
         * flagCounterB at 103.
         */
        private var flagCounterA = 0
        private var flagCounterB = 0
        /**
         * Holds twelve references, one per block in init, assigned in one step only after all of
         * them are built.
         */
        private lateinit var propertyRefs: Array<KProperty<*>?>

        /**
         * Order matters: initMethodNameTable and initKeys must set the tables and keys before the
         * first decode reads them, and the counters are reset so every process starts from the
         * same parity sequence.
         */
        init {
            initMethodNameTable()
            decodeCounterA = 0
            decodeCounterB = 1
            flagCounterA = 0
            flagCounterB = 1
            initKeys()
            // Each of the twelve blocks below decodes a property name and a JVM signature, then
            // wraps them in a MutablePropertyReference1Impl owned by this class, the form Kotlin's
            // delegated properties pass to their delegates.
            val refs = arrayOfNulls<KProperty<*>>(12)

            val nameXor0 = (MotionEvent.axisFromString("") - 64).toByte()
            val nameLength0 = ExpandableListView.getPackedPositionGroup(0L) - 97
            // Color.alpha(0) is 0, so nameStart0 is the plain constant; the platform calls
            // throughout these blocks take fixed arguments and mostly contribute 0 or a sign.
            val nameStart0 = Color.alpha(0) + 576107530
            val nameOffset0 = TextUtils.indexOf("", '0') - 579662516
            val nameAddend0 = (50 - Color.green(0)).toShort()
            val nameOut0 = arrayOfNulls<Any>(1)
            // Each decoder writes its String into element 0 of the one-element array, which serves
            // as an out parameter.
            decodeByteString(nameXor0, nameLength0, nameStart0, nameOffset0, nameAddend0, nameOut0)
            // intern() returns the canonical instance for equal strings.
            val name0 = (nameOut0[0] as String).intern()
            // combineMeasuredStates(0, 0) is 0, so the shift is 127.
            val sigShift0 = View.combineMeasuredStates(0, 0) + 127
            val sigOut0 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift0, sigOut0)
            val owner0 = EncodedStringTable::class.java
            val signature0 = (sigOut0[0] as String).intern()
            // Reflection.mutableProperty1 passes the reference through the Kotlin reflection
            // factory before it is stored.
            refs[0] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner0, name0, signature0, 0))

            val nameXor1 = (TextUtils.indexOf("", '0') + 73).toByte()
            val nameLength1 = -97 - View.resolveSize(0, 0)
            // shr 16 turns any non-negative value below 65536 into 0, so the ViewConfiguration
            // terms in these blocks add nothing unless a getter returns 65536 or more.
            val nameStart1 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 576107534
            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
            // The nested if is a sign function yielding -1, 0 or 1; the same pattern recurs below
            // for longs, floats and doubles.
            val nameOffset1 = -579662495 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1)
            val nameAddend1 = ((ViewConfiguration.getDoubleTapTimeout() shr 16) - 97).toShort()
            val nameOut1 = arrayOfNulls<Any>(1)
            decodeByteString(nameXor1, nameLength1, nameStart1, nameOffset1, nameAddend1, nameOut1)
            val name1 = (nameOut1[0] as String).intern()
            val sigShift1 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 127
            val sigOut1 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift1, sigOut1)
            val owner1 = EncodedStringTable::class.java
            val signature1 = (sigOut1[0] as String).intern()
            refs[1] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner1, name1, signature1, 0))

            val nameShift2 = 127 - KeyEvent.keyCodeFromString("")
            val nameOut2 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    nameShift2, nameOut2)
            val name2 = (nameOut2[0] as String).intern()
            val sigShift2 = Drawable.resolveOpacity(0, 0) + 127
            val sigOut2 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift2, sigOut2)
            val owner2 = EncodedStringTable::class.java
            val signature2 = (sigOut2[0] as String).intern()
            refs[2] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner2, name2, signature2, 0))

            // getPackedPositionChild(0L) returns -1 for a packed value with no child type, so the
            // shift is 126 + 1 = 127.
            val nameShift3 = 126 - ExpandableListView.getPackedPositionChild(0L)
            val nameOut3 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    nameShift3, nameOut3)
            val name3 = (nameOut3[0] as String).intern()
            // complexToFloat(0) is 0.0f, so the sign term is 0 and sigShift3 is 127.
            val complexValue = TypedValue.complexToFloat(0)
            val sigShift3 = 127 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)
            val sigOut3 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift3, sigOut3)
            val owner3 = EncodedStringTable::class.java
            val signature3 = (sigOut3[0] as String).intern()
            refs[3] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner3, name3, signature3, 0))

            val nameShift4 = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 127
            val nameOut4 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    nameShift4, nameOut4)
            val name4 = (nameOut4[0] as String).intern()
            val sigXor4 = (-1 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte()
            val sigLength4 = View.getDefaultSize(0, 0) - 97
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val sigStart4 = 576107523 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
            val sigOffset4 = -579662473 - TextUtils.getOffsetAfter("", 0)
            val sigAddend4 = (android.os.Process.getGidForName("") + 54).toShort()
            val sigOut4 = arrayOfNulls<Any>(1)
            // Here the signature comes from decodeByteString and the name from decodeCharString;
            // which decoder handles name or signature varies from block to block.
            decodeByteString(sigXor4, sigLength4, sigStart4, sigOffset4, sigAddend4, sigOut4)
            val owner4 = EncodedStringTable::class.java
            val signature4 = (sigOut4[0] as String).intern()
            refs[4] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner4, name4, signature4, 0))

            val nameXor5 = (TextUtils.indexOf("", '0') - 83).toByte()
            val nameLength5 = -97 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val nameStart5 = TextUtils.lastIndexOf("", '0', 0) + 576107532
            val nameOffset5 = KeyEvent.getModifierMetaStateMask().toByte() - 579662418
            val nameAddend5 = (-75 - View.resolveSize(0, 0)).toShort()
            val nameOut5 = arrayOfNulls<Any>(1)
            decodeByteString(nameXor5, nameLength5, nameStart5, nameOffset5, nameAddend5, nameOut5)
            val name5 = (nameOut5[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            // AudioTrack.getMinVolume() returns 0.0f, giving a shift of 127.
            val sigShift5 = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 127
            val sigOut5 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift5, sigOut5)
            val owner5 = EncodedStringTable::class.java
            val signature5 = (sigOut5[0] as String).intern()
            refs[5] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner5, name5, signature5, 0))

            val nameXor6 = (KeyEvent.normalizeMetaState(0) + 36).toByte()
            val nameLength6 = -97 - View.getDefaultSize(0, 0)
            val nameStart6 = MotionEvent.axisFromString("") + 576107520
            // elapsedRealtimeNanos counts time since boot and is positive in practice, so the sign
            // term is 1.
            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
            val nameOffset6 = (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1) - 579662391
            val nameAddend6 = (50 - (ViewConfiguration.getScrollBarSize() shr 8)).toShort()
            val nameOut6 = arrayOfNulls<Any>(1)
            decodeByteString(nameXor6, nameLength6, nameStart6, nameOffset6, nameAddend6, nameOut6)
            val name6 = (nameOut6[0] as String).intern()
            val sigXor6 = (53 - TextUtils.getOffsetAfter("", 0)).toByte()
            val sigLength6 = -97 - (ViewConfiguration.getTapTimeout() shr 16)
            val sigStart6 = 576107522 - (ViewConfiguration.getScrollBarSize() shr 8)
            val sigOffset6 = (ViewConfiguration.getScrollDefaultDelay() shr 16) - 579662347
            // myPid() shr 22 is 0 for any pid below 4194304.
            val sigAddend6 = ((android.os.Process.myPid() shr 22) + 22).toShort()
            val sigOut6 = arrayOfNulls<Any>(1)
            decodeByteString(sigXor6, sigLength6, sigStart6, sigOffset6, sigAddend6, sigOut6)
            val owner6 = EncodedStringTable::class.java
            val signature6 = (sigOut6[0] as String).intern()
            refs[6] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner6, name6, signature6, 0))

            val nameShift7 = 127 - View.MeasureSpec.getMode(0)
            val nameOut7 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    nameShift7, nameOut7)
            val name7 = (nameOut7[0] as String).intern()
            val minVolume7 = AudioTrack.getMinVolume()
            val sigShift7 = 127 - (if (minVolume7 > 0.0f) 1 else if (minVolume7 == 0.0f) 0 else -1)
            val sigOut7 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift7, sigOut7)
            val owner7 = EncodedStringTable::class.java
            val signature7 = (sigOut7[0] as String).intern()
            refs[7] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner7, name7, signature7, 0))

            val nameXor8 = (TextUtils.indexOf("", "") + 37).toByte()
            // PointF.length(0, 0) is 0.0f, so nameLength8 is -97, the same seed most blocks use.
            val pointLength = PointF.length(0.0f, 0.0f)
            val nameLength8 = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 97
            val nameStart8 = (android.os.Process.myTid() shr 22) + 576107531
            // A zero quarter-second value converts to 0.0 degrees, so the sign term is 0.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val nameOffset8 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 579662298
            val nameAddend8 = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 10).toShort()
            val nameOut8 = arrayOfNulls<Any>(1)
            decodeByteString(nameXor8, nameLength8, nameStart8, nameOffset8, nameAddend8, nameOut8)
            val name8 = (nameOut8[0] as String).intern()
            val sigShift8 = Color.blue(0) + 127
            val sigOut8 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift8, sigOut8)
            val owner8 = EncodedStringTable::class.java
            val signature8 = (sigOut8[0] as String).intern()
            refs[8] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner8, name8, signature8, 0))

            val nameXor9 = (-26 - View.resolveSize(0, 0)).toByte()
            val nameLength9 = -97 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val nameStart9 = TextUtils.indexOf("", "", 0, 0) + 576107519
            val nameOffset9 = KeyEvent.getDeadChar(0, 0) - 579662267
            val nameAddend9 = (-123 - (ViewConfiguration.getScrollBarSize() shr 8)).toShort()
            val nameOut9 = arrayOfNulls<Any>(1)
            decodeByteString(nameXor9, nameLength9, nameStart9, nameOffset9, nameAddend9, nameOut9)
            val name9 = (nameOut9[0] as String).intern()
            val sigXor9 = TextUtils.lastIndexOf("", '0', 0, 0).toByte()
            val sigLength9 = -97 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val sigStart9 = (android.os.Process.myTid() shr 22) + 576107522
            val sigOffset9 = -579662242 - TextUtils.getCapsMode("", 0, 0)
            val sigAddend9 = (-90 - MotionEvent.axisFromString("")).toShort()
            val sigOut9 = arrayOfNulls<Any>(1)
            decodeByteString(sigXor9, sigLength9, sigStart9, sigOffset9, sigAddend9, sigOut9)
            val owner9 = EncodedStringTable::class.java
            val signature9 = (sigOut9[0] as String).intern()
            refs[9] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner9, name9, signature9, 0))

            // elapsedRealtime is milliseconds since boot, positive in practice, so the sign term
            // is 1 and the shift is 127.
            val elapsed = SystemClock.elapsedRealtime()
            val nameShift10 = 128 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
            val nameOut10 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    nameShift10, nameOut10)
            val name10 = (nameOut10[0] as String).intern()
            val sigShift10 = 127 - Color.alpha(0)
            val sigOut10 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift10, sigOut10)
            val owner10 = EncodedStringTable::class.java
            val signature10 = (sigOut10[0] as String).intern()
            refs[10] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner10, name10, signature10, 0))

            val nameXor11 = (-75 - Drawable.resolveOpacity(0, 0)).toByte()
            // getPackedPositionChild(0L) is -1, so this is -98 + 1 = -97, matching the other
            // length seeds.
            val nameLength11 = -98 - ExpandableListView.getPackedPositionChild(0L)
            val nameStart11 = ExpandableListView.getPackedPositionGroup(0L) + 576107518
            val nameOffset11 = -579662212 - android.os.Process.getGidForName("")
            val nameAddend11 = (ExpandableListView.getPackedPositionType(0L) - 43).toShort()
            val nameOut11 = arrayOfNulls<Any>(1)
            decodeByteString(nameXor11, nameLength11, nameStart11, nameOffset11, nameAddend11, nameOut11)
            val name11 = (nameOut11[0] as String).intern()
            val sigShift11 = 127 - (ViewConfiguration.getTapTimeout() shr 16)
            val sigOut11 = arrayOfNulls<Any>(1)
            decodeCharString(null, null,
                    "",
                    sigShift11, sigOut11)
            val owner11 = EncodedStringTable::class.java
            val signature11 = (sigOut11[0] as String).intern()
            refs[11] = Reflection.mutableProperty1(MutablePropertyReference1Impl(owner11, name11, signature11, 0))

            // Published only after all twelve references exist; a failure earlier in init leaves
            // the lateinit unset.
            propertyRefs = refs
            // With flagCounterA at 0, step is 103, which is the flagCounterB every reader sees on
            // its first call.
            val step = flagCounterA + 103
            flagCounterB = step % 128
            val parity = step % 2
        }

        /** Picks one of the two flag readers; the mixed expression reduces to `key + offset`. */
        @JvmStatic
        fun dispatchRead(args: Array<Any?>, key: Int, offset: Int, hash: Int): Any {
            // These bitwise pieces make the weighted sum equal key + offset for any hash; for key
            // 1, offset 0 and hash 0 the terms are 141, -280 and 140, totalling 1, which selects
            // readByte1Bit5.
            val notKey = key.inv()
            val mixed = (notKey or hash).inv()
            val notOffset = offset.inv()
            val notHash = hash.inv()
            return if (key * 141 + offset * -139 + ((notKey or offset).inv() or mixed) * -280
                    + (mixed or (notOffset or hash).inv()) * 140
                    + ((key or (notHash or notOffset)).inv() or ((offset or (notKey or notHash)).inv()
                    or (notKey or notOffset or hash).inv())) * 140 != 1) readByte1Bit6(args)
            else readByte1Bit5(args)
        }

        /**
         * args[0] must be an EncodedStringTable or the cast throws ClassCastException; the read
         * uses the instance's byte1Bit6 delegate with propertyRefs[5].
         */
        private fun readByte1Bit6(args: Array<Any?>): Any {
            val instance = args[0] as EncodedStringTable
            val step = flagCounterB + 7
            flagCounterA = step % 128
            val parity = step % 2
            val delegate = instance.byte1Bit6
            val value = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, instance, propertyRefs[5]),
                    141458836, -141458835, System.identityHashCode(delegate)) as Boolean
            // With flagCounterB at 103, step is 110 and nextStep is 103 + 87 = 190, even, so the
            // selector yields 0 and value is returned.
            val nextStep = flagCounterB + 87
            flagCounterA = nextStep % 128
            if ((if (nextStep % 2 == 0) 0 else 1) != 0) {
                try {
                    val trap = 52 / 0
                    return value
                } catch (e: Throwable) {
                    throw e
                }
            }
            return value
        }

        /**
         * An even step passes propertyRefs[6] with the instance's byte1Bit5 delegate; fallback
         * supplies the 0 in the closing selector.
         */
        private fun readByte1Bit5(args: Array<Any?>): Any {
            val fallback = 0
            val instance = args[0] as EncodedStringTable
            // With flagCounterB at 103, step is 124, even, so the selector yields 99 and the else
            // branch runs.
            val step = flagCounterB + 21
            flagCounterA = step % 128
            val result: Any?
            if ((if (step % 2 != 0) 19 else 99) != 99) {
                val delegate = instance.byte1Bit5
                result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, instance, propertyRefs[0]), 141458836,
                        -141458835, System.identityHashCode(delegate))
            } else {
                val delegate = instance.byte1Bit5
                result = PropertyDelegate.dispatch(arrayOf<Any?>(delegate, instance, propertyRefs[6]), 141458836,
                        -141458835, System.identityHashCode(delegate))
            }
            val value = result as Boolean
            // In that trace nextStep is 103 + 7 = 110, even, giving 1 and a return of value.
            val nextStep = flagCounterB + 7
            flagCounterA = nextStep % 128
            if ((if (nextStep % 2 == 0) 1 else fallback) == 1) {
                return value
            }
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }

        /** Reflective calls surface the target's own exception instead of the wrapper. */
        private fun rethrowCause(error: Throwable): Nothing {
            // Method.invoke wraps errors thrown by the target, so its cause is surfaced; an error
            // with no cause is rethrown unchanged.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        /**
         * Produces a string in out[0] by reading the chosen input back to front, adjusting each
         * element by shift, looking it up in the prepared character table and subtracting an
         * offset derived from charShiftKey.
         */
        private fun decodeCharString(charSource: String?, intSource: IntArray?, byteSource: String?, shift: Int,
                                     out: Array<Any?>) {
            var encoded: Any? = byteSource
            var counter = decodeCounterA
            val step = counter + 63
            decodeCounterB = step % 128
            val parity = step % 2
            // A non-null byteSource is converted to a ByteArray, which only the byte-input loop
            // reads.
            if ((if (byteSource != null) 1 else 0) != 0) {
                counter += 57
                decodeCounterB = counter % 128
                if ((if (counter % 2 == 0) 38 else 54) != 38) {
                    encoded = (byteSource as java.lang.String).getBytes("")
                } else {
                    encoded = (byteSource as java.lang.String).getBytes("")
                    try {
                        val trap = 75 / 0
                    } catch (e: Throwable) {
                        throw e
                    }
                }
            }
            val bytes = encoded as ByteArray?
            val chars: CharArray? = if ((if (charSource != null) 0 else 1) != 0) null else charSource!!.toCharArray()
            // state carries index and length through the loops and is passed to a resolved helper
            // after each character in the byte and char loops.
            val state = CharDecodeState()
            var table = charTable
            // When charTable is set, every entry is mapped through a method cached under
            // 437526885, and the mapped copy becomes the local table.
            if ((if (table != null) 35 else 86) != 86) {
                val tableStep = decodeCounterA + 57
                decodeCounterB = tableStep % 128
                val length: Int
                val decoded: CharArray
                if (tableStep % 2 == 0) {
                    length = table!!.size
                    decoded = CharArray(length)
                } else {
                    length = table!!.size
                    decoded = CharArray(length)
                }
                for (index in 0 until length) {
                    val loopStep = decodeCounterA + 117
                    decodeCounterB = loopStep % 128
                    val loopParity = loopStep % 2
                    val ch = table!![index]
                    val converted = try {
                        val args = arrayOf<Any?>(ch.code)
                        val cache = RuntimeResolver.methodCache
                        // Lookups go through RuntimeResolver.methodCache keyed by an Int, so
                        // loadClass and getMethod run only on the first miss for each key.
                        var method = cache[437526885]
                        if (method == null) {
                            val cls = RuntimeResolver.loadClass(TextUtils.lastIndexOf("", '0',
                                    0, 0) + 52, (TextUtils.indexOf("", '0', 0) + 15255).toChar(),
                                    423 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                            val nameLength: Byte = 0
                            val nameValue = (nameLength + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // A length seed of 0 makes decodeMethodName emit a one-character
                            // method name.
                            decodeMethodName(nameLength, nameValue.toInt(), (nameValue - 1).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so the caller sees the helper's own
                        // exception.
                        rethrowCause(e)
                    }
                    decoded[index] = converted
                }
                table = decoded
            }
            val shiftKey = charShiftKey
            // offset is computed once per call and then subtracted from every output character.
            val offset = try {
                val args = arrayOf<Any?>(shiftKey)
                val cache = RuntimeResolver.methodCache
                var method = cache[-1505531103]
                if (method == null) {
                    val cls = RuntimeResolver.loadClass(41 - MotionEvent.axisFromString(""),
                            TextUtils.indexOf("", "").toChar(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 1152) as Class<*>
                    val tableLength = methodNameTable!!.size.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // The length seed is again 0, so the table size only feeds the value of the
                    // single name byte.
                    decodeMethodName(0.toByte(), tableLength.toInt(), (tableLength - 4).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                rethrowCause(e)
            }
            // useByteInput wins over useCharInput, and initKeys sets it true, so this branch runs
            // by default.
            if (useByteInput) {
                state.length = bytes!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                // The loop body never writes state.index; only the reflective call on state after
                // each character can advance it, so the loop ends when that call raises index to
                // length.
                while (true) {
                    val index = state.index
                    var length = state.length
                    if ((if (index < length) 9 else 92) != 9) {
                        out[0] = String(decoded)
                        return
                    }
                    val loopStep = decodeCounterA + 89
                    decodeCounterB = loopStep % 128
                    if (loopStep % 2 == 0) {
                        decoded[index] = (table!![bytes[length % 0
                                * index].toInt() ushr shift].code / offset).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val cache = RuntimeResolver.methodCache
                            // All three loops share cache key 1644889849, so whichever runs first
                            // resolves the method for the others.
                            var method = cache[1644889849]
                            if (method == null) {
                                val cls = RuntimeResolver.loadClass(33
                                        - (ViewConfiguration.getTouchSlop() shr 8), (60900 - Color.blue(0)).toChar(),
                                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1228) as Class<*>
                                val nameLength: Byte = 0
                                val nameValue = (nameLength + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(nameLength, nameValue.toInt(), (nameValue - 2).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[1644889849] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                    } else {
                        // On an odd loopStep, length is reduced by one so bytes[length - index]
                        // walks the input backward: with 4 bytes, index 0 reads bytes[3] and index
                        // 3 reads bytes[0]; a negative byte stays negative when shift is added.
                        length--
                        decoded[index] = (table!![bytes[length
                                - index] + shift].code - offset).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val cache = RuntimeResolver.methodCache
                            var method = cache[1644889849]
                            if (method == null) {
                                val cls = RuntimeResolver.loadClass(TextUtils.lastIndexOf("",
                                        '0', 0, 0) + 34,
                                        (ExpandableListView.getPackedPositionType(0L) + 60900).toChar(),
                                        1227 - TextUtils.indexOf("", '0', 0)) as Class<*>
                                val nameLength: Byte = 0
                                val nameValue = (nameLength + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(nameLength, nameValue.toInt(), (nameValue - 2).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[1644889849] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                    }
                }
            } else {
                // Reached only when useByteInput is false; useCharInput true skips this block and
                // reads charSource below, false reads intSource here.
                if ((if (useCharInput) 55 else 99) != 55) {
                    state.length = intSource!!.size
                    val decoded = CharArray(state.length)
                    // This loop keeps its own index and copies it into state, so it needs no
                    // reflective call to advance.
                    var index = 0
                    while (true) {
                        state.index = index
                        index = state.index
                        var length = state.length
                        if ((if (index < length) 0 else 1) != 0) {
                            out[0] = String(decoded)
                            return
                        }
                        length--
                        decoded[index] = (table!![intSource[length - index] - shift].code - offset).toChar()
                        index++
                    }
                }
                val charStep = decodeCounterA + 85
                decodeCounterB = charStep % 128
                val charParity = charStep % 2
                // chars is null when charSource was, and then this !! throws NullPointerException.
                state.length = chars!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if ((if (index < length) 0 else 1) == 1) {
                        out[0] = String(decoded)
                        return
                    }
                    val loopStep = decodeCounterB + 7
                    decodeCounterA = loopStep % 128
                    val loopParity = loopStep % 2
                    length--
                    decoded[index] = (table!![chars[length
                            - index].code - shift].code - offset).toChar()
                    // As in the byte loop, this call on state is what moves state.index forward.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = RuntimeResolver.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val cls = RuntimeResolver.loadClass(33 - KeyEvent.getDeadChar(0, 0),
                                    (60900 - View.combineMeasuredStates(0, 0)).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 1228) as Class<*>
                            val nameLength: Byte = 0
                            val nameValue = (nameLength + 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(nameLength, nameValue.toInt(), (nameValue - 2).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                }
            }
        }

        /**
         * Builds a string whose first character comes from a reflective call and whose later
         * characters each add ((entry + addend) narrowed, XOR xorKey) to the previous one, reading
         * masked entries from byteTable, or shortTable when byteTable is null, from a start offset
         * downward.
         */
        private fun decodeByteString(xorKey: Byte, lengthSeed: Int, startSeed: Int, offsetSeed: Int, addend: Short,
                                     out: Array<Any?>) {
            val state = ByteDecodeState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            // length comes from a two-Int method cached under 1450409688, applied to lengthSeed
            // and lengthKey.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKeyValue
                args[0] = lengthSeed
                val cache = RuntimeResolver.methodCache
                var method = cache[1450409688]
                if (method == null) {
                    val cls = RuntimeResolver.loadClass(View.combineMeasuredStates(0, 0) + 67,
                            (KeyEvent.normalizeMetaState(0) + 38944).toChar(), TextUtils.getTrimmedLength("") + 829) as Class<*>
                    val nameLength: Byte = 0
                    val nameValue = nameLength
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(nameLength, nameValue.toInt(), nameValue.toShort(), nameOut)
                    val name = nameOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(2)
                    paramTypes[0] = Int::class.javaPrimitiveType
                    paramTypes[1] = paramTypes[0]
                    method = cls.getMethod(name, *paramTypes)
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                rethrowCause(e)
            }
            // A result of -1 means the length must be read from a table entry instead;
            // lengthFromTable records that and later raises the start offset by one.
            val lengthFromTable = if (length == -1) {
                1
            } else {
                0
            }
            if (lengthFromTable != 0) {
                val step = decodeCounterA + 37
                decodeCounterB = step % 128
                val parity = step % 2
                var table = byteTable
                // byteTable entries are mapped through a method cached under 41066018 into a new
                // array; the mapped copy decides which branch below runs, while the length entry
                // is read from byteTable.
                if ((if (table != null) 3 else 77) == 3) {
                    val tableLength = table!!.size
                    val decoded = ByteArray(tableLength)
                    var i = 0
                    while ((if (i < tableLength) 0 else 1) == 0) {
                        val value = table!![i]
                        val converted = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = RuntimeResolver.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = RuntimeResolver.loadClass((if (zoomTimeout < 0L)
                                        -1 else if (zoomTimeout == 0L) 0 else 1) + 26,
                                        (View.getDefaultSize(0, 0) + 52538).toChar(),
                                        TextUtils.indexOf("", '0') + 2166) as Class<*>
                                val nameLength: Byte = 0
                                val nameValue = (nameLength + 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(nameLength, nameValue.toInt(), (nameValue - 3).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                        decoded[i] = converted
                        i++
                    }
                    table = decoded
                }
                if (table != null) {
                    val staticTable = byteTable
                    val offsetKey = byteOffsetKey
                    // Reuses the method cached under 1450409688, now applied to offsetSeed and
                    // byteOffsetKey, to pick the entry holding the length.
                    val tableIndex = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetKey
                        args[0] = offsetSeed
                        val cache = RuntimeResolver.methodCache
                        var method = cache[1450409688]
                        if (method == null) {
                            val cls = RuntimeResolver.loadClass(67
                                    - TextUtils.getTrimmedLength(""),
                                    ((ViewConfiguration.getScrollBarSize() shr 8) + 38944).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 829) as Class<*>
                            val nameLength: Byte = 0
                            val nameValue = nameLength
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(nameLength, nameValue.toInt(), nameValue.toShort(), nameOut)
                            val name = nameOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(2)
                            paramTypes[0] = Int::class.javaPrimitiveType
                            paramTypes[1] = paramTypes[0]
                            method = cls.getMethod(name, *paramTypes)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    // The entry and lengthKey are each XORed with XOR_MASK and narrowed, and their
                    // sum is truncated to a signed byte, so this length lies in -128 to 127.
                    length = ((staticTable!![tableIndex].toLong() xor XOR_MASK).toInt().toByte()
                            + (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    // Without byteTable, the index is offsetSeed plus the unmasked byteOffsetKey,
                    // and the sixteen-bit sum allows lengths up to 32767.
                    length = ((shortTable!![offsetSeed
                            + (byteOffsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK).toInt().toShort()
                            + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of 0 or below skips all decoding, and out[0] gets the builder's contents
            // with no characters.
            if (length > 0) {
                val step = decodeCounterB + 59
                decodeCounterA = step % 128
                val counterValue = decodeCounterA
                val start: Int
                // The start offset depends on the parity of step; on an even step it is offsetSeed
                // + length - 2 plus the unmasked byteOffsetKey.
                if (step % 2 != 0) {
                    start = offsetSeed / length % 2 - (byteOffsetKey * -1106683041972352391L).toInt()
                } else {
                    start = offsetSeed + length - 2 + (byteOffsetKey.toLong() xor XOR_MASK).toInt()
                }
                val extra: Int
                // When the length came from a table entry, the start offset moves up by one.
                if (lengthFromTable == 0) {
                    extra = 0
                } else {
                    val extraStep = counterValue + 3
                    decodeCounterB = extraStep % 128
                    val extraParity = extraStep % 2
                    extra = 1
                }
                state.offset = start + extra
                val seed = byteDecodeSeed
                // The first character comes from a method cached under 1865008631 that receives
                // state, startSeed, byteDecodeSeed and the builder; the code then appends
                // state.current to the builder it returns.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = seed
                    args[1] = startSeed
                    args[0] = state
                    val cache = RuntimeResolver.methodCache
                    var method = cache[1865008631]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val cls = RuntimeResolver.loadClass(42
                                - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                182 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                        val paramTypes = arrayOfNulls<Class<*>>(4)
                        paramTypes[0] = Any::class.java
                        paramTypes[1] = Int::class.javaPrimitiveType
                        paramTypes[2] = paramTypes[1]
                        paramTypes[3] = Any::class.java
                        method = cls.getMethod("", *paramTypes)
                        cache[1865008631] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    rethrowCause(e)
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                // This unmasked copy of byteTable is used only to test for presence; the loop
                // below reads byteTable directly and unmasks each entry itself.
                var table = byteTable
                if (table != null) {
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    var i = 0
                    while ((if (i < tableLength) 71 else 89) != 89) {
                        val loopStep = decodeCounterB + 105
                        decodeCounterA = loopStep % 128
                        val loopParity = loopStep % 2
                        decoded[i] = (table[i].toLong() xor XOR_MASK).toInt().toByte()
                        i++
                    }
                    table = decoded
                }
                val hasTable = if (table != null) 1 else 0
                // Index starts at 1 because the reflective call already produced the first
                // character, so length - 1 further entries are read.
                state.index = 1
                val readStep = decodeCounterB + 63
                decodeCounterA = readStep % 128
                val readParity = readStep % 2
                while (state.index < length) {
                    if (hasTable != 0) {
                        // state.offset is post-decremented, so entries are read downward: with
                        // start 10 and length 4, offsets 10, 9 and 8 are read.
                        val value = (byteTable!![state.offset--].toLong()
                                xor XOR_MASK).toInt().toByte()
                        // Each character is a delta on the previous one: with previous 65, entry
                        // plus addend narrowing to 5 and xorKey 0, the next character is 70.
                        state.current = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.offset--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            // Reached for every length, so out[0] is always assigned unless a reflective call
            // throws.
            out[0] = builder.toString()
        }

        /**
         * Sets the keys, tables and input flags both decoders read; with useByteInput true,
         * decodeCharString takes its byte-input loop.
         */
        @JvmStatic
        internal fun initKeys() {
            byteOffsetKey = 650574028
            lengthKey = 71961113
            byteDecodeSeed = -639416804
            byteTable = byteArrayOf()
            useCharInput = true
            useByteInput = true
            charShiftKey = 1517327150
            charTable = charArrayOf()
        }

        /**
         * Emits lengthSeed * 3 + 1 bytes: the first is valueSeed + 102 and each later byte
         * subtracts the next methodNameTable entry from index 4 - 3 * indexSeed on; every call in
         * this class passes 0, so one byte is written and the loop returns before reading the
         * table.
         */
        private fun decodeMethodName(lengthSeed: Byte, valueSeed: Int, indexSeed: Short, out: Array<Any?>) {
            val length = lengthSeed * 3 + 1
            var value = valueSeed + 102
            var index = 4 - indexSeed * 3
            val table = methodNameTable
            val decoded = ByteArray(length)
            var position: Int
            // With no table, the first byte becomes length minus the computed value and the index
            // advances by one.
            if (table == null) {
                value = length + -value
                position = 0
                index++
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                decoded[position] = value.toByte()
                if (next == length) {
                    // The String(bytes, hibyte) constructor with hibyte 0 gives each char the
                    // byte's low eight bits and a zero high byte, so byte values above 127 become
                    // chars 128 to 255.
                    out[0] = java.lang.String(decoded, 0)
                    return
                }
                // The subtraction runs in Int and is narrowed to a byte when stored on the next
                // pass.
                value += -table!![index]
                position = next
                index++
            }
        }

        /**
         * Must run before any decodeMethodName call that reads past the first byte; class init
         * calls it first.
         */
        @JvmStatic
        internal fun initMethodNameTable() {
            methodNameTable = byteArrayOf()
            methodNameSeed = 123
        }
    }
}

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import java.lang.reflect.Method
import java.net.InetAddress

class LocalPortScanner(
    private val connectivityManager: ConnectivityManager,
    private val networkLog: NetworkLog,
    private val portProbe: PortProbe
) {
    companion object {
        private const val KEY_MASK: Long = -0x7380e4730d2d6b77L

        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0
        private var keyPart4: Char = '\u0000'
        private var keyPart2: Char = '\u0000'
        private var keyPart1: Char = '\u0000'
        private var keyPart3: Char = '\u0000'
        private var branchCounter: Int = 0
        private var branchState: Int = 1
        private var initCounter: Int = 0
        private var initState: Int = 1

        init {
            initNameTable()
            initKeys()
            initState = (initCounter + 95) % 128
        }

        @JvmStatic
        internal fun initKeys() {
            keyPart1 = '\u310f'
            keyPart2 = '\ue2d1'
            keyPart3 = '\u3c5b'
            keyPart4 = '\ub5ad'
        }

        @JvmStatic
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 69
        }

        // Decodes the characters two at a time, each pair going through 16 mixing rounds.
        private fun decryptString(data: String, length: Int, out: Array<Any?>) {
            val chars: CharArray = data.toCharArray()
            val cursor = CharCursor()
            val result = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            branchState = (branchCounter + 39) % 128
            while (true) {
                var pos = cursor.position
                if (pos >= chars.size) {
                    out[0] = String(result, 0, length)
                    return
                }
                pair[0] = chars[pos]
                pos++
                pair[1] = chars[pos]
                var mask = 58224
                var ind = 0
                while (ind < 16) {
                    branchState = (branchCounter + 67) % 128
                    val right = pair[1]
                    val left = pair[0]
                    val leftMix = (left.code + mask) xor
                            ((left.code shl 4) + (keyPart2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val leftKey = keyPart1
                    val methodCache = RuntimeClasses.methodCache
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, leftMix, leftShift, leftKey.code)
                        var method: Any? = methodCache[278554171]
                        if (method == null) {
                            val first = ImageFormat.getBitsPerPixel(0) + 44
                            val second = (52892 - TextUtils.indexOf("", '0', 0)).toChar()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = RuntimeClasses.loadClass(
                                first, second,
                                340 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methodCache[278554171] = method
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val leftSource = pair[0]
                    val rightMix = (newRight.code + mask) xor
                            ((newRight.code shl 4) + (keyPart3.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val rightKey = keyPart4
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(leftSource.code, rightMix, rightShift, rightKey.code)
                        var method: Any? = methodCache[278554171]
                        if (method == null) {
                            val cls = RuntimeClasses.loadClass(
                                TextUtils.indexOf("", '0', 0) + 44,
                                (52892 - TextUtils.indexOf("", '0')).toChar(),
                                Color.green(0) + 339
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methodCache[278554171] = method
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    mask -= 40503
                    ind++
                }
                val written = cursor.position
                result[written] = pair[0]
                result[written + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methodCache = RuntimeClasses.methodCache
                    var method: Any? = methodCache[575768547]
                    if (method == null) {
                        val first = TextUtils.indexOf("", "") + 39
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = RuntimeClasses.loadClass(
                            first,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            MotionEvent.axisFromString("") + 1741
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache[575768547] = method
                    }
                    // Advances the cursor past the pair just written.
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        private fun decodeName(c: Int, c3: Int, c2: Short, b: Array<Any?>) {
            val target: ByteArray? = nameTable
            var ind = 3 - c2 * 4
            val len = 1 - c * 2
            var tempChar: Int = 110 - c3 * 2
            val ranBuf = ByteArray(len)
            val last = len - 1
            var index: Int
            if (target == null) {
                tempChar += ind
                index = 0
            } else {
                index = 0
            }
            while (true) {
                ind++
                ranBuf[index] = tempChar.toByte()
                if (index == last) {
                    b[0] = java.lang.String(ranBuf, 0).toString()
                    return
                }
                index++
                tempChar += target!![ind]
            }
        }
    }

    fun resolveAddresses(): Array<Endpoint> {
        require(27042 <= 27043) {
            "27042.27043"
        }

        val activeNetwork: Network? = connectivityManager.activeNetwork

        val linkProperties: LinkProperties? =
            if (activeNetwork != null) connectivityManager.getLinkProperties(activeNetwork) else null
        val linkAddresses: List<LinkAddress>? = linkProperties?.linkAddresses

        val addresses: Collection<InetAddress> =
            linkAddresses?.map { linkAddr ->
                linkAddr.address
            } ?: listOf<InetAddress>()

        val hosts = (addresses + listOf(
            InetAddress.getByAddress(byteArrayOf(0, 0, 0, 0)),
            InetAddress.getLocalHost(),
            InetAddress.getLoopbackAddress()
        ))
            .distinct()

        val ret = mutableListOf<Endpoint>()

        val prefixOut = arrayOfNulls<Any>(1)
        decryptString("", 19 - ((Process.getThreadPriority(0) + 20) shr 6), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val separatorOut = arrayOfNulls<Any>(1)
        decryptString(
            "",
            if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1,
            separatorOut
        )
        NetworkLog.dispatch(
            arrayOf<Any?>(prefix + hosts.joinToString((separatorOut[0] as String).intern())),
            -550134078, 550134082, System.currentTimeMillis().toInt()
        )

        hosts.forEach { host ->
            (27042..27043).forEach { port ->
                val bytes = portProbe.probe(host, port)
                if (bytes.isNotEmpty()) {
                    val rawAddress: ByteArray? = host.address
                    val hostText = if (rawAddress == null) "" else ByteFormatter.dispatch(
                        arrayOf<Any?>(rawAddress), -42098803, 42098804, System.currentTimeMillis().toInt()
                    ) as String
                    ret.add(Endpoint(hostText, port.toUShort(), bytes))
                }
            }
        }
        return ret.toTypedArray()
    }

    class Endpoint(
        @JvmField var host: String,
        private val portValue: UShort,
        private val rawBytes: ByteArray
    ) : EndpointDescription {

        companion object {
            private var portState: Int = 0
            private var dispatchState: Int = 1

            // Routes to the description, the raw bytes or the port depending on the keys.
            @JvmStatic
            fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any {
                val notKey1 = key1.inv()
                val notKey2 = key2.inv()
                val selector = key1 * 284 + key2 * -282 +
                        ((notKey1 or key2).inv() or (notKey1 or key3).inv()) * -283 +
                        (key1 or notKey2).inv() * 283 +
                        (notKey1 or notKey2 or key3).inv() * 283
                val result: Any
                if (selector != 1) {
                    if (selector != 2) {
                        result = readPort(args)
                    } else {
                        val endpoint = args[0] as Endpoint
                        val state = portState
                        dispatchState = (state + 99) % 128
                        result = endpoint.rawBytes
                        dispatchState = (state + 54 - 1) % 128
                    }
                } else {
                    val endpoint = args[0] as Endpoint
                    result = StringBuilder().append(endpoint.host).append(',')
                        .append(
                            (dispatch(
                                arrayOf<Any?>(endpoint), 1030321572, -1030321572,
                                System.identityHashCode(endpoint)
                            ) as Short).toUShort().toString()
                        ).append(',')
                        .append(
                            ByteFormatter.dispatch(
                                arrayOf<Any?>(endpoint.rawBytes.take(5)), -445036531, 445036536,
                                System.currentTimeMillis().toInt()
                            ) as String
                        ).toString()
                    val state = portState
                    val mixed = state xor 0x69
                    val carry = (state and 0x69) shl 1
                    dispatchState = ((mixed and carry) + (carry or mixed)) % 128
                }
                return result
            }

            private fun readPort(args: Array<Any?>): Any {
                val endpoint = args[0] as Endpoint
                val state = dispatchState
                val mixed = state xor 0x5b
                val carry = -(-((state and 0x5b) shl 1))
                val value = (mixed and carry) + (mixed or carry)
                portState = value % 128
                val parity = if (value % 2 != 0) 0 else 37
                val port = endpoint.portValue
                if (parity == 0) {
                    16 / 0
                }
                val masked = state and 0x57
                val combined = -(-((state xor 0x57) or masked))
                val next = ((masked or combined) shl 1) - (masked xor combined)
                portState = next % 128
                return port.toShort()
            }
        }

        override fun describe(): String {
            return dispatch(arrayOf<Any?>(this), 1301559302, -1301559301, System.identityHashCode(this)) as String
        }

        val raw: ByteArray
            get() = dispatch(arrayOf<Any?>(this), 247020620, -247020618, System.identityHashCode(this)) as ByteArray

        private val port: UShort
            get() = (dispatch(
                arrayOf<Any?>(this), 1030321572, -1030321572,
                System.identityHashCode(this)
            ) as Short).toUShort()
    }
}

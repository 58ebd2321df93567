/*
 * Holds four descriptive fields and a private byte array. Outside code can read the fields but
 * cannot assign them; only clear() changes them, resetting each to EMPTY and passing the bytes to
 * MemoryWiper. encode() wraps each field through EncodableFactory and joins the results with
 * CompositeEncodable. payloadBytes() reaches the byte array through a companion helper.
 */
package com.nordarex.tsdk.crypto

class TextAppearance(
    resultKind: Terminal,
    text: TextData,
    resultSource: ResultSource,
    targetDevice: TargetDevice,
    private val extraBytes: ByteArray
) : Encodable {

    var resultKind: Terminal = resultKind
        private set
    var text: TextData = text
        private set
    var resultSource: ResultSource = resultSource
        private set
    var targetDevice: TargetDevice = targetDevice
        private set

    /**
     * Resets all fields to their empty values and hands the extra bytes to [MemoryWiper].
     */
    fun clear() {
        resultKind = Terminal.EMPTY
        text = TextData.EMPTY
        resultSource = ResultSource.EMPTY
        targetDevice = TargetDevice.EMPTY
        MemoryWiper.wipe(arrayOf<Any?>(extraBytes), 1267559380, -1267559380, System.currentTimeMillis().toInt())
    }

    override fun encode(): String {
        // Fields are encoded in the order text, source, device, kind, not constructor order, so
        // reordering them changes the output string.
        return CompositeEncodable(
            arrayOf(
                EncodableFactory.create(arrayOf<Any?>(text), 1325015029, -1325015029, System.currentTimeMillis().toInt()) as Encodable,
                EncodableFactory.create(arrayOf<Any?>(resultSource), 1325015029, -1325015029, System.currentTimeMillis().toInt()) as Encodable,
                EncodableFactory.create(arrayOf<Any?>(targetDevice), 1325015029, -1325015029, System.currentTimeMillis().toInt()) as Encodable,
                EncodableFactory.create(arrayOf<Any?>(resultKind), 1325015029, -1325015029, System.currentTimeMillis().toInt()) as Encodable
            )
        ).encode()
    }

    fun payloadBytes(): ByteArray {
        // Returns the instance's own array rather than a copy, so a caller's writes change this
        // object's bytes.
        return readExtraBytes(arrayOf<Any?>(this), 1460206373, -1460206373, System.identityHashCode(this)) as ByteArray
    }

    companion object {
        @JvmStatic
        fun readExtraBytes(args: Array<Any?>, id: Int, inverseId: Int, nonce: Int): Any? {
            // id, inverseId and nonce are ignored. args[0] must be a TextAppearance, or the cast
            // below throws ClassCastException.
            return extraBytesOf(args)
        }

        private fun extraBytesOf(args: Array<Any?>): Any? {
            val appearance = args[0] as TextAppearance
            return appearance.extraBytes
        }

        @JvmStatic
        fun label(): String {
            // Touches Defaults so that it is initialized.
            Defaults
            return ""
        }
    }
}

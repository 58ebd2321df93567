package com.nordarex.tsdk.crypto

class DispatchController : BaseDecoder(DecoderSettings.instance().baseParameters()) {
    private var byte0Bit7: Boolean by CipherDelegate(0, 7)
    private var byte0Bit6: Boolean by CipherDelegate(0, 6)
    private var byte0Bit5: Boolean by CipherDelegate(0, 5)
    private var byte0Bit4: Boolean by CipherDelegate(0, 4)
    private var byte0Bit3: Boolean by CipherDelegate(0, 3)
    private var byte0Bit2: Boolean by CipherDelegate(0, 2)
    private var byte0Bit1: Boolean by CipherDelegate(0, 1)
    private var byte1Bit7: Boolean by CipherDelegate(1, 7)
    private var byte1Bit6: Boolean by CipherDelegate(1, 6)
    private var byte1Bit5: Boolean by CipherDelegate(1, 5)
    private var byte1Bit4: Boolean by CipherDelegate(1, 4)
    private var byte1Bit3: Boolean by CipherDelegate(1, 3)
    private var byte2Bit7: Boolean by CipherDelegate(2, 7)
    private var byte2Bit6: Boolean by CipherDelegate(2, 6)
    private var byte2Bit5: Boolean by CipherDelegate(2, 5)
    private var byte2Bit4: Boolean by CipherDelegate(2, 4)
    private var byte2Bit3: Boolean by CipherDelegate(2, 3)
    private var byte2Bit2: Boolean by CipherDelegate(2, 2)
    private var byte3Bit7: Boolean by CipherDelegate(3, 7)
    private var byte3Bit6: Boolean by CipherDelegate(3, 6)
    private var byte3Bit5: Boolean by CipherDelegate(3, 5)
    private var byte3Bit4: Boolean by CipherDelegate(3, 4)
    private var byte3Bit3: Boolean by CipherDelegate(3, 3)
    private var byte4Bit7: Boolean by CipherDelegate(4, 7)
    private var byte4Bit6: Boolean by CipherDelegate(4, 6)
    private var byte4Bit5: Boolean by CipherDelegate(4, 5)
    private var byte4Bit4: Boolean by CipherDelegate(4, 4)
    private var byte4Bit3: Boolean by CipherDelegate(4, 3)
    private var byte4Bit2: Boolean by CipherDelegate(4, 2)
    private var byte4Value: ByteDecodable by EnumPropertyDelegate(4, 1, 0, ByteDecodable.codec())

    fun updateByte0Bit7(value: Boolean) {
        byte0Bit7 = value
    }

    fun isByte0Bit7Set(): Boolean {
        return byte0Bit7
    }

    fun markByte0Bit6() {
        byte0Bit6 = true
    }

    fun isByte0Bit5Set(): Boolean {
        return byte0Bit5
    }

    fun updateByte0Bit5(value: Boolean) {
        byte0Bit5 = value
    }

    fun markByte0Bit4() {
        byte0Bit4 = true
    }

    fun isByte0Bit4Set(): Boolean {
        return byte0Bit4
    }

    fun markByte0Bit3() {
        byte0Bit3 = true
    }

    fun updateByte0Bit2(value: Boolean) {
        byte0Bit2 = value
    }

    fun isByte0Bit2Set(): Boolean {
        return byte0Bit2
    }

    // Byte 1 bit 3 of the verification results: CDA failed.
    var cdaFailed: Boolean
        get() = byte0Bit2
        set(value) {
            byte0Bit2 = value
        }

    fun markByte0Bit1() {
        byte0Bit1 = true
    }

    fun markByte1Bit7() {
        byte1Bit7 = true
    }

    fun isByte1Bit6Set(): Boolean {
        return byte1Bit6
    }

    fun markByte1Bit6() {
        byte1Bit6 = true
    }

    fun isByte1Bit5Set(): Boolean {
        return byte1Bit5
    }

    fun markByte1Bit5() {
        byte1Bit5 = true
    }

    fun isByte1Bit4Set(): Boolean {
        return byte1Bit4
    }

    fun markByte1Bit4() {
        byte1Bit4 = true
    }

    fun markByte2Bit7() {
        byte2Bit7 = true
    }

    fun markByte2Bit6() {
        byte2Bit6 = true
    }

    fun markByte2Bit5() {
        byte2Bit5 = true
    }

    fun markByte2Bit4() {
        byte2Bit4 = true
    }

    fun markByte2Bit3() {
        byte2Bit3 = true
    }

    fun updateByte2Bit2(value: Boolean) {
        byte2Bit2 = value
    }

    fun updateByte3Bit7(value: Boolean) {
        byte3Bit7 = value
    }

    fun markByte4Bit3() {
        byte4Bit3 = true
    }

    fun markByte4Bit2() {
        byte4Bit2 = true
    }

    fun currentByte4Value(): ByteDecodable {
        return byte4Value
    }

    fun updateByte4Value(value: ByteDecodable) {
        byte4Value = value
    }
}

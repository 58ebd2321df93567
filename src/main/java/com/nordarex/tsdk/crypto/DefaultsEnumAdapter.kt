package com.nordarex.tsdk.crypto

/**
 * Maps a [Defaults2] value to the byte it represents.
 */
class DefaultsEnumAdapter internal constructor(values: Array<Defaults2>, defaultValue: Defaults2) :
	EnumByteMap<Defaults2>(values, defaultValue) {

	/**
	 * The cast throws ClassCastException for any enum that is not Defaults2.
	 */
	override fun codeOf(value: Defaults2): Byte {
		return byteOf(value as Defaults2)
	}

	private fun byteOf(value: Defaults2): Byte {
		return value.byteValue
	}
}

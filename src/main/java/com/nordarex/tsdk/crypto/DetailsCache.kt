/*
 * Holds SecureConfig content in a BaseHolder with the environment's general background color.
 * Reading pages yields a new DetailsCache whose content is restored from a snapshot of this one's
 * content.
 */
package com.nordarex.tsdk.crypto

class DetailsCache : BaseHolder<SecureConfig> {

	constructor(spec: HolderSpec) : super(spec, SdkEnvironment.generalBgColor, SecureConfig())

	constructor(source: ContentHolder) : super(source, SdkEnvironment.generalBgColor, SecureConfig())

	constructor() : super(SdkEnvironment.generalBgColor, SecureConfig())

	override val pages: ContentHolder
		get() {
			// Each read builds a separate instance. compute2 reads only args[0] and ignores the
			// selector, check and hash arguments.
			return compute2(arrayOf<Any?>(this), 1794582214, -1794582214, System.identityHashCode(this)) as ContentHolder
		}

	companion object {
		private var stateOne = 1
		private var stateTwo = 0

		// Creates a new instance that takes over the content snapshot of args[0].
		@JvmStatic
		fun compute2(args: Array<Any?>, selector: Int, check: Int, hash: Int): Any {
			val obj = args[0] as DetailsCache
			val copy = DetailsCache()
			TerminalSession2.restore(copy.content(), obj.content().snapshot())
			stateTwo = (stateOne + 91) % 128
			return copy
		}
	}

}

package com.nordarex.tsdk.i

import android.content.Context
import kotlin.random.Random

class CryptoSession(
	private val callbacks: callbacks,
	private val secureCipher: SecureCipher,
	private val byteDelegate: ByteRangeCopier,
	private val context: Context,
	private val sessionBinding: Binding,
)  {

	companion object {
		private var opaqueSeed: Int = 0

		private var opaqueState: Int = 1

		// Entry point used by the dispatch calls; the extra arguments are not used.
		@JvmStatic
		fun dispatch(args: Array<Any?>, selector: Int, complement: Int, hash: Int): Any {
			return handle(args)
		}

		/**
		 * args[0] must be a CryptoSession and args[1] a SessionRequest. A null request matches no
		 * branch and ends in NoWhenBranchMatchedException, like an unknown type.
		 */
		private fun handle(args: Array<Any?>): Any {
			val handler: CryptoSession = args[0] as CryptoSession
			return when (val request = args[1] as SessionRequest?) {
				is StartRequest -> {
					// Any earlier renderer is closed before it is replaced, so starting twice
					// never leaves two renderers open.
					handler.renderer?.close()
					val renderer = RendererFactory.dispatch(
						arrayOf<Any?>(
							handler.context,
							DefaultsProvider.dispatch(arrayOf<Any?>(), 138553171, -138553171,
								System.currentTimeMillis().toInt()) as RendererConfig,
							BoundCopier(handler.byteDelegate, CopyPolicy()),
							handler.byteDelegate,
							handler.secureCipher,
							handler.callbacks,
							handler.sessionBinding,
						),
						281161966, -281161966, System.currentTimeMillis().toInt(),
					) as ScrollRenderer?
					if (!Flags.enabled) {
						renderer as ContextualRenderer?
					}
					// The renderer is stored before start is called, so if start throws it stays
					// set and later requests will reach it.
					handler.renderer = renderer
					renderer!!.start(
						StartRequest.dispatch(arrayOf<Any?>(request), -1274688395, 1274688396,
							System.identityHashCode(request)) as StartParams,
						StartRequest.dispatch(arrayOf<Any?>(request), 644379629, -644379629,
							System.identityHashCode(request)) as PortraitLayout,
					)
					StartedResponse()
				}

				is ReadRequest -> {
					// Reading, positioning and finishing need a started session. Without one they
					// throw NoActiveSessionException, while the snapshot requests return a null
					// snapshot instead.
					val renderer = handler.renderer ?: throw NoActiveSessionException()
					val bytes = renderer.read(
						ReadRequest.dispatch(arrayOf<Any?>(request), -453819772, 453819773,
							System.identityHashCode(request)) as Int,
						ReadRequest.dispatch(arrayOf<Any?>(request), 280379317, -280379317,
							System.identityHashCode(request)) as Int,
					)
					ReadResponse(bytes)
				}

				is TerminalException -> {
					val renderer = handler.renderer ?: throw NoActiveSessionException()
					val result = renderer.position(
						TerminalException.dispatch(arrayOf<Any?>(request), 637215550, -637215549,
							System.identityHashCode(request)) as Float,
						TerminalException.dispatch(arrayOf<Any?>(request), -319366221, 319366221,
							System.identityHashCode(request)) as Float,
					)
					PositionResponse(result)
				}

				is ContentRequest -> ContentResponse(handler.renderer?.contentSnapshot())

				is InputRequest -> InputResponse(handler.renderer?.inputSnapshot())

				is LayoutRequest -> LayoutResponse(handler.renderer?.layoutSnapshot())

				is PinViewports -> {
					val renderer = handler.renderer ?: throw NoActiveSessionException()
					val keys = try {
						val keyBytes = PinViewports.dispatch(arrayOf<Any?>(request), -11520473, 11520474,
							System.identityHashCode(request)) as ByteArray
						val keyMaterial = KeyMaterial(keyBytes)
						renderer.finish(
							keyMaterial,
							PinViewports.dispatch(arrayOf<Any?>(request), 284692226, -284692224,
								System.identityHashCode(request)) as ByteArray,
						)
					} finally {
						// Overwrite the request's buffers once they have been handed over
						Random.Default.nextBytes(
							PinViewports.dispatch(arrayOf<Any?>(request), 284692226, -284692224,
								System.identityHashCode(request)) as ByteArray
						)
						Random.Default.nextBytes(
							PinViewports.dispatch(arrayOf<Any?>(request), -11520473, 11520474,
								System.identityHashCode(request)) as ByteArray
						)
					}
					val first = keys.component1() as ByteArray
					val second = keys.component2() as ByteArray
					val result = try {
						// The CipherParams are cleared in the finally block whether or not
						// processing succeeds.
						handler.secureCipher.process(
							first,
							second,
							PinViewports.dispatch(arrayOf<Any?>(request), 28619508, -28619508,
								System.identityHashCode(request)) as CipherParams,
						)
					} finally {
						(PinViewports.dispatch(arrayOf<Any?>(request), 28619508, -28619508,
							System.identityHashCode(request)) as CipherParams).clear()
						// This cleanup runs even if process throws. The renderer is closed, both
						// key arrays are overwritten and the session is dropped, so the next call
						// needs a fresh StartRequest.
						renderer.close()
						Random.Default.nextBytes(first)
						Random.Default.nextBytes(second)
						handler.renderer = null
					}
					FinishResponse(result)
				}

				else -> throw NoWhenBranchMatchedException()
			}
		}
	}

	private var renderer: ScrollRenderer? = null

	/**
	 * Calls through this method are serialized per instance, so renderer state changes one request
	 * at a time on this path.
	 */
	@Synchronized
	fun decrypt(session: TerminalSession2): TransactionCancelReason {
		val request = session as Session2
		val listener = dispatch(
			arrayOf<Any?>(
				this,
				Session2.dispatch(arrayOf<Any?>(request), 1617399479, -1617399479,
					System.identityHashCode(request)) as SessionRequest,
			),
			-1294285755, 1294285755, System.identityHashCode(this),
		) as ByteBufferBase
		val reason = SessionReason(listener)
		// Opaque counter update; the branch below is never taken at runtime
		val seed = opaqueSeed
		val mixed = (seed and 0x4d.inv() or (seed.inv() and 0x4d)) -
			(-(-((seed and 0x4d) shl 1))).inv() - 1
		opaqueState = mixed % 128
		if ((if (mixed % 2 == 0) 41 else 31) != 31) {
			try {
				val unused = 55 / 0
				return reason
			} catch (e: Throwable) {
				throw e
			}
		}
		return reason
	}

	private fun resolve(request: SessionRequest): ByteBufferBase {
		return dispatch(arrayOf<Any?>(this, request), -1294285755, 1294285755,
			System.identityHashCode(this)) as ByteBufferBase
	}

}

/*
 * Runs one PIN entry on the device: it agrees an ephemeral key with the peer, derives a session
 * key and tag, draws a keypad bitmap, maps touches to digits and, on Enter, builds an encrypted
 * PIN block that it stores and later hands back after a hash check. The public methods must run in
 * order: start moves IDLE to INITIALISED, render moves to RENDERED, onTouch moves to COMPLETED
 * when Enter yields a finished PIN, and confirmPin is accepted only in COMPLETED. Any exception in
 * start, render, onTouch or evaluatePin reports an event and calls close, which sets CLOSED and
 * closes the key store and the PIN buffer. The key store carries the peer token, tag, key and
 * finished block between start, evaluatePin and confirmPin, and the companion holds counters and
 * string helpers shared by every instance.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.Pair
import kotlin.Triple
import kotlin.random.Random

/**
 * PIN entry session that agrees keys with the peer, renders the keypad,
 * collects the digits and seals the resulting PIN block in the key store.
 */
internal class SecurePinEntrySession(
    private val context: Context,
    private val keyStore: SessionKeyStore,
    private val cryptoProvider: CryptoProvider,
    private val randomSource: RandomSource,
    private val keyExchange: KeyExchange,
    private val uiBridge: UiBridge,
    private val eventReporter: EventReporter
) : PinEntrySession(
    context, keyStore, cryptoProvider,
    randomSource, keyExchange, uiBridge, eventReporter
) {
    /**
     * Lifecycle position checked at the top of each step: start needs IDLE, render needs
     * INITIALISED, onTouch needs RENDERED and confirmPin needs COMPLETED, and any other value
     * makes that method throw.
     */
    private var state: PinEntrySession.State = PinEntrySession.State.IDLE

    /**
     * Ephemeral key pair made once per session from randomSource; start sends its public key to
     * the peer and uses it to agree the shared secret.
     */
    private val keyAgreement = EphemeralKeyAgreement(
        EphemeralKeyPair.dispatch(
            arrayOf<Any?>(randomSource), 432297298,
            -432297298, System.currentTimeMillis().toInt()
        ) as EphemeralKeyPair
    )

    /**
     * Assigned in start; close tests isInitialized because start can fail before this assignment
     * runs.
     */
    private lateinit var pinBuffer: PinBuffer
    /**
     * Chosen in start from the request mode and drawn by render.
     */
    private lateinit var keypadRenderer: KeypadRenderer
    /**
     * Kept from start so that evaluatePin can read the mode and the bypass flag again.
     */
    private lateinit var request: PinEntryRequest
    /**
     * Hit areas returned by the last render; onTouch uses the index of the first area that
     * contains the touch as the index into the buffer's key values.
     */
    private lateinit var keyRegions: Array<KeyRegion>

    /**
     * Performs key agreement and setup, and runs only from IDLE. On any exception it reports an
     * event, closes the session and rethrows, so a failed start leaves the session CLOSED rather
     * than IDLE.
     */
    @Synchronized
    override fun start(request: PinEntryRequest, portrait: ExchangeParameters) {
        runCatching {
            if (state != PinEntrySession.State.IDLE) {
                throw NotIdleException(state)
            }

            this.request = request
            // Sends our public key with the exchange parameters and receives a token and the
            // peer's public key; the token becomes the KDF info and is later written into the PIN
            // block frame.
            val (token, peerKey) = keyExchange.exchange(keyAgreement.publicKey(), portrait)

            val peerToken = PeerToken(token)
            // The agreed secret is wrapped so that the use block below closes it once the key
            // material has been derived.
            val sharedSecret = SharedSecret(keyAgreement.agree(peerKey))

            // Sends an event to EventReporter after agreement and before key derivation.
            EventReporter.dispatch(
                arrayOf<Any?>(eventReporter, 8, null, null, 6), -464542728, 464542735, 8
            )

            // Derives a 4-byte session tag and a 16-byte session key from the shared secret, with
            // the peer token as info and salt bytes from KdfConstants; the deriver object outlives
            // this block and is handed to PinBuffer.
            val (deriver, sessionTag, sessionKey) = sharedSecret.use {
                val digest = KdfDigest()
                val deriver = KeyDeriver(digest)
                val secret = KdfSecret(
                    SecretBytes.dispatch(
                        arrayOf<Any?>(sharedSecret), -1666671016, 1666671017,
                        System.identityHashCode(sharedSecret)
                    ) as ByteArray, digest
                )
                val info = KdfInfo(
                    SecretBytes.dispatch(
                        arrayOf<Any?>(peerToken), -1666671016, 1666671017,
                        System.identityHashCode(peerToken)
                    ) as ByteArray, digest
                )
                val salt = KdfConstants.dispatch(
                    arrayOf<Any?>(), 1210830309, -1210830309, System.currentTimeMillis().toInt()
                ) as ByteArray
                deriver.prepare(secret, info, KdfSalt(salt))
                val tag = SessionTag(KeyDeriver.derive(deriver, 4))
                val key = SessionKey(KeyDeriver.derive(deriver, 16))
                Triple(deriver, tag, key)
            }

            // The peer token, tag and key are passed to the key store one at a time; evaluatePin
            // reads each of them back from the store and fails with a null assertion if any of
            // them is missing.
            SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore, peerToken), -586152456, 586152459,
                System.identityHashCode(keyStore)
            )
            SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore, sessionTag), 1028090482, -1028090482,
                System.identityHashCode(keyStore)
            )
            SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore, sessionKey), -1666271667, 1666271671,
                System.identityHashCode(keyStore)
            )

            // ONLINE mode is passed into the buffer and is also written later as a flag in the PIN
            // block frame.
            val online = PinEntryRequest.dispatch(
                arrayOf<Any?>(request), -1180948863, 1180948863, System.identityHashCode(request)
            ) as PinEntryMode == PinEntryMode.ONLINE
            val bypassAllowed = request.isBypassAllowed()

            val buffer = PinBuffer(deriver, online, bypassAllowed)
            pinBuffer = buffer
            // Labels come from the buffer, which also owns the key values that onTouch looks up by
            // region index.
            val labels = buffer.keyLabels()

            // A SHUFFLED mode gets a keypad renderer shuffled with randomSource; any other mode
            // gets the standard renderer.
            val renderer: KeypadRenderer =
                if (PinEntryRequest.dispatch(
                        arrayOf<Any?>(request), -1180948863, 1180948863, System.identityHashCode(request)
                    ) as PinEntryMode == PinEntryMode.SHUFFLED
                ) {
                    ShuffledKeypadRenderer(
                        randomSource
                    )
                } else StandardKeypadRenderer()

            keypadRenderer = renderer
            renderer.configure(
                request.displayOptions(),
                KeyLabels(labels)
            )
        }.onSuccess {
            // Only a start that runs to the end advances the state.
            state = PinEntrySession.State.INITIALISED
        }.onFailure {
            // Reports the exception with event code 9, then closes the session so that the key
            // store is closed as well.
            EventReporter.dispatch(
                arrayOf<Any?>(eventReporter, 9, null, it), -577061710, 577061719, 9
            )
            close()
        }.getOrThrow()
    }

    /**
     * Hands out the sealed PIN block once. It copies the stored block, wipes and clears the store,
     * then checks that the hash of the copy equals the digest that evaluatePin returned in
     * Completed. A second call finds the store empty, throws MissingPinBlockException and clears
     * the store again. A mismatch wipes the copy and throws PinMismatchException, and neither path
     * changes the state.
     */
    @Synchronized
    override fun confirmPin(
        expected: PinDigest, data: ByteArray
    ): Pair<ByteArray, ByteArray> {
        if (state != PinEntrySession.State.COMPLETED) {
            throw NotCompletedException(state)
        }

        val pinBlock = try {
            val stored = SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore), -1523988125, 1523988130, System.identityHashCode(keyStore)
            ) as ByteArray?
            if (stored == null) {
                throw MissingPinBlockException()
            }
            // The copy is what gets returned, because the original array is overwritten with
            // random bytes right after.
            val copy = stored.copyOf()
            val step = flowToggle + 121
            flowCounter = step % 128
            copy
        } catch (e: Throwable) {
            // On any failure the stored block is overwritten and the store slot is cleared before
            // rethrowing, so a failed read leaves no block behind.
            val stored = SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore), -1523988125, 1523988130, System.identityHashCode(keyStore)
            ) as ByteArray?
            if (stored != null) {
                Random.nextBytes(stored)
            }
            SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore, null), -716335884, 716335892, System.identityHashCode(keyStore)
            )
            throw e
        }

        // The stored block is wiped and dropped; only the copy leaves this method.
        val stored = SessionKeyStore.dispatch(
            arrayOf<Any?>(keyStore), -1523988125, 1523988130, System.identityHashCode(keyStore)
        ) as ByteArray?
        if (stored != null) {
            val step = flowToggle + 27
            flowCounter = step % 128
            if (step % 2 != 0) {
                Random.nextBytes(stored)
                throw NullPointerException()
            }
            Random.nextBytes(stored)
        }
        SessionKeyStore.dispatch(
            arrayOf<Any?>(keyStore, null), -716335884, 716335892, System.identityHashCode(keyStore)
        )

        val result = try {
            DefaultHashDigest()
            // Hashes the whole copy with the same digest and call that evaluatePin used on the
            // stored block, so an equal digest means the block is the one produced by this
            // session's Enter.
            val digest: HashDigest = DefaultHashDigest()
            DigestSupport.dispatch(
                arrayOf<Any?>(digest, pinBlock, 0, pinBlock.size), 281073757, -281073753, 0
            )
            val hash = ByteArray(digest.digestSize())
            digest.doFinal(hash, 0)
            if (PinDigest(hash) != expected) {
                throw PinMismatchException()
            }
            // The second element is always an empty array; callers receive only the block.
            Pair(pinBlock, ByteArray(0))
        } catch (e: Throwable) {
            // Overwrites the copy so that a rejected block does not stay in memory.
            Random.nextBytes(pinBlock)
            throw e
        }
        val step = flowCounter + 89
        flowToggle = step % 128
        return result
    }

    /**
     * Draws the keypad into a new ARGB_8888 bitmap of the given size and returns it as encoded
     * bytes. It is allowed only from INITIALISED, so a session renders once, and a failure reports
     * an event and closes the session.
     */
    @Synchronized
    override fun render(width: Int, height: Int): ByteArray {
        return runCatching {
            if (state != PinEntrySession.State.INITIALISED) {
                throw NotInitialisedException(state)
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The regions returned by the renderer replace any earlier ones and become the hit
            // areas for onTouch.
            keyRegions = keypadRenderer.draw(
                context, width, height, canvas
            )

            BitmapEncoder.dispatch(
                arrayOf<Any?>(bitmap), 1023622051, -1023622050, System.currentTimeMillis().toInt()
            ) as ByteArray
        }.onSuccess {
            // RENDERED is the state that lets onTouch accept input.
            state = PinEntrySession.State.RENDERED
            val step = flowToggle + 79
            flowCounter = step % 128
        }.onFailure {
            val step = flowCounter + 69
            flowToggle = step % 128
            if (step % 2 != 0) {
                EventReporter.dispatch(
                    arrayOf<Any?>(eventReporter, 33, null, it), -577061710, 577061719, 33
                )
            } else {
                EventReporter.dispatch(
                    arrayOf<Any?>(eventReporter, 69, null, it), -577061710, 577061719, 69
                )
            }
            close()
        }.getOrThrow()
    }

    /**
     * Maps one touch to a key and returns the current digit count with an optional result. Any
     * exception reports an event and closes the session, so a locked buffer or a bad index ends
     * the entry.
     */
    @Synchronized
    override fun onTouch(x: Float, y: Float): TouchResult {
        return runCatching {
            if (state != PinEntrySession.State.RENDERED) {
                throw NotRenderedException(state)
            }

            // The count is taken before the key is applied, so the 12-digit limit below is judged
            // on the length before this touch.
            val digitCount = pinBuffer.digits().size

            // indexOfFirst gives -1 when no region contains the point; getOrNull then yields null,
            // and the touch falls through to a null result with the digit count unchanged.
            val index = keyRegions.indexOfFirst { it.contains(x, y) }
            val region = keyRegions.getOrNull(index)
            // A region that was hit is reported to EventReporter together with a text produced by
            // decodeString.
            if (region != null) {
                val shift = 12 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val pointLength = PointF.length(0.0f, 0.0f)
                val offset = 139 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                val maxVolume = AudioTrack.getMaxVolume()
                val length = 15 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val decoded = arrayOfNulls<Any>(1)
                decodeString(shift, offset, false, "", length, decoded)
                EventReporter.dispatch(
                    arrayOf<Any?>((decoded[0] as String).intern() + region), -1381074643, 1381074643,
                    System.currentTimeMillis().toInt()
                )
            }

            // ENTER may complete the entry, DELETE removes a digit through the buffer, DIGIT
            // appends one, and CANCEL ends the entry; a missed touch or any other type does
            // nothing.
            val result: PinEntryResult? = when (region?.type()) {
                KeyRegion.Type.ENTER -> evaluatePin()

                KeyRegion.Type.DELETE -> {
                    val buffer = pinBuffer
                    PinBuffer.dispatch(
                        arrayOf<Any?>(buffer), -1169359339, 1169359339, System.identityHashCode(buffer)
                    )
                    null
                }

                KeyRegion.Type.DIGIT -> {
                    // Digit touches beyond twelve are dropped silently: with 12 digits stored,
                    // further digit touches return null and the count stays at 12.
                    if (digitCount < 12) {
                        val buffer = pinBuffer
                        if (buffer.isLocked()) throw PinEntryException(900)
                        // Region indices are used directly as indices into the key values, so only
                        // indices 0 to 12 are accepted; any other index throws code 903.
                        if (index !in 0..12) throw PinEntryException(903)
                        buffer.digits().add(buffer.keyValues()[index])
                        // After each digit the buffer takes a new key order from nextOrder and
                        // applies it.
                        buffer.applyOrder(buffer.nextOrder())
                    }

                    null
                }

                // Cancel returns an Ended result but leaves the state at RENDERED.
                KeyRegion.Type.CANCEL -> PinEntryResult.Ended(EndReason.CANCELLED)
                else -> null
            }

            // COMPLETED blocks further touches and is the only state that confirmPin accepts.
            if (result is PinEntryResult.Completed) {
                state = PinEntrySession.State.COMPLETED
            }

            TouchResult(pinBuffer.digits().size, result)
        }.onSuccess {
            if (it.result() is PinEntryResult.Completed) {
                state = PinEntrySession.State.COMPLETED
            }
        }.onFailure {
            EventReporter.dispatch(
                arrayOf<Any?>(eventReporter, 10, null, it), -577061710, 577061719, 10
            )
            close()
        }.getOrThrow()
    }

    /**
     * For any state other than COMPLETED or CLOSED, returns a TIMED_OUT end without changing the
     * state or closing anything.
     */
    @Synchronized
    override fun onTimeout(): PinEntryResult.Ended? {
        val current = state
        if (current == PinEntrySession.State.COMPLETED || current == PinEntrySession.State.CLOSED) {
            val step = flowToggle + 71
            flowCounter = step % 128
            if (step % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
        val result = PinEntryResult.Ended(EndReason.TIMED_OUT)
        val step = flowCounter + 83
        flowToggle = step % 128
        return result
    }

    /**
     * For any state other than COMPLETED or CLOSED, returns an INTERRUPTED end without changing
     * the state or closing anything.
     */
    @Synchronized
    override fun onInterrupt(): PinEntryResult.Ended? {
        val current = state
        if (current == PinEntrySession.State.COMPLETED || current == PinEntrySession.State.CLOSED) {
            val step = flowToggle + 39
            flowCounter = step % 128
            if (step % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
        val result = PinEntryResult.Ended(EndReason.INTERRUPTED)
        val step = flowCounter + 27
        flowToggle = step % 128
        return result
    }

    /**
     * Closes a session that is still open and reports it as ABORTED; on a session that is already
     * closed it returns null.
     */
    @Synchronized
    override fun abort(): PinEntryResult.Ended? {
        if (state != PinEntrySession.State.CLOSED) {
            close()
            val result = PinEntryResult.Ended(EndReason.ABORTED)
            val step = flowCounter + 7
            flowToggle = step % 128
            if (step % 2 == 0) {
                val trap = 36 / 0
            }
            return result
        }
        val step = flowToggle + 57
        flowCounter = step % 128
        if (step % 2 != 0) {
            val trap = 7 / 0
        }
        return null
    }

    /**
     * Builds the encrypted PIN block from the buffer's digits when Enter is pressed. An incomplete
     * buffer gives Incomplete, and an empty one with bypass allowed gives Bypassed. Otherwise the
     * field is encrypted, masked and encrypted again with the session key, framed with the token
     * and tag, stored in the key store, and its hash is returned inside Completed. Any failure
     * reports an event and closes the session.
     */
    private fun evaluatePin(): PinEntryResult {
        val start = flowCounter + 97
        flowToggle = start % 128

        return runCatching {
            EventReporter.dispatch(
                arrayOf<Any?>(eventReporter, 16, null, null, 6), -464542728, 464542735, 16
            )

            // Incomplete leaves the state at RENDERED so that more digits can be entered.
            if (!pinBuffer.isComplete()) {
                return@runCatching PinEntryResult.Incomplete()
            }

            // An empty PIN is bypassed only when the request allows it; otherwise an empty PIN
            // goes on to be encrypted like any other.
            if (pinBuffer.digits().size == 0) {
                if (!this::request.isInitialized) {
                    val step = flowToggle + 65
                    flowCounter = step % 128
                }
                if (request.isBypassAllowed()) {
                    return@runCatching PinEntryResult.Bypassed()
                }
            }

            if (this::pinBuffer.isInitialized) {
                val step = flowToggle + 105
                flowCounter = step % 128
            }
            // The snapshot supplies both the digit list used for the PIN field and a numeric value
            // that is written into the frame later.
            val snapshot = pinBuffer.snapshot()
            val digitList = PinBuffer.Snapshot.dispatch(
                arrayOf<Any?>(snapshot), 1481818362, -1481818361, System.identityHashCode(snapshot)
            ) as DigitList
            // The digit count as one byte, written into the frame next to the snapshot value.
            val lengthField = PinLengthField(digitList.size.toByte())
            val sessionKey = (SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore), 1076194529, -1076194522, System.identityHashCode(keyStore)
            ) as SessionKey?)!!
            val sessionTag = (SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore), 1101549492, -1101549486, System.identityHashCode(keyStore)
            ) as SessionTag?)!!
            val peerToken = (SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore), 1947155640, -1947155638, System.identityHashCode(keyStore)
            ) as PeerToken?)!!
            // Sixteen fresh random bytes that mask the first encryption and are then appended in
            // clear to the frame after the encrypted block.
            val mask = PinMask(randomSource.nextBytes(16))

            // The session key is closed when this block ends, after both encryptions have run.
            val encryptedBlock = sessionKey.use {
                val provider = cryptoProvider
                val source: SecretBytes = PinField(
                    DigitList.dispatch(
                        arrayOf<Any?>(digitList), 1366827063, -1366827060, System.identityHashCode(digitList)
                    ) as ByteArray
                )

                // PIN field: control nibble 4 with the length, packed digits,
                // 0xA filler nibbles and eight random bytes in the second half.
                val pinField = source.use {
                    // The decimal text of every byte must consist of digits only; a negative byte,
                    // whose text starts with a minus sign, raises IllegalArgumentException.
                    val sourceBytes = SecretBytes.dispatch(
                        arrayOf<Any?>(source), -1666671016, 1666671017, System.identityHashCode(source)
                    ) as ByteArray
                    for (value in sourceBytes) {
                        val chars = value.toString().toCharArray()
                        val onlyDigits: Boolean
                        if (chars.isEmpty()) {
                            val step = flowCounter + 57
                            flowToggle = step % 128
                            onlyDigits = false
                        } else if (chars.all { '0' <= it && it <= '9' }) {
                            onlyDigits = true
                        } else {
                            val step = flowToggle + 109
                            flowCounter = step % 128
                            onlyDigits = false
                        }
                        if (!onlyDigits) {
                            throw IllegalArgumentException()
                        }
                    }

                    val length = (SecretBytes.dispatch(
                        arrayOf<Any?>(source), -1666671016, 1666671017, System.identityHashCode(source)
                    ) as ByteArray).size.toByte()
                    val block = ByteArray(16)
                    block[0] = 64
                    // The first nibble is 4 and the second is the low four bits of the digit
                    // count; with four digits the byte is 0x44, and with twelve it is 0x4C.
                    block[0] = (0x40 or (length.toInt() and 0xf)).toByte()

                    val fillStart: Int = if (length < 4) {
                        val step = flowCounter + 11
                        flowToggle = step % 128
                        if (step % 2 == 0) 3 else 4
                    } else length.toInt()

                    // Digit k goes into byte k/2+1, in the high nibble for even k and the low
                    // nibble for odd k; for the digits 1,2,3,4, bytes 1 and 2 become 0x12 and
                    // 0x34.
                    if (length > 0) {
                        for (position in 0 until length.toInt()) {
                            val target = (position shr 1) + 1
                            val digit = (SecretBytes.dispatch(
                                arrayOf<Any?>(source), -1666671016, 1666671017, System.identityHashCode(source)
                            ) as ByteArray)[position]
                            if (position % 2 != 0) {
                                block[target] = ((digit.toInt() and 0xf) or block[target].toInt()).toByte()
                            } else {
                                block[target] = ((digit.toInt() shl 4 and 0xf0) or block[target].toInt()).toByte()
                            }
                        }
                    }

                    // The plain digit bytes are released as soon as they have been packed.
                    source.close()

                    // The loop counts nibbles across the first eight bytes: nibble n lives in byte
                    // n/2, so filling from nibble fillStart+2 starts right after the digits when
                    // there are four or more. Each filler nibble 0xA is OR-ed in; for 1,2,3,4,
                    // nibbles 6 to 15 turn bytes 3 to 7 into 0xAA.
                    for (position in fillStart + 2 until 16) {
                        val target = position shr 1
                        if (position % 2 == 0) {
                            block[target] = (block[target].toInt() or 0xa0).toByte()
                        } else {
                            block[target] = (block[target].toInt() or 0xa).toByte()
                        }
                    }

                    // Bytes 8 to 15 are then filled with eight random bytes from the provider's
                    // generator, so the second half carries no PIN data.
                    val generator = CryptoProvider.randomBytes(provider)
                    val randomPart = generator.next(8)
                    val step = flowCounter + 99
                    flowToggle = step % 128
                    for (position in 8..15) {
                        block[position] = randomPart[position - 8]
                    }

                    PinField(block)
                }

                val step = flowToggle + 67
                flowCounter = step % 128

                // First encryption of the 16-byte field with the session key; pinField is closed
                // right after.
                val encrypted = pinField.use {
                    CryptoProvider.cipher(provider).encrypt(
                        sessionKey.bytes(),
                        SecretBytes.dispatch(
                            arrayOf<Any?>(pinField), -1666671016, 1666671017, System.identityHashCode(pinField)
                        ) as ByteArray
                    )
                }

                // Each encrypted byte is XOR-ed with the mask byte at the same index.
                for (position in 0..encrypted.size - 1) {
                    val current = encrypted[position]
                    encrypted[position] = ((SecretBytes.dispatch(
                        arrayOf<Any?>(mask), -1666671016, 1666671017, System.identityHashCode(mask)
                    ) as ByteArray)[position].toInt() xor current.toInt()).toByte()
                }

                // The masked bytes are encrypted again with the same key; the finally block
                // overwrites the array from sessionKey.bytes() and the masked intermediate with
                // random bytes whether or not this succeeds.
                val sealed = try {
                    CryptoProvider.cipher(provider).encrypt(sessionKey.bytes(), encrypted)
                } finally {
                    val keyBytes = sessionKey.bytes()
                    val random = Random.Default
                    random.nextBytes(keyBytes)
                    random.nextBytes(encrypted)
                }
                EncryptedPinBlock(sealed)
            }

            DigitList.dispatch(
                arrayOf<Any?>(digitList), -765465169, 765465179, System.identityHashCode(digitList)
            )
            // The snapshot's integer is narrowed to a short for the frame.
            val snapshotValue = (PinBuffer.Snapshot.dispatch(
                arrayOf<Any?>(snapshot), 1621347791, -1621347791, System.identityHashCode(snapshot)
            ) as Int).toShort()

            // Frame layout in order: one byte from the encrypted block, a short set to 1 for
            // ONLINE and 0 otherwise, the length field, the snapshot short, the encrypted block
            // and the mask, then the peer token and the session tag through BufferWriter. Capacity
            // is a value read from the peer token plus 46, and array() returns the whole backing
            // array, including any unused tail.
            val pinBlock = encryptedBlock.use {
                val online = PinEntryRequest.dispatch(
                    arrayOf<Any?>(request), -1180948863, 1180948863, System.identityHashCode(request)
                ) as PinEntryMode == PinEntryMode.ONLINE
                val capacity = (SecretBytes.dispatch(
                    arrayOf<Any?>(peerToken), 659061248, -659061245, System.identityHashCode(peerToken)
                ) as Int) - 16 + 62
                val onlineFlag = (if (online) 1 else 0).toShort()
                val header = ByteBuffer.allocate(capacity)
                    .put(
                        (SecretBytes.dispatch(
                            arrayOf<Any?>(encryptedBlock), 659061248, -659061245,
                            System.identityHashCode(encryptedBlock)
                        ) as Int).toByte()
                    )
                    .putShort(onlineFlag)
                val body = (BufferWriter.dispatch(
                    arrayOf<Any?>(header, lengthField), 1895254742, -1895254742,
                    System.currentTimeMillis().toInt()
                ) as ByteBuffer)
                    .putShort(snapshotValue)
                    .put(
                        SecretBytes.dispatch(
                            arrayOf<Any?>(encryptedBlock), -1666671016, 1666671017,
                            System.identityHashCode(encryptedBlock)
                        ) as ByteArray
                    )
                    .put(
                        SecretBytes.dispatch(
                            arrayOf<Any?>(mask), -1666671016, 1666671017, System.identityHashCode(mask)
                        ) as ByteArray
                    )
                val withToken = BufferWriter.dispatch(
                    arrayOf<Any?>(body, peerToken), -827369064, 827369066, System.currentTimeMillis().toInt()
                ) as ByteBuffer
                (BufferWriter.dispatch(
                    arrayOf<Any?>(withToken, sessionTag), 1895254742, -1895254742,
                    System.currentTimeMillis().toInt()
                ) as ByteBuffer).array()
            }

            // The frame is stored and then read back, so the digest below covers exactly what
            // confirmPin later copies out.
            SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore, pinBlock), -716335884, 716335892, System.identityHashCode(keyStore)
            )
            val storedBlock = (SessionKeyStore.dispatch(
                arrayOf<Any?>(keyStore), -1523988125, 1523988130, System.identityHashCode(keyStore)
            ) as ByteArray?)!!

            DefaultHashDigest()
            val digest: HashDigest = DefaultHashDigest()
            DigestSupport.dispatch(
                arrayOf<Any?>(digest, storedBlock, 0, storedBlock.size), 281073757, -281073753, 0
            )
            val hash = ByteArray(digest.digestSize())
            digest.doFinal(hash, 0)
            // The digest returned here is what confirmPin expects back as its first argument.
            val result = PinEntryResult.Completed(PinDigest(hash))

            val step = flowToggle + 125
            flowCounter = step % 128
            result
        }.onFailure {
            EventReporter.dispatch(
                arrayOf<Any?>(eventReporter, 12, null, it), -577061710, 577061719, 12
            )
            close()
        }.getOrThrow()
    }

    /**
     * Idempotent shutdown: the first call sets CLOSED, reports an event and closes the key store
     * and, if start got that far, the PIN buffer; later calls return right after the state check.
     */
    @Synchronized
    override fun close() {
        val step = flowToggle + 81
        flowCounter = step % 128

        if (state == PinEntrySession.State.CLOSED) return

        // The state is set before resources are closed, so a failure while closing still leaves
        // the session CLOSED.
        state = PinEntrySession.State.CLOSED
        EventReporter.dispatch(
            arrayOf<Any?>(eventReporter, 13, null, null, 6), -464542728, 464542735, 13
        )
        keyStore.close()
        if (this::pinBuffer.isInitialized) {
            val next = flowToggle + 35
            flowCounter = next % 128
            pinBuffer.close()
        }
    }

    companion object {

        /**
         * Table of deltas that decodeName walks, starting from index 3 - 2*offset.
         */
        private val nameTable: ByteArray? = byteArrayOf()

        /**
         * Static state shared by every instance in the process and by both decode helpers.
         */
        private var decodeCounter = 0
        private var decodeToggle = 1
        private var flowCounter = 0
        private var flowToggle = 1
        /**
         * Key passed as the second argument to the reflectively resolved character transform in
         * decodeString.
         */
        private var charTransformKey = -952212998

        /** Builds a short member name from the name table; the result goes to [out]. */
        @JvmStatic
        private fun decodeName(first: Byte, second: Byte, offset: Int, out: Array<Any?>) {
            // The result has first*4+1 characters; the first value is second+108, and each later
            // value is the previous one minus the next table delta.
            var tableIndex = 3 - offset * 2
            val size = first * 4 + 1
            val table = nameTable
            var value = second + 108
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                value = last + -tableIndex
            }
            while (true) {
                tableIndex++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the char with the same low eight bits.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = table!![tableIndex]
                index++
                value += -delta
            }
        }

        /** Decodes an encoded string through reflectively resolved helpers; the result goes to [out]. */
        @JvmStatic
        private fun decodeString(
            shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>
        ) {
            val source: CharArray?
            if (encoded == null) {
                source = null
            } else {
                val step = decodeCounter + 33
                decodeToggle = step % 128
                if (step % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                source = encoded.toCharArray()
            }

            // The cursor carries the index across the reflective advance call, and only that call
            // moves it on, so the loop ends only when the call brings the index to length.
            val cursor = DecodeCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                val step = decodeToggle + 123
                decodeCounter = step % 128
                cursor.current = source!![index]
                // Each source character is shifted by offset and then passed, together with
                // charTransformKey, to the transform method, whose result replaces it.
                val shifted = (offset + cursor.current.code).toChar()
                result[index] = shifted
                val key = charTransformKey
                val methods = ReflectionCache.methods
                val transformed = try {
                    // Resolved Method objects are cached in ReflectionCache.methods under fixed
                    // integer keys, so class loading and name decoding run only on first use.
                    var transform = methods[-1852852329]
                    if (transform == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 44,
                            (46746 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 725
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second.toInt(), name)
                        transform = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methods[-1852852329] = transform
                    }
                    (transform as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown exceptions, so the cause is rethrown when
                    // present to surface the callee's own exception.
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    var advance = methods[1146700402]
                    if (advance == null) {
                        val type = ReflectionCache.loadClass(
                            40 - TextUtils.getCapsMode("", 0, 0),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            475 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second - 1, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1146700402] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by shift: with length 5 and shift 2, abcde becomes cdeab, because the
            // first two characters move to the end and the rest move to the front. A shift above
            // length makes System.arraycopy throw IndexOutOfBoundsException.
            if (shift > 0) {
                val step = decodeToggle + 69
                decodeCounter = step % 128
                cursor.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
                val next = decodeCounter + 1
                decodeToggle = next % 128
            }

            // When reverse is set, the result is rebuilt from the end into a new array, with the
            // same reflective advance moving the cursor.
            if (reverse) {
                val step = decodeToggle + 15
                decodeCounter = step % 128
                val reversed: CharArray
                if (step % 2 != 0) {
                    reversed = CharArray(length)
                    cursor.index = 1
                } else {
                    reversed = CharArray(length)
                    cursor.index = 0
                }
                while (cursor.index < length) {
                    val index = cursor.index
                    val next = decodeCounter + 33
                    decodeToggle = next % 128
                    if (next % 2 != 0) {
                        reversed[index] = result[length - index - 1]
                        try {
                            val methods = ReflectionCache.methods
                            var advance = methods[1146700402]
                            if (advance == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val type = ReflectionCache.loadClass(
                                    MotionEvent.axisFromString("") + 41,
                                    (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                                    475 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first, second, second - 1, name)
                                advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[1146700402] = advance
                            }
                            (advance as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        reversed[index] = result[length * index * 0]
                        try {
                            val methods = ReflectionCache.methods
                            var advance = methods[1146700402]
                            if (advance == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val classIndex = 41 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                val marker = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                val uptime = SystemClock.uptimeMillis()
                                val type = ReflectionCache.loadClass(
                                    classIndex, marker,
                                    476 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first, second, second - 1, name)
                                advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[1146700402] = advance
                            }
                            (advance as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                result = reversed
            }

            // The final characters are returned through out[0], as decodeName does.
            out[0] = String(result)
        }
    }
}

/*
 * Turns a DigestInfo response into a key object (FlagHolder) by resolving the response's algorithm
 * identifier and handing the response to the decoder registered for that identifier. decode
 * rejects null, decodeEntry looks the identifier up in the handlers map filled by the static
 * initializer, and each nested decoder forwards its decode call to a static method. That method
 * reads key bytes from the response, derives parameters from the identifier and wraps both in a
 * result object. Error messages come from decodeStrings, which rebuilds text from the decodedChars
 * and encodedBytes tables through reflectively loaded helper methods, so init and initChars run
 * before the map is filled. The static counters touched along the way are only ever assigned sums
 * modulo 128 and feed a few parity tests.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static or nested and the class declares no instance fields, so callers go
 * through ResponseParser.decode and no object of this class carries state.
 */
public final class ResponseParser {
    /**
     * counterA and counterB are written only by decodeStrings, each update storing (the other
     * counter + a constant) % 128, so after the first update both stay in 0..127.
     */
    private static int counterA;
    private static int counterB = 1;
    /**
     * stateA is only assigned (stateB + constant) % 128 and is not read anywhere in this class; no
     * method here assigns stateB, so it keeps its initial 1 and the parity tests built on it give
     * the same answer on every call.
     */
    private static int stateA;
    private static int stateB = 1;

    // Maps algorithm identifiers to the decoder that builds the matching key object.
    private static Map<Object, DecoderBase> handlers;

    /**
     * Public entry point: a non-null response goes to decodeEntry and its key object is returned.
     * A null response gets an IllegalArgumentException whose message is produced by decodeStrings.
     * The stateA writes before and after the call do not change what is returned.
     */
    public static FlagHolder decode(final DigestInfo response) throws IOException {
        int next = stateB + 25;
        stateA = next % 128;
        if (response != null) {
            FlagHolder result = decodeEntry(response);
            int after = stateB + 39;
            stateA = after % 128;
            return result;
        }
        // decodeStrings reports its result through the one-slot array; the string in out[0] is
        // interned before it becomes the exception message.
        Object[] out = new Object[1];
        decodeStrings(false, new int[]{}, "", out);
        throw new IllegalArgumentException(((String) out[0]).intern());
    }

    /**
     * Resolves the response's algorithm (a CipherProvider) through DigestInfo.resolve, takes its
     * key as the lookup identifier and lets the registered decoder build the result. An identifier
     * with no entry in handlers ends in an IOException, so any new algorithm has to be registered
     * in the static block before responses using it can be decoded.
     */
    private static FlagHolder decodeEntry(DigestInfo response) throws IOException {
        if (response != null) {
            // The response travels inside an Object[] and the same four-argument pattern, response
            // plus identity hash, recurs in every decoder below, so all of them resolve the
            // algorithm the same way as this lookup.
            CipherProvider dt = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
            DecoderBase handler = handlers.get(dt.getKey());
            if (handler != null) {
                // With stateB at its initial 1, next is 106, which is even, so the branch below
                // runs and the handler's result is returned.
                int next = stateB + 105;
                stateA = next % 128;
                if (next % 2 == 0) {
                    FlagHolder result = handler.decode(response);
                    int after = stateB + 91;
                    stateA = after % 128;
                    return result;
                }
                handler.decode(response);
                throw null;
            }
            // No decoder is registered for this identifier: the message is the decoded prefix from
            // decodeStrings followed by the identifier's toString(), so the failing identifier
            // appears in the exception text.
            StringBuilder builder = new StringBuilder();
            Object[] out = new Object[1];
            decodeStrings(false, new int[]{}, "", out);
            throw new IOException(builder.append(((String) out[0]).intern()).append(dt.getKey()).toString());
        }
        Object[] out = new Object[1];
        decodeStrings(false, new int[]{}, "", out);
        throw new IllegalArgumentException(((String) out[0]).intern());
    }

    static {
        // init and initChars fill the tables that decodeStrings and decodeLiteral read, and they
        // run first in class initialization. Then the handlers map is filled. Because HashMap.put
        // replaces an existing entry, two identifiers that are equal keys would collapse into one,
        // and the later put would decide the decoder.
        init();
        initChars();
        // The map is filled once here during class initialization, which the JVM completes before
        // any other thread can use the class, and afterwards decodeEntry only reads from it.
        handlers = new HashMap<Object, DecoderBase>();
        // Both identifiers here go to KeyDecoderN, which takes the raw octets of the byte decoder
        // rather than parsing the content object.
        handlers.put(avk.setOnDragListener, new KeyDecoderN());
        handlers.put(avk.setLayoutAnimation, new KeyDecoderN());

        // KeyDecoderR combines the raw bytes with a DER-derived name, while KeyDecoderJ wraps the
        // raw bytes alone in ByteKeyHolder.
        handlers.put(avk.setY, new KeyDecoderR());
        handlers.put(avk.setX, new KeyDecoderJ());

        // KeyDecoderT and KeyDecoderU try structured parameters from the algorithm element first
        // and fall back to reading a header integer from the key bytes; the same pair is
        // registered again below under ahb keys.
        handlers.put(avk.getNavBarTitleString, new KeyDecoderT());
        handlers.put(avk.setNavigationOnClickListener, new KeyDecoderU());

        handlers.put(ahb.setDividerPadding, new KeyDecoderT());
        handlers.put(ahb.setOnFocusChangeListener, new KeyDecoderU());

        // KeyDecoderH distinguishes by a leading integer and length, while KeyDecoderI reads
        // several fields through avj and builds SecureBlock2 without using raw key bytes.
        handlers.put(ahn.setMaxEms, new KeyDecoderH());
        handlers.put(avk.setCompoundDrawableTintBlendMode, new KeyDecoderI());

        // Every identifier in this run maps to KeyDecoderS, which drops the first four bytes of
        // the key data. Each put creates its own decoder instance, but decoders carry no instance
        // fields, so separate instances behave the same as a shared one.
        handlers.put(agr.setSmoothScrollbarEnabled, new KeyDecoderS());
        handlers.put(agr.setScroller, new KeyDecoderS());
        handlers.put(agr.setEllipsize, new KeyDecoderS());
        handlers.put(agr.setImageTintMode, new KeyDecoderS());
        handlers.put(agr.setFilterTouchesWhenObscured, new KeyDecoderS());
        handlers.put(agr.setSelectedChildViewEnabled, new KeyDecoderS());
        handlers.put(agr.getError, new KeyDecoderS());
        handlers.put(agr.getPreferredLanguage, new KeyDecoderS());
        handlers.put(agr.TsdkManualInitializerinit1, new KeyDecoderS());
        handlers.put(agr.getType, new KeyDecoderS());
        handlers.put(agr.setSaveEnabled, new KeyDecoderS());
        handlers.put(agr.setError, new KeyDecoderS());
        handlers.put(agr.setRendererPriorityPolicy, new KeyDecoderS());
        handlers.put(agr.setWebChromeClient, new KeyDecoderS());
        handlers.put(agr.setTooltipText, new KeyDecoderS());
        handlers.put(agr.setTitleMarginEnd, new KeyDecoderS());
        handlers.put(agr.setHint, new KeyDecoderS());
        handlers.put(agr.UiMessageCallbackKt, new KeyDecoderS());
        handlers.put(agr.isApplicationInitAllowed, new KeyDecoderS());

        // KeyDecoderB parses the content through KeyBlob2 rather than ByteResource and wraps the
        // bytes with StringKeys parameters in ByteBlock5.
        handlers.put(agr.UiMessageId, new KeyDecoderB());
        handlers.put(agr.setSecondaryProgressTintMode, new KeyDecoderB());
        handlers.put(agr.getNumericCode, new KeyDecoderB());
        handlers.put(agr.UiMessage, new KeyDecoderB());
        handlers.put(agr.setSelected, new KeyDecoderB());
        handlers.put(agr.setIndeterminateTintList, new KeyDecoderB());
        handlers.put(agr.TsdkManualInitializer, new KeyDecoderB());
        handlers.put(agr.setSingleLine, new KeyDecoderB());
        handlers.put(agr.setHttpAuthUsernamePassword, new KeyDecoderB());
        handlers.put(agr.setProgressDrawable, new KeyDecoderB());

        // KeyDecoderE pairs the content bytes with parameters from azy.setOnFocusChangeListener
        // and returns an axe.
        handlers.put(agr.setOutlineAmbientShadowColor, new KeyDecoderE());
        handlers.put(agr.getDisplaySymbol, new KeyDecoderE());
        handlers.put(agr.junkify, new KeyDecoderE());
        handlers.put(agr.deactivate, new KeyDecoderE());
        handlers.put(agr.getCurrencyCustomFormatting, new KeyDecoderE());
        handlers.put(agr.getStackTrace, new KeyDecoderE());

        // KeyDecoderP reads the key bytes from the first element of the content sequence rather
        // than from the content object itself.
        handlers.put(agr.setMin, new KeyDecoderP());
        handlers.put(agr.setFocusableInTouchMode, new KeyDecoderP());
        handlers.put(agr.setOnCapturedPointerListener, new KeyDecoderP());
        handlers.put(agr.getView, new KeyDecoderP());
        handlers.put(agr.CurrencyKt, new KeyDecoderP());
        handlers.put(agr.addSuppressed, new KeyDecoderP());
        handlers.put(agr.setClipBounds, new KeyDecoderP());
        handlers.put(agr.setTransformationMethod, new KeyDecoderP());
        handlers.put(agr.TransactionErrorCause, new KeyDecoderP());
        handlers.put(agr.setOnGroupCollapseListener, new KeyDecoderP());
        handlers.put(agr.setPointerIcon, new KeyDecoderP());
        handlers.put(agr.getClearButtonText, new KeyDecoderP());
        handlers.put(agr.setSupportImageTintMode, new KeyDecoderP());
        handlers.put(agr.getAmountOther, new KeyDecoderP());
        handlers.put(agr.setAccessibilityTraversalBefore, new KeyDecoderP());
        handlers.put(agr.setTextDirection, new KeyDecoderP());
        handlers.put(agr.TerminalErrorCodes, new KeyDecoderP());
        handlers.put(agr.setScrollCaptureCallback, new KeyDecoderP());

        // KeyDecoderM pairs the content bytes with StringDecoder17 parameters in EncodedBytesAlt.
        handlers.put(agr.d1, new KeyDecoderM());
        handlers.put(agr.setSpannableFactory, new KeyDecoderM());
        handlers.put(agr.d2, new KeyDecoderM());
        handlers.put(agr.getHeight, new KeyDecoderM());
        handlers.put(agr.setLineBreakStyle, new KeyDecoderM());
        handlers.put(agr.CardScheme, new KeyDecoderM());
        handlers.put(agr.setScrollBarFadeDuration, new KeyDecoderM());
        handlers.put(agr.bv, new KeyDecoderM());
        handlers.put(agr.setBackgroundTintMode, new KeyDecoderM());
        handlers.put(agr.ClientCredentialsGrant, new KeyDecoderM());
        handlers.put(agr.setMinEms, new KeyDecoderM());
        handlers.put(agr.TxnResultCallbackKt, new KeyDecoderM());

        // KeyDecoderL pairs the content bytes with CipherVariant parameters in ayh.
        handlers.put(agr.getDetails, new KeyDecoderL());
        handlers.put(agr.setPersistentDrawingCache, new KeyDecoderL());
        handlers.put(agr.TransactionApproved, new KeyDecoderL());
        handlers.put(agr.setChoiceMode, new KeyDecoderL());

        // KeyDecoderD drops the first byte of the raw octets before wrapping them with ResultCode
        // parameters.
        handlers.put(agr.setClipToPadding, new KeyDecoderD());
        handlers.put(agr.setPadding, new KeyDecoderD());

        // KeyDecoderG tries to split the content into two byte arrays and falls back to the raw
        // octets when that parse fails.
        handlers.put(agr.setImportantForContentCapture, new KeyDecoderG());
        handlers.put(agr.getTransactionLandscape, new KeyDecoderG());
        handlers.put(agr.getGeneralBgColor, new KeyDecoderG());
        handlers.put(agr.setLineSpacing, new KeyDecoderG());
        handlers.put(agr.TransactionNotAuthorised, new KeyDecoderG());
        handlers.put(agr.setStackTrace, new KeyDecoderG());

        // KeyDecoderK pairs the content bytes with parameters from azy.setTextAlignment and
        // returns an ayk.
        handlers.put(agr.setCameraDistance, new KeyDecoderK());
        handlers.put(agr.getHoldTime, new KeyDecoderK());
        handlers.put(agr.setContentInsetStartWithNavigation, new KeyDecoderK());
        handlers.put(agr.setDuplicateParentStateEnabled, new KeyDecoderK());
        handlers.put(agr.setFastScrollStyle, new KeyDecoderK());
        handlers.put(agr.setTouchscreenBlocksFocus, new KeyDecoderK());

        // KeyDecoderQ pairs the content bytes with parameters from azy.setZ and returns an ayn.
        handlers.put(agr.setProgressBackgroundTintMode, new KeyDecoderQ());
        handlers.put(agr.TransactionType, new KeyDecoderQ());
        handlers.put(agr.setOnScrollListener, new KeyDecoderQ());
        handlers.put(agr.setBaseline, new KeyDecoderQ());
        handlers.put(agr.notifyAll, new KeyDecoderQ());
        handlers.put(agr.EuropeEndpoint, new KeyDecoderQ());

        // KeyDecoderC accepts a two-part or a one-part octet string and falls back to raw bytes
        // when the content does not parse.
        handlers.put(agr.getReason, new KeyDecoderC());
        handlers.put(agr.setNextClusterForwardId, new KeyDecoderC());
        handlers.put(agr.k, new KeyDecoderC());
        handlers.put(agr.getPinGridButtonBgColor, new KeyDecoderC());
        handlers.put(agr.getDesignatorAfterValue, new KeyDecoderC());
        handlers.put(agr.setOnScrollChangeListener, new KeyDecoderC());

        // KeyDecoderA pairs the content bytes with parameters from
        // azy.UiMessageCallbackKtWhenMappings and returns an avz.
        handlers.put(agr.setOverScrollMode, new KeyDecoderA());
        handlers.put(agr.setOnTouchListener, new KeyDecoderA());
        handlers.put(agr.setSubtitleTextAppearance, new KeyDecoderA());

        // KeyDecoderF pairs the content bytes with parameters from azy.setIncludeFontPadding and
        // returns an axo.
        handlers.put(agr.getTotalElapsedTimeout, new KeyDecoderF());
        handlers.put(agr.setMaxHeight, new KeyDecoderF());
        handlers.put(agr.getValueQualifier, new KeyDecoderF());

        // KeyDecoderO pairs the content bytes with parameters from azy.setCompoundDrawablePadding
        // and returns an azb.
        handlers.put(agr.setPaintFlags, new KeyDecoderO());
        handlers.put(agr.getPinDigitBgColor, new KeyDecoderO());
        handlers.put(agr.TerminalSessionDefaultImpls, new KeyDecoderO());
        handlers.put(agr.toString, new KeyDecoderO());
        handlers.put(agr.setSelectionFromTop, new KeyDecoderO());
        handlers.put(agr.setTitleMarginBottom, new KeyDecoderO());
        // With stateB at 1 this leaves stateA at 6; nothing in the map depends on it.
        int next = stateB + 5;
        stateA = next % 128;
    }

    /**
     * Builds an avz from the bytes of the response's content object and the parameters that
     * azy.UiMessageCallbackKtWhenMappings derives from the algorithm identifier.
     */
    static final class KeyDecoderA extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderA() {
        }

        /**
         * Reads the response from peek[1]; peek[0] holds the decoder instance, and n, e and s are
         * not read by this method.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderA thiz = (KeyDecoderA) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                // ByteResource.dispatch returns the wrapped bytes as a byte[]; the same call with
                // the same int pair is used by most decoders here, so they all extract content
                // bytes the same way.
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                avw parameters = azy.UiMessageCallbackKtWhenMappings(algorithm.getKey());
                Object result = new avz(parameters, keyBytes);
                // Only the per-class counters change here; the value returned does not depend on
                // them.
                KeyDecoderA.decodeTable = (KeyDecoderA.decodeEntry + 63) % 128;
                return result;
            } catch (Throwable th) {
                // Any Throwable, checked or not, leaves through rethrow unchanged, so an
                // IOException raised while parsing reaches decode's caller as an IOException even
                // though this method declares none.
                throw rethrow(th);
            }
        }

        /**
         * The cast to the type variable T is erased at run time, so the original throwable is
         * thrown as it is while the compiler accepts it without a throws clause. The
         * RuntimeException return type only lets callers write throw rethrow(th).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            // Packs this decoder and the response into the Object[] that the static method
            // unpacks; the int arguments are carried along but the static method ignores them.
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 1086996290, -1086996290, System.identityHashCode(this));
        }
    }

    /**
     * Builds a ByteBlock5 from key bytes parsed through KeyBlob2 and StringKeys parameters looked
     * up by the algorithm identifier.
     */
    static final class KeyDecoderB extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry;

        private KeyDecoderB() {
        }

        public static Object decodeName(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderB thiz = (KeyDecoderB) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                // The content object is parsed by KeyBlob2.dispatch, and a second dispatch on the
                // parsed wrapper yields the key bytes; the last argument here is the current time
                // cut to int.
                KeyBlob2 wrapper = (KeyBlob2) KeyBlob2.dispatch(new Object[]{response.getContentObject()}, 381207814, -381207814, (int) System.currentTimeMillis());
                byte[] keyBytes = (byte[]) KeyBlob2.dispatch(new Object[]{wrapper}, -159652317, 159652319, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                StringKeys parameters = TokenRegistry.stringKeysOf(algorithm.getKey());
                Object result = new ByteBlock5(parameters, keyBytes);
                // Only the per-class counters change here; the ByteBlock5 is returned
                // unconditionally.
                KeyDecoderB.decodeEntry = (KeyDecoderB.decodeTable + 19) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeName(new Object[]{this, response}, -869291191, 869291191, System.identityHashCode(this));
        }
    }

    /**
     * Builds KeyIvPair values; decodeDefault also serves callers that already hold the parameters
     * and an Asn1OctetString, bypassing the handler lookup.
     */
    static final class KeyDecoderC extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        KeyDecoderC() {
        }

        // The selector arguments choose between building from raw key data and converting a response.
        public static Object decodeChars(Object[] peek, int n, int e, int s) {
            // The expression always equals n + e: it expands to 306(n + e) + 610 - 305(A + B) -
            // 610 with A = n | (e & s) and B = e & (n | ~s), and A + B = n + e for any s. decode
            // passes 557862603 and -557862602, a sum of 1, so the response branch runs, while
            // decodeDefault and the call below pass a sum of 0 and reach decodeKeyed.
            if (n * 306 + 610 + e * 306 + (~(n | e) | ~(n | s)) * 305 + (~(n | ~s) | ~e) * 305 != 1) {
                return decodeKeyed(peek);
            }
            KeyDecoderC thiz = (KeyDecoderC) peek[0];
            DigestInfo response = (DigestInfo) peek[1];
            KeyDecoderC.decodeEntry = (KeyDecoderC.decodeTable + 13) % 128;
            // The EncodedStrings parameters come from TokenRegistry.dispatch with the algorithm
            // identifier. The recursive call then uses a pair summing to 0, so decodeChars hands
            // the parameters and the response's octet string to decodeKeyed.
            EncodedStrings parameters = (EncodedStrings) TokenRegistry.dispatch(new Object[]{((CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response))).getKey()}, -256656921, 256656926, (int) System.currentTimeMillis());
            Object result = (KeyIvPair) decodeChars(new Object[]{parameters, response.getByteDecoder()}, 510800153, -510800153, (int) System.currentTimeMillis());
            KeyDecoderC.decodeTable = (KeyDecoderC.decodeEntry + 33) % 128;
            return result;
        }

        /**
         * peek[0] holds the parameters and peek[1] the octet string; callers must place them in
         * that order. The octets can parse to a sequence, giving two byte arrays, or to a single
         * octet string, giving one. If they do not parse at all, the raw octets are used instead.
         */
        private static Object decodeKeyed(Object[] peek) {
            EncodedStrings parameters = (EncodedStrings) peek[0];
            Asn1OctetString keyInfo = (Asn1OctetString) peek[1];
            KeyDecoderC.decodeTable = (KeyDecoderC.decodeEntry + 113) % 128;
            try {
                PayloadWriter primitive = PayloadWriter.fromBytes(keyInfo.getOctets());
                // For a sequence, elements 0 and 1 both go through ByteResource, and their bytes
                // become the two arrays of the pair in that order.
                if (primitive instanceof Asn1Sequence) {
                    Asn1Sequence sequence = Asn1Sequence.getInstance(primitive);
                    ByteResource first = ByteResource.getInstance(sequence.getObjectAt(0));
                    byte[] firstBytes = (byte[]) ByteResource.dispatch(new Object[]{first}, -1479481065, 1479481065, System.identityHashCode(first));
                    ByteResource second = ByteResource.getInstance(sequence.getObjectAt(1));
                    byte[] secondBytes = (byte[]) ByteResource.dispatch(new Object[]{second}, -1479481065, 1479481065, System.identityHashCode(second));
                    KeyIvPair result = new KeyIvPair(parameters, firstBytes, secondBytes);
                    KeyDecoderC.decodeEntry = (KeyDecoderC.decodeTable + 5) % 128;
                    return result;
                }
                ByteResource wrapper = ByteResource.getInstance((Object) primitive);
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                KeyIvPair result = new KeyIvPair(parameters, keyBytes);
                KeyDecoderC.decodeTable = (KeyDecoderC.decodeEntry + 75) % 128;
                return result;
            } catch (IOException e) {
                byte[] keyBytes = keyInfo.getOctets();
                return new KeyIvPair(parameters, keyBytes);
            }
        }

        /**
         * The int pair sums to 0, so decodeChars goes straight to decodeKeyed with the two
         * arguments as given.
         */
        static KeyIvPair decodeDefault(EncodedStrings parameters, Asn1OctetString keyInfo) {
            return (KeyIvPair) decodeChars(new Object[]{parameters, keyInfo}, 510800153, -510800153, (int) System.currentTimeMillis());
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeChars(new Object[]{this, response}, 557862603, -557862602, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderD extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderD() {
        }

        /**
         * Reads the octets of the response's byte decoder directly, not the content object, and
         * passes the range from index 1 to the end through ByteArrays.slice before wrapping it
         * with ResultCode parameters in SingleByteSlot.
         */
        public static Object decodeBytes(Object[] peek, int n, int e, int s) {
            KeyDecoderD thiz = (KeyDecoderD) peek[0];
            DigestInfo response = (DigestInfo) peek[1];
            byte[] keyBytes = response.getByteDecoder().getOctets();
            CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
            ResultCode parameters = (ResultCode) TokenRegistry.dispatch(new Object[]{algorithm.getKey()}, -936563772, 936563772, (int) System.currentTimeMillis());
            byte[] trimmed = ByteArrays.slice(keyBytes, 1, keyBytes.length);
            Object result = new SingleByteSlot(parameters, trimmed);
            KeyDecoderD.decodeEntry = (KeyDecoderD.decodeTable + 19) % 128;
            return result;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeBytes(new Object[]{this, response}, 1146453078, -1146453078, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderE extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry;

        private KeyDecoderE() {
        }

        /**
         * Same shape as KeyDecoderA: content bytes plus parameters that
         * azy.setOnFocusChangeListener derives from the identifier, wrapped in axe.
         */
        public static Object decodeChars(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderE thiz = (KeyDecoderE) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                axa parameters = azy.setOnFocusChangeListener(algorithm.getKey());
                Object result = new axe(parameters, keyBytes);
                KeyDecoderE.decodeTable = (KeyDecoderE.decodeEntry + 5) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeChars(new Object[]{this, response}, 1262636537, -1262636537, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderF extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry;

        private KeyDecoderF() {
        }

        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            return decodeKeyed(peek);
        }

        /**
         * Content bytes plus parameters from azy.setIncludeFontPadding become an axo.
         */
        private static Object decodeKeyed(Object[] peek) {
            try {
                KeyDecoderF thiz = (KeyDecoderF) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                axf parameters = azy.setIncludeFontPadding(algorithm.getKey());
                Object result = new axo(parameters, keyBytes);
                // decodeEntry is not assigned in this class and stays 0, so decodeTable becomes
                // 125, which is odd, and the result is returned.
                KeyDecoderF.decodeTable = (KeyDecoderF.decodeEntry + 125) % 128;
                if (KeyDecoderF.decodeTable % 2 != 0) {
                    return result;
                }
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 1375599905, -1375599905, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderG extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderG() {
        }

        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            return decodeAnimation(peek);
        }

        /**
         * The algorithm and its Algorithm parameters are resolved before the try, so a failure
         * there is not caught by the fallback below and propagates.
         */
        private static Object decodeAnimation(Object[] peek) {
            KeyDecoderG thiz = (KeyDecoderG) peek[0];
            DigestInfo response = (DigestInfo) peek[1];
            CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
            Algorithm parameters = TokenRegistry.algorithmOf(algorithm.getKey());
            try {
                // SealedPair.dispatch splits the content object into two byte arrays, and both go
                // into the EncryptedBlob.
                SealedPair keyData = (SealedPair) SealedPair.dispatch(new Object[]{response.getContentObject()}, 1136430136, -1136430133, (int) System.currentTimeMillis());
                Object result = new EncryptedBlob(parameters, keyData.getKeyBytes1(), keyData.getKeyBytes2());
                KeyDecoderG.decodeTable = (KeyDecoderG.decodeEntry + 69) % 128;
                return result;
            } catch (IOException e) {
                byte[] keyBytes = response.getByteDecoder().getOctets();
                return new EncryptedBlob(parameters, keyBytes);
            }
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 852317851, -852317851, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderH extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderH() {
        }

        /**
         * Chooses one of three routes from the content bytes: an integer of 1 from BufferCodec for
         * offset 0 leads to EncryptedBlob2 parsed from the bytes after the first four. Otherwise
         * the bytes, trimmed of four bytes when exactly 64 long, go to TaggedPayload.readPayload.
         */
        public static Object decodeChars(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderH thiz = (KeyDecoderH) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                KeyDecoderH.decodeTable = (KeyDecoderH.decodeEntry + 101) % 128;
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                // Starting from the initial counters, decodeTable is 102 on entry; in this branch
                // it becomes 98 and decodeEntry becomes 71, which is odd, so the parsed
                // EncryptedBlob2 is returned.
                if (((Integer) BufferCodec.dispatch(new Object[]{keyBytes, Integer.valueOf(0)}, 405446168, -405446160, 0)).intValue() == 1) {
                    KeyDecoderH.decodeTable = (KeyDecoderH.decodeEntry + 97) % 128;
                    EncryptedBlob2 result = EncryptedBlob2.parse(ByteArrays.slice(keyBytes, 4, keyBytes.length));
                    KeyDecoderH.decodeEntry = (KeyDecoderH.decodeTable + 101) % 128;
                    if (KeyDecoderH.decodeEntry % 2 != 0) {
                        return result;
                    }
                    throw null;
                }
                // Only an input of exactly 64 bytes loses its first four bytes here; any other
                // length reaches readPayload whole.
                if (keyBytes.length == 64) {
                    KeyDecoderH.decodeEntry = (KeyDecoderH.decodeTable + 61) % 128;
                    keyBytes = ByteArrays.slice(keyBytes, 4, keyBytes.length);
                    KeyDecoderH.decodeTable = (KeyDecoderH.decodeEntry + 71) % 128;
                }

                // On a first call without the 64-byte trim, decodeEntry becomes (102 + 109) % 128
                // = 83, which is odd, so the TaggedPayload is returned.
                TaggedPayload result = (TaggedPayload) TaggedPayload.readPayload(new Object[]{keyBytes}, 1199939683, -1199939683, (int) System.currentTimeMillis());
                KeyDecoderH.decodeEntry = (KeyDecoderH.decodeTable + 109) % 128;
                if (KeyDecoderH.decodeEntry % 2 != 0) {
                    return result;
                }
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeChars(new Object[]{this, response}, 721501226, -721501226, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderI extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderI() {
        }

        /**
         * Parses the content object through avj, then reads two ints, a BitMatrix and a
         * CipherProvider from the parsed value. The CipherProvider's key is turned into a name by
         * TokenRegistry, and SecureBlock2 is built from these four values without any raw key
         * bytes.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderI thiz = (KeyDecoderI) peek[0];
                avj keyData = (avj) avj.setCompoundDrawableTintBlendMode(new Object[]{((DigestInfo) peek[1]).getContentObject()}, -161493378, 161493380, (int) System.currentTimeMillis());
                int first = ((Integer) avj.setCompoundDrawableTintBlendMode(new Object[]{keyData}, -1425762846, 1425762846, System.identityHashCode(keyData))).intValue();
                int second = ((Integer) avj.setCompoundDrawableTintBlendMode(new Object[]{keyData}, -733405007, 733405008, System.identityHashCode(keyData))).intValue();
                BitMatrix scheme = (BitMatrix) avj.setCompoundDrawableTintBlendMode(new Object[]{keyData}, 1338663357, -1338663352, System.identityHashCode(keyData));
                CipherProvider algorithm = (CipherProvider) avj.setCompoundDrawableTintBlendMode(new Object[]{keyData}, -1716172804, 1716172808, System.identityHashCode(keyData));
                String name = (String) TokenRegistry.dispatch(new Object[]{algorithm.getKey()}, -616267603, 616267604, (int) System.currentTimeMillis());
                Object result = new SecureBlock2(first, second, scheme, name);
                KeyDecoderI.decodeEntry = (KeyDecoderI.decodeTable + 43) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 1951924030, -1951924030, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderJ extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderJ() {
        }

        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            return decodeDivider(peek);
        }

        /**
         * Wraps the byte decoder's getBytes() result in ByteKeyHolder without looking at the
         * algorithm. decodeTable is not assigned in this class and stays 0, so decodeEntry becomes
         * 89, which is odd, and the result is returned.
         */
        private static Object decodeDivider(Object[] peek) {
            KeyDecoderJ thiz = (KeyDecoderJ) peek[0];
            DigestInfo response = (DigestInfo) peek[1];
            Object result = new ByteKeyHolder(response.getByteDecoder().getBytes());
            KeyDecoderJ.decodeEntry = (KeyDecoderJ.decodeTable + 89) % 128;
            if (KeyDecoderJ.decodeEntry % 2 != 0) {
                return result;
            }
            int quotient = 46 / 0;
            return result;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 498104587, -498104587, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderK extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderK() {
        }

        /**
         * Content bytes plus parameters from azy.setTextAlignment become an ayk. decodeTable stays
         * 0 in this class, so decodeEntry becomes 25, which is odd, and the result is returned.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderK thiz = (KeyDecoderK) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                aye parameters = azy.setTextAlignment(algorithm.getKey());
                Object result = new ayk(parameters, keyBytes);
                KeyDecoderK.decodeEntry = (KeyDecoderK.decodeTable + 25) % 128;
                if (KeyDecoderK.decodeEntry % 2 != 0) {
                    return result;
                }
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 123631298, -123631298, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderL extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderL() {
        }

        /**
         * Content bytes plus CipherVariant parameters from TokenRegistry become an ayh; the result
         * is returned without a parity test.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderL thiz = (KeyDecoderL) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                CipherVariant parameters = TokenRegistry.cipherVariantOf(algorithm.getKey());
                Object result = new ayh(parameters, keyBytes);
                KeyDecoderL.decodeEntry = (KeyDecoderL.decodeTable + 119) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 1065957180, -1065957180, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderM extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderM() {
        }

        public static Object decodeChars(Object[] peek, int n, int e, int s) {
            return decodePadding(peek);
        }

        /**
         * Content bytes plus StringDecoder17 parameters become an EncodedBytesAlt. decodeEntry
         * stays 1 in this class, so decodeTable becomes 106, which is even, and the result is
         * returned.
         */
        private static Object decodePadding(Object[] peek) {
            try {
                KeyDecoderM thiz = (KeyDecoderM) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                StringDecoder17 parameters = TokenRegistry.stringDecoder17Of(algorithm.getKey());
                Object result = new EncodedBytesAlt(parameters, keyBytes);
                KeyDecoderM.decodeTable = (KeyDecoderM.decodeEntry + 105) % 128;
                if (KeyDecoderM.decodeTable % 2 == 0) {
                    return result;
                }
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeChars(new Object[]{this, response}, 1411837921, -1411837921, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderN extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderN() {
        }

        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            return decodeMappings(peek);
        }

        /**
         * Unlike the other decoders, this one passes the response's CipherProvider straight to
         * TokenRegistry.keyValueOf instead of resolving it through DigestInfo.resolve, and it
         * takes the raw octets as the key. decodeTable stays 0, so next is 39, which is odd, and
         * the result is returned.
         */
        private static Object decodeMappings(Object[] peek) {
            KeyDecoderN thiz = (KeyDecoderN) peek[0];
            DigestInfo response = (DigestInfo) peek[1];
            Object result = new bdk(TokenRegistry.keyValueOf(response.getCipherProvider()),
                    response.getByteDecoder().getOctets());
            int next = KeyDecoderN.decodeTable + 39;
            KeyDecoderN.decodeEntry = next % 128;
            if (next % 2 != 0) {
                return result;
            }
            throw null;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, -1519540360, 1519540360, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderO extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry = 0;

        private KeyDecoderO() {
        }

        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            return decodeSettings(peek);
        }

        /**
         * Content bytes plus parameters from azy.setCompoundDrawablePadding become an azb.
         * decodeTable stays 1, so decodeEntry becomes 114, which is even, and the result is
         * returned.
         */
        private static Object decodeSettings(Object[] peek) {
            try {
                KeyDecoderO thiz = (KeyDecoderO) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                ayu parameters = azy.setCompoundDrawablePadding(algorithm.getKey());
                Object result = new azb(parameters, keyBytes);
                KeyDecoderO.decodeEntry = (KeyDecoderO.decodeTable + 113) % 128;
                if (KeyDecoderO.decodeEntry % 2 == 0) {
                    return result;
                }
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, -631986532, 631986532, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderP extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry = 0;

        private KeyDecoderP() {
        }

        public static Object decodeChars(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderP thiz = (KeyDecoderP) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                // The content object is read as a sequence, and only its element 0 supplies the
                // key bytes; other elements are not looked at.
                ByteResource wrapper = ByteResource.getInstance(Asn1Sequence.getInstance(response.getContentObject()).getObjectAt(0));
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                StringDecoder18 parameters = TokenRegistry.stringDecoder18Of(algorithm.getKey());
                Object result = new azf(parameters, keyBytes);
                KeyDecoderP.decodeTable = (KeyDecoderP.decodeEntry + 71) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeChars(new Object[]{this, response}, -1990842864, 1990842864, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderQ extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry = 0;

        private KeyDecoderQ() {
        }

        /**
         * Content bytes plus parameters from azy.setZ become an ayn; the result is returned
         * without a parity test.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderQ thiz = (KeyDecoderQ) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                aym parameters = azy.setZ(algorithm.getKey());
                Object result = new ayn(parameters, keyBytes);
                KeyDecoderQ.decodeEntry = (KeyDecoderQ.decodeTable + 37) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, -1780667217, 1780667217, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderR extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry = 0;

        private KeyDecoderR() {
        }

        /**
         * Combines the raw bytes of the byte decoder with a name that TokenRegistry.derName
         * derives from the DerWrapper built out of the CipherProvider's element. No try block
         * surrounds this, so exceptions propagate directly.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            KeyDecoderR thiz = (KeyDecoderR) peek[0];
            DigestInfo response = (DigestInfo) peek[1];
            Object result = new azi(response.getByteDecoder().getBytes(),
                    TokenRegistry.derName((DerWrapper) DerWrapper.dispatch(new Object[]{response.getCipherProvider().getElement()}, -828770360, 828770361, (int) System.currentTimeMillis())));
            KeyDecoderR.decodeEntry = (KeyDecoderR.decodeTable + 45) % 128;
            return result;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, -683583525, 683583525, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderS extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry = 0;

        private KeyDecoderS() {
        }

        /**
         * Content bytes plus CodeEntry parameters feed Cipher4, after the first four bytes are
         * dropped by slicing from index 4 to the end.
         */
        public static Object decodeChars(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderS thiz = (KeyDecoderS) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                CodeEntry parameters = TokenRegistry.codeEntryOf(algorithm.getKey());
                byte[] trimmed = ByteArrays.slice(keyBytes, 4, keyBytes.length);
                Object result = new Cipher4(parameters, trimmed);
                KeyDecoderS.decodeEntry = (KeyDecoderS.decodeTable + 49) % 128;
                return result;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeChars(new Object[]{this, response}, 1880062462, -1880062462, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderT extends DecoderBase {
        private static int decodeTable = 1;
        private static int decodeEntry = 0;

        private KeyDecoderT() {
        }

        /**
         * Tries KeyedIndex parameters from the algorithm element first. When they exist, the key
         * type comes from those parameters and the identifier, and two values parsed from the
         * content feed the builder. When the lookup gives null, the key type comes from
         * BufferCodec's integer for offset 0 of the content bytes, and the whole byte array is
         * added.
         */
        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            try {
                KeyDecoderT thiz = (KeyDecoderT) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                // On a first call decodeEntry is 0, so decodeTable becomes 123; the branch below
                // then sets it to 61, which is odd, and the built result is returned.
                KeyDecoderT.decodeTable = (KeyDecoderT.decodeEntry + 123) % 128;
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                KeyedIndex parameters = (KeyedIndex) KeyedIndex.dispatch(new Object[]{algorithm.getElement()}, 842497912, -842497912, (int) System.currentTimeMillis());
                if (parameters != null) {
                    Key2 identifier = ((CipherProvider) KeyedIndex.dispatch(new Object[]{parameters}, 2045585397, -2045585394, System.identityHashCode(parameters))).getKey();
                    avt parsed = avt.setX(response.getContentObject());
                    // The KeyType combines an int taken from the parameters with the sink that
                    // TokenRegistry.sinkFor gives for the identifier.
                    EncodedBlock2.Builder builder = new EncodedBlock2.Builder(new KeyType(((Integer) KeyedIndex.dispatch(new Object[]{parameters}, -1249218136, 1249218138, System.identityHashCode(parameters))).intValue(), TokenRegistry.sinkFor(identifier)));
                    // Each builder step returns the builder to use next, so the order matters: the
                    // first parsed value is added, then the second, and the last dispatch builds
                    // the EncodedBlock2.
                    EncodedBlock2.Builder builder2 = (EncodedBlock2.Builder) EncodedBlock2.Builder.dispatch(new Object[]{builder, parsed.setY()}, 141709931, -141709925, System.identityHashCode(builder));
                    EncodedBlock2.Builder builder3 = (EncodedBlock2.Builder) EncodedBlock2.Builder.dispatch(new Object[]{builder2, parsed.setCompoundDrawableTintBlendMode()}, 1327850199, -1327850198, System.identityHashCode(builder2));
                    EncodedBlock2 result = (EncodedBlock2) EncodedBlock2.Builder.dispatch(new Object[]{builder3}, -871779453, 871779455, System.identityHashCode(builder3));
                    KeyDecoderT.decodeTable = (KeyDecoderT.decodeEntry + 61) % 128;
                    if (KeyDecoderT.decodeTable % 2 != 0) {
                        return result;
                    }
                    throw null;
                }
                ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                // Without structured parameters, the key type is chosen from the integer
                // BufferCodec reads for offset 0. The full byte array, header included, is then
                // added to the builder.
                KeyType keyParameters = KeyType.of(((Integer) BufferCodec.dispatch(new Object[]{keyBytes, Integer.valueOf(0)}, 405446168, -405446160, 0)).intValue());
                EncodedBlock2.Builder builder = new EncodedBlock2.Builder(keyParameters);
                EncodedBlock2.Builder builder2 = (EncodedBlock2.Builder) EncodedBlock2.Builder.dispatch(new Object[]{builder, keyBytes}, -2143784844, 2143784844, System.identityHashCode(builder));
                EncodedBlock2 result = (EncodedBlock2) EncodedBlock2.Builder.dispatch(new Object[]{builder2}, -871779453, 871779455, System.identityHashCode(builder2));
                // On a first call decodeTable is 123 here, so decodeEntry becomes 44, which is
                // even, and the result is returned.
                KeyDecoderT.decodeEntry = (KeyDecoderT.decodeTable + 49) % 128;
                if (KeyDecoderT.decodeEntry % 2 == 0) {
                    return result;
                }
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, 555823535, -555823535, System.identityHashCode(this));
        }
    }

    static final class KeyDecoderU extends DecoderBase {
        private static int decodeTable = 0;
        private static int decodeEntry = 1;

        private KeyDecoderU() {
        }

        public static Object decodeDefault(Object[] peek, int n, int e, int s) {
            return decodeImage(peek);
        }

        /**
         * Follows the same two routes as KeyDecoderT, but uses KeyedPair, ScreenSpec and the
         * bar.setX builder. decodeEntry is not assigned in this class and stays 1, so decodeTable
         * becomes 54 on entry, which is even, and the main branch runs.
         */
        private static Object decodeImage(Object[] peek) {
            try {
                KeyDecoderU thiz = (KeyDecoderU) peek[0];
                DigestInfo response = (DigestInfo) peek[1];
                KeyDecoderU.decodeTable = (KeyDecoderU.decodeEntry + 53) % 128;
                if (KeyDecoderU.decodeTable % 2 == 0) {
                    CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                    KeyedPair parameters = (KeyedPair) KeyedPair.dispatch(new Object[]{algorithm.getElement()}, -897901407, 897901410, (int) System.currentTimeMillis());
                    if (parameters != null) {
                        Key2 identifier = ((CipherProvider) KeyedPair.dispatch(new Object[]{parameters}, -498033699, 498033699, System.identityHashCode(parameters))).getKey();
                        avt parsed = avt.setX(response.getContentObject());
                        // ScreenSpec takes the two values held by the pair plus the sink for the
                        // identifier; the builder then receives the two parsed content values in
                        // order.
                        bar.setX builder = new bar.setX(new ScreenSpec(parameters.getFirst(), parameters.getSecond(), TokenRegistry.sinkFor(identifier)));
                        bar.setX builder2 = (bar.setX) bar.setX.setCompoundDrawableTintBlendMode(new Object[]{builder, parsed.setY()}, 1861696200, -1861696199, System.identityHashCode(builder));
                        bar.setX builder3 = (bar.setX) bar.setX.setCompoundDrawableTintBlendMode(new Object[]{builder2, parsed.setCompoundDrawableTintBlendMode()}, 2006526693, -2006526687, System.identityHashCode(builder2));
                        bar result = (bar) bar.setX.setCompoundDrawableTintBlendMode(new Object[]{builder3}, -1483536325, 1483536332, System.identityHashCode(builder3));
                        // decodeEntry is 1, so decodeTable becomes 22, which is even, and the
                        // built bar is returned.
                        KeyDecoderU.decodeTable = (KeyDecoderU.decodeEntry + 21) % 128;
                        if (KeyDecoderU.decodeTable % 2 == 0) {
                            return result;
                        }
                        throw null;
                    }
                    ByteResource wrapper = ByteResource.getInstance((Object) response.getContentObject());
                    byte[] keyBytes = (byte[]) ByteResource.dispatch(new Object[]{wrapper}, -1479481065, 1479481065, System.identityHashCode(wrapper));
                    // The fallback picks the ScreenSpec by BufferCodec's integer for offset 0 and
                    // adds the whole key byte array before building.
                    ScreenSpec keyParameters = ScreenSpec.forId(((Integer) BufferCodec.dispatch(new Object[]{keyBytes, Integer.valueOf(0)}, 405446168, -405446160, 0)).intValue());
                    bar.setX builder = new bar.setX(keyParameters);
                    bar.setX builder2 = (bar.setX) bar.setX.setCompoundDrawableTintBlendMode(new Object[]{builder, keyBytes}, -452859153, 452859156, System.identityHashCode(builder));
                    bar result = (bar) bar.setX.setCompoundDrawableTintBlendMode(new Object[]{builder2}, -1483536325, 1483536332, System.identityHashCode(builder2));
                    KeyDecoderU.decodeTable = (KeyDecoderU.decodeEntry + 13) % 128;
                    return result;
                }
                CipherProvider algorithm = (CipherProvider) DigestInfo.resolve(new Object[]{response}, 208383713, -208383713, System.identityHashCode(response));
                KeyedPair discarded = (KeyedPair) KeyedPair.dispatch(new Object[]{algorithm.getElement()}, -897901407, 897901410, (int) System.currentTimeMillis());
                throw null;
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        @Override
        final FlagHolder decode(DigestInfo response) throws IOException {
            return (FlagHolder) decodeDefault(new Object[]{this, response}, -1898376537, 1898376537, System.identityHashCode(this));
        }
    }

    /**
     * The constructor is private, so only classes nested in ResponseParser can extend this type.
     * Each subclass turns one response into a FlagHolder, and none keeps per-instance state.
     */
    abstract static class DecoderBase {
        private DecoderBase() {
        }

        abstract FlagHolder decode(DigestInfo response) throws IOException;
    }

    // Expands an encoded literal from encodedBytes into out[0].
    private static void decodeLiteral(int key, short offset, byte shift, Object[] out) {
        // The first output byte is key * 3 + 65. Each later byte is the previous value minus the
        // next signed byte of encodedBytes, read from index 4 - shift * 2 onward.
        int value = key * 3 + 65;
        byte[] bytes = encodedBytes;
        int position = 4 - shift * 2;
        // The length is offset * 3 + 1, so offset 0 yields a one-byte result that is stored and
        // returned before encodedBytes is read. Offset 2 would yield 7 bytes and consume 6 table
        // entries.
        int length = offset * 3 + 1;
        byte[] result = new byte[length];
        int index = 0;
        // With no table, the first byte becomes position - length, and the read position moves
        // forward by one.
        if (bytes == null) {
            value = -length + position;
            position++;
        }
        while (true) {
            // The running value is an int, and only its low 8 bits are stored; for example, 300 is
            // stored as 44.
            result[index] = (byte) value;
            if (++index == length) {
                // The String(byte[], int) constructor makes one char per byte, using the int as
                // the high byte. Here that is 0, so each char equals its byte taken as 0..255.
                out[0] = new String(result, 0);
                return;
            }
            // Each step reads one table entry and advances the position, so a result of length L
            // consumes L - 1 entries.
            byte delta = bytes[position];
            position++;
            value = -delta + value;
        }
    }

    /**
     * These fields have no initializers, which matters because static initializers run in textual
     * order: adding one here would run after the static block above and overwrite what init
     * stored.
     */
    private static byte[] encodedBytes;
    /**
     * init sets keySeed to 69. decodeStrings uses keySeed & 3, which is 1, and one less than that,
     * 0, as the decodeLiteral arguments (1, 0, 0).
     */
    private static int keySeed;
    /**
     * decodeStrings maps these source chars into a local copy and leaves the field as it is.
     */
    private static char[] decodedChars;

    private static void init() {
        encodedBytes = new byte[]{};
        keySeed = 69;
    }

    private static void initChars() {
        decodedChars = new char[]{};
    }

    // Decodes an obfuscated string described by params into out[0].
    private static void decodeStrings(boolean reverse, int[] params, String key, Object[] out) {
        // Every failure inside, including exceptions from the reflective calls, ends in rethrow,
        // which throws it unchanged to the caller.
        try {
            byte[] table;
            // A null key skips the per-position transform. Otherwise the key's bytes act as a flag
            // table read at every output index up to count, so the table must be at least count
            // bytes long.
            if (key == null) {
                table = null;
            } else {
                table = key.getBytes("");
            }
            DecodeState state = new DecodeState();
            // params holds start, count, shift and step in that order, so it needs at least four
            // entries.
            int start = params[0];
            int count = params[1];
            int shift = params[2];
            int step = params[3];
            char[] src = decodedChars;
            Throwable failure;
            // A failing reflective call stores its exception and breaks out of this block, jumping
            // to the code after it that unwraps the cause.
            decoding:
            {
                // Each source char is passed as an int to a static method loaded by reflection,
                // and the Character it returns becomes the mapped char.
                if (src != null) {
                    int n = src.length;
                    char[] mapped = new char[n];
                    for (int j = 0; j < n; j++) {
                        char ch = src[j];
                        char value;
                        try {
                            Object[] args = {(int) ch};
                            Map cache = ReflectionCache.methodCache;
                            // The Method is resolved once and cached in
                            // ReflectionCache.methodCache under a fixed int key. Later characters
                            // and later calls then skip loadClass and getMethod.
                            Object method = cache.get(436394827);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize() >> 8) + 51,
                                        (char) (15254 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                        (ViewConfiguration.getKeyRepeatDelay() >> 16) + 424);
                                byte zero = 0;
                                Object[] name = new Object[1];
                                // decodeLiteral with all-zero arguments builds a one-char method
                                // name, and the method is looked up with a single int parameter.
                                decodeLiteral(zero, zero, zero, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            // Invoking with a null receiver requires the target to be static; its
                            // boxed result is unboxed into value.
                            value = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        mapped[j] = value;
                    }
                    // Only the local src is replaced, so the next call starts again from the
                    // unmapped decodedChars.
                    src = mapped;
                }
                char[] chars = new char[count];
                // Copies count chars from index start. If start + count goes past the mapped
                // array, arraycopy throws, outside the labeled handling, and the exception goes to
                // the outer catch.
                System.arraycopy(src, start, chars, 0, count);
                if (table != null) {
                    int next = counterA + 81;
                    counterB = next % 128;
                    char[] result = new char[count];
                    // previous carries the last output char into the next call, so each output
                    // char depends on the one before it; for index 0 it is '\0'.
                    char previous = '\0';
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        if (index >= count) {
                            chars = result;
                            break;
                        }
                        // A table byte other than 1 selects one two-argument helper and a 1
                        // selects another. Each is cached under its own key, and both receive the
                        // current char and the previous output char.
                        if (table[index] != 1) {
                            char current = chars[index];
                            char value;
                            try {
                                Object[] args = {(int) current, (int) previous};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(69 - TextUtils.getCapsMode("", 0, 0),
                                            (char) (32226 - Color.red(0)),
                                            935 - Long.compare(SystemClock.elapsedRealtimeNanos(), 0L));
                                    byte zero = 0;
                                    Object[] name = new Object[1];
                                    // This helper's name comes from decodeLiteral with key 19 and
                                    // offset 0, so it is one char long.
                                    decodeLiteral((byte) 19, zero, zero, name);
                                    method = type.getMethod((String) name[0], int.class, int.class);
                                    cache.put(2014389375, method);
                                }
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            result[index] = value;
                        } else {
                            char current = chars[index];
                            char value;
                            try {
                                Object[] args = {(int) current, (int) previous};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(34 - TextUtils.indexOf("", ""),
                                            (char) (-1 - TextUtils.indexOf("", '0')),
                                            1194 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    // With keySeed 69, first is 1 and second is 0, so the name is
                                    // built by decodeLiteral(1, 0, 0).
                                    byte first = (byte) (keySeed & 3);
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeLiteral(first, second, second, name);
                                    method = type.getMethod((String) name[0], int.class, int.class);
                                    cache.put(927710185, method);
                                }
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            result[index] = value;
                            int after = counterA + 59;
                            counterB = after % 128;
                        }
                        // previous is read at state.index before the step call below runs, because
                        // that call may move the index.
                        previous = result[state.index];
                        try {
                            // Both arguments are the same DecodeState. This loop does not
                            // increment state.index itself, so it ends only when the invoked
                            // method moves state.index to count or beyond.
                            Object[] args = {state, state};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(Long.compare(SystemClock.elapsedRealtimeNanos(), 0L) + 50,
                                        (char) ExpandableListView.getPackedPositionGroup(0L),
                                        41 - ExpandableListView.getPackedPositionGroup(0L)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                    }
                }
                // A positive step rotates the chars. For example, with counterA at 0 the first
                // update gives counterB 81, so next is 118, which is even, and the rotation below
                // runs.
                if (step > 0) {
                    int next = counterB + 37;
                    counterA = next % 128;
                    if (next % 2 != 0) {
                        char[] copy = new char[count];
                        System.arraycopy(chars, 1, copy, 1, count);
                        System.arraycopy(copy, 0, chars, count * step, step);
                        System.arraycopy(copy, step, chars, 1, count / step);
                    } else {
                        // Moves the first step chars to the end. For example, count 5 and step 2
                        // turn "abcde" into "cdeab". A step larger than count makes split
                        // negative, and arraycopy then throws.
                        char[] copy = new char[count];
                        System.arraycopy(chars, 0, copy, 0, count);
                        int split = count - step;
                        System.arraycopy(copy, 0, chars, split, step);
                        System.arraycopy(copy, step, chars, 0, split);
                    }
                }
                // Reversal runs after the rotation, so the two are applied in that order.
                if (reverse) {
                    char[] reversed = new char[count];
                    for (state.index = 0; state.index < count; state.index++) {
                        reversed[state.index] = chars[count - state.index - 1];
                    }
                    chars = reversed;
                }
                // params[2] is the same value as shift and is subtracted from every char; char
                // arithmetic wraps, so 'A' (65) minus 70 becomes 65531.
                if (shift > 0) {
                    for (state.index = 0; state.index < count; state.index++) {
                        chars[state.index] -= params[2];
                    }
                }
                out[0] = new String(chars);
                return;
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is thrown when present. A failure without a cause is thrown itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Same unchecked trick as in the decoders: erasure lets any Throwable, checked or not, escape
     * decodeStrings without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

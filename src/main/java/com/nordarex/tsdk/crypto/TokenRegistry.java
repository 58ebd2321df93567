/*
 * Holds paired forward and reverse HashMaps that translate between KeyStore2 key objects and the
 * constants of fourteen entry types, plus eight shared CipherProvider instances. The static
 * initializer fills all of them once. Package and public methods then either read a map directly
 * or go through dispatch, whose selector arithmetic routes to a private lookup. Names that select
 * providers, sinks or error prefixes are built at run time by two decoders: decodeText, a
 * sixteen-round routine over int pairs, and decodeTextWithOptions, which slices a char table and
 * can mask, rotate, reverse and shift it. Both decoders call helpers through reflected methods
 * cached in ClassResolver.methodCache, and every lookup reads and advances the shared phase and
 * counter fields.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Two-way lookup tables between key identifiers and their table entries,
 * together with the string decoding those lookups rely on.
 */
final class TokenRegistry {
    /**
     * phaseA and phaseB are a pair of mod-128 counters. The lookups below set one from the other
     * plus a small constant and then test the parity of the result to choose a path, so the branch
     * a call takes depends on the calls made before it. Every update adds a non-negative constant
     * to a value in 0 to 127 and reduces it modulo 128, so both fields stay in that range. After
     * the static block, phaseA is 0 and phaseB is 107.
     */
    private static int phaseA = 0;
    private static int phaseB = 1;
    /**
     * Delta table read by decodeNameInto. It is assigned in initKeyBytes, which the static block
     * calls before anything else, so decodeNameInto never sees it unassigned once the class is
     * initialised.
     */
    private static byte[] keyBytes;
    private static int keyMarker;
    /**
     * charTable is the source that decodeTextWithOptions slices by start and count, after mapping
     * every char through a reflected method. intTable is the source that decodeText maps twice,
     * using the second mapping as its round keys. Both are assigned by initTables.
     */
    private static char[] charTable;
    private static int[] intTable;
    /**
     * A second pair of mod-128 counters, advanced inside the decoding loops in the same way the
     * phase pair is advanced in the lookups. The parities computed from them go into locals that
     * nothing reads.
     */
    private static int counterA = 0;
    private static int counterB = 1;

    /**
     * Shared provider instances built once in the static block. dispatchProvider returns provider1
     * and provider2, providerKind returns provider3 and provider4, and providerAlt returns
     * provider5 to provider8. derName compares keys against those of provider3 and provider4, so
     * replacing any of these fields changes what those methods hand out and match.
     */
    private static CipherProvider provider1;
    private static CipherProvider provider2;
    private static CipherProvider provider3;
    private static CipherProvider provider4;
    private static CipherProvider provider5;
    private static CipherProvider provider6;
    private static CipherProvider provider7;
    private static CipherProvider provider8;
    /**
     * Maps the keys of provider1 and provider2 to Integers that BitOps.dispatch computes from 5
     * and 6. keyValueOf reads it by a provider's key, the reverse direction of dispatchProvider,
     * which turns the codes 5 and 6 into those same providers.
     */
    private static Map intByKey;
    /**
     * Each remaining field is one half of a pair: a map from an entry constant to its KeyStore2,
     * or the reverse map from that KeyStore2 back to the constant. Both halves are filled from the
     * same locals, and lookups that miss get null from HashMap.get rather than an exception.
     */
    private static Map decoder17Keys;
    private static Map keyToDecoder17;
    private static Map reflectiveKeys;
    private static Map keyToReflective;
    private static Map decoder18Keys;
    private static Map keyToDecoder18;
    private static Map stringKeysKeys;
    private static Map keyToStringKeys;
    private static Map codeEntryKeys;
    private static Map keyToCodeEntry;
    private static Map cipherVariantKeys;
    private static Map keyToCipherVariant;
    private static Map resultCodeKeys;
    private static Map keyToResultCode;
    private static Map algorithmKeys;
    private static Map keyToAlgorithm;
    private static Map decoder16Keys;
    private static Map keyToDecoder16;
    private static Map stringConstantsKeys;
    private static Map keyToStringConstants;
    private static Map encodedStringsKeys;
    private static Map keyToEncodedStrings;
    private static Map keyConstantsKeys;
    private static Map keyToKeyConstants;
    private static Map stringTable4Keys;
    private static Map keyToStringTable4;
    private static Map frameSpecKeys;
    private static Map keyToFrameSpec;

    static {
        // Runs first so that keyBytes and both decoder tables exist before any later step can
        // reach the decoders. The counter resets that follow put both counter pairs at their
        // documented starting values before any map is touched.
        initKeyBytes();
        counterA = 0;
        counterB = 1;
        phaseA = 0;
        phaseB = 1;
        initTables();
        // key1 and key2 are kept in locals because each serves twice: once to build provider1 and
        // provider2, and again as a key of intByKey further down.
        KeyStore2 key1 = KeyAlgorithmOid.levelFive;
        provider1 = new CipherProvider(key1);
        KeyStore2 key2 = KeyAlgorithmOid.levelSix;
        provider2 = new CipherProvider(key2);
        // provider3 to provider8 each wrap a KeyStringsSecondary key. providerKind and providerAlt
        // return these instances directly, so every caller of those methods shares the same six
        // objects.
        provider3 = new CipherProvider(KeyStringsSecondary.primaryKindKey);
        provider4 = new CipherProvider(KeyStringsSecondary.secondaryKindKey);
        provider5 = new CipherProvider(KeyStringsSecondary.seedKey);
        provider6 = new CipherProvider(KeyStringsSecondary.stringDecoderKey);
        provider7 = new CipherProvider(KeyStringsSecondary.shortDecryptorKey);
        provider8 = new CipherProvider(KeyStringsSecondary.longDecryptorKey);
        // Every map is allocated before the first put below. A put added above this block would
        // therefore meet a null field and throw NullPointerException during class initialisation.
        intByKey = new HashMap();
        decoder17Keys = new HashMap();
        keyToDecoder17 = new HashMap();
        reflectiveKeys = new HashMap();
        keyToReflective = new HashMap();
        decoder18Keys = new HashMap();
        keyToDecoder18 = new HashMap();
        stringKeysKeys = new HashMap();
        keyToStringKeys = new HashMap();
        codeEntryKeys = new HashMap();
        keyToCodeEntry = new HashMap();
        new HashMap();
        new HashMap();
        cipherVariantKeys = new HashMap();
        keyToCipherVariant = new HashMap();
        resultCodeKeys = new HashMap();
        keyToResultCode = new HashMap();
        algorithmKeys = new HashMap();
        keyToAlgorithm = new HashMap();
        decoder16Keys = new HashMap();
        keyToDecoder16 = new HashMap();
        stringConstantsKeys = new HashMap();
        keyToStringConstants = new HashMap();
        encodedStringsKeys = new HashMap();
        keyToEncodedStrings = new HashMap();
        keyConstantsKeys = new HashMap();
        keyToKeyConstants = new HashMap();
        stringTable4Keys = new HashMap();
        keyToStringTable4 = new HashMap();
        frameSpecKeys = new HashMap();
        keyToFrameSpec = new HashMap();
        // The Integer for each key comes from BitOps.dispatch with the code repeated in the
        // argument array and the seed, 5 for key1 and 6 for key2. keyValueOf depends on both
        // entries being present.
        intByKey.put(key1, (Integer) BitOps.dispatch(new Object[]{Integer.valueOf(5)}, 1232476270, -1232476269, 5));
        intByKey.put(key2, (Integer) BitOps.dispatch(new Object[]{Integer.valueOf(6)}, 1232476270, -1232476269, 6));
        // Ten StringKeys constants, each paired with a KeyTypeConstants key. If two of these keys
        // were equal under equals and hashCode, stringKeysKeys would still hold both constants,
        // but keyToStringKeys would keep only the one put later. The same holds for every pair of
        // maps below.
        StringKeys sk1 = StringKeys.first;
        KeyStore2 k1 = KeyTypeConstants.stringKeyFirst;
        stringKeysKeys.put(sk1, k1);
        StringKeys sk2 = StringKeys.second;
        KeyStore2 k2 = KeyTypeConstants.stringKeySecond;
        stringKeysKeys.put(sk2, k2);
        StringKeys sk3 = StringKeys.third;
        KeyStore2 k3 = KeyTypeConstants.stringKeyThird;
        stringKeysKeys.put(sk3, k3);
        StringKeys sk4 = StringKeys.fourth;
        KeyStore2 k4 = KeyTypeConstants.stringKeyFourth;
        stringKeysKeys.put(sk4, k4);
        StringKeys sk5 = StringKeys.fifth;
        KeyStore2 k5 = KeyTypeConstants.stringKeyFifth;
        stringKeysKeys.put(sk5, k5);
        StringKeys sk6 = StringKeys.sixth;
        KeyStore2 k6 = KeyTypeConstants.stringKeySixth;
        stringKeysKeys.put(sk6, k6);
        StringKeys sk7 = StringKeys.seventh;
        KeyStore2 k7 = KeyTypeConstants.stringKeySeventh;
        stringKeysKeys.put(sk7, k7);
        StringKeys sk8 = StringKeys.eighth;
        KeyStore2 k8 = KeyTypeConstants.stringKeyEighth;
        stringKeysKeys.put(sk8, k8);
        StringKeys sk9 = StringKeys.ninth;
        KeyStore2 k9 = KeyTypeConstants.stringKeyNinth;
        stringKeysKeys.put(sk9, k9);
        StringKeys sk10 = StringKeys.tenth;
        KeyStore2 k10 = KeyTypeConstants.stringKeyTenth;
        stringKeysKeys.put(sk10, k10);
        // The reverse direction is filled from the same locals as the forward one, so
        // stringKeysOf(keyOfStringKeys(x)) gives x back for each of the ten constants.
        keyToStringKeys.put(k1, sk1);
        keyToStringKeys.put(k2, sk2);
        keyToStringKeys.put(k3, sk3);
        keyToStringKeys.put(k4, sk4);
        keyToStringKeys.put(k5, sk5);
        keyToStringKeys.put(k6, sk6);
        keyToStringKeys.put(k7, sk7);
        keyToStringKeys.put(k8, sk8);
        keyToStringKeys.put(k9, sk9);
        keyToStringKeys.put(k10, sk10);
        // Six ReflectiveKeyTable pairs. reflectiveKeys is read by reflectiveKey, which is reached
        // through dispatch. keyToReflective is read directly by reflectiveKeyOf.
        ReflectiveKeyTable rk1 = ReflectiveKeyTable.first;
        KeyStore2 d1 = KeyTypeConstants.reflectiveKeyFirst;
        reflectiveKeys.put(rk1, d1);
        ReflectiveKeyTable rk2 = ReflectiveKeyTable.second;
        KeyStore2 d2 = KeyTypeConstants.reflectiveKeySecond;
        reflectiveKeys.put(rk2, d2);
        ReflectiveKeyTable rk3 = ReflectiveKeyTable.third;
        KeyStore2 d3 = KeyTypeConstants.reflectiveKeyThird;
        reflectiveKeys.put(rk3, d3);
        ReflectiveKeyTable rk4 = ReflectiveKeyTable.fourth;
        KeyStore2 d4 = KeyTypeConstants.reflectiveKeyFourth;
        reflectiveKeys.put(rk4, d4);
        ReflectiveKeyTable rk5 = ReflectiveKeyTable.fifth;
        KeyStore2 d5 = KeyTypeConstants.reflectiveKeyFifth;
        reflectiveKeys.put(rk5, d5);
        ReflectiveKeyTable rk6 = ReflectiveKeyTable.sixth;
        KeyStore2 d6 = KeyTypeConstants.reflectiveKeySixth;
        reflectiveKeys.put(rk6, d6);
        keyToReflective.put(d1, rk1);
        keyToReflective.put(d2, rk2);
        keyToReflective.put(d3, rk3);
        keyToReflective.put(d4, rk4);
        keyToReflective.put(d5, rk5);
        keyToReflective.put(d6, rk6);

        // Eighteen StringDecoder18 pairs, read back by stringDecoder18Of and keyOfStringDecoder18.
        StringDecoder18 dc1 = StringDecoder18.first;
        KeyStore2 ds1 = KeyTypeConstants.decoder18First;
        decoder18Keys.put(dc1, ds1);
        StringDecoder18 dc2 = StringDecoder18.second;
        KeyStore2 ds2 = KeyTypeConstants.decoder18Second;
        decoder18Keys.put(dc2, ds2);
        StringDecoder18 dc3 = StringDecoder18.third;
        KeyStore2 ds3 = KeyTypeConstants.decoder18Third;
        decoder18Keys.put(dc3, ds3);
        StringDecoder18 dc4 = StringDecoder18.fourth;
        KeyStore2 ds4 = KeyTypeConstants.decoder18Fourth;
        decoder18Keys.put(dc4, ds4);
        StringDecoder18 dc5 = StringDecoder18.fifth;
        KeyStore2 ds5 = KeyTypeConstants.decoder18Fifth;
        decoder18Keys.put(dc5, ds5);
        StringDecoder18 dc6 = StringDecoder18.sixth;
        KeyStore2 ds6 = KeyTypeConstants.decoder18Sixth;
        decoder18Keys.put(dc6, ds6);
        StringDecoder18 dc7 = StringDecoder18.seventh;
        KeyStore2 ds7 = KeyTypeConstants.decoder18Seventh;
        decoder18Keys.put(dc7, ds7);
        StringDecoder18 dc8 = StringDecoder18.eighth;
        KeyStore2 ds8 = KeyTypeConstants.decoder18Eighth;
        decoder18Keys.put(dc8, ds8);
        StringDecoder18 dc9 = StringDecoder18.ninth;
        KeyStore2 ds9 = KeyTypeConstants.decoder18Ninth;
        decoder18Keys.put(dc9, ds9);
        StringDecoder18 dc10 = StringDecoder18.tenth;
        KeyStore2 ds10 = KeyTypeConstants.decoder18Tenth;
        decoder18Keys.put(dc10, ds10);
        StringDecoder18 dc11 = StringDecoder18.eleventh;
        KeyStore2 ds11 = KeyTypeConstants.decoder18Eleventh;
        decoder18Keys.put(dc11, ds11);
        StringDecoder18 dc12 = StringDecoder18.twelfth;
        KeyStore2 ds12 = KeyTypeConstants.decoder18Twelfth;
        decoder18Keys.put(dc12, ds12);
        StringDecoder18 dc13 = StringDecoder18.thirteenth;
        KeyStore2 ds13 = KeyTypeConstants.decoder18Thirteenth;
        decoder18Keys.put(dc13, ds13);
        StringDecoder18 dc14 = StringDecoder18.fourteenth;
        KeyStore2 ds14 = KeyTypeConstants.decoder18Fourteenth;
        decoder18Keys.put(dc14, ds14);
        StringDecoder18 dc15 = StringDecoder18.fifteenth;
        KeyStore2 ds15 = KeyTypeConstants.decoder18Fifteenth;
        decoder18Keys.put(dc15, ds15);
        StringDecoder18 dc16 = StringDecoder18.sixteenth;
        KeyStore2 ds16 = KeyTypeConstants.decoder18Sixteenth;
        decoder18Keys.put(dc16, ds16);
        StringDecoder18 dc17 = StringDecoder18.seventeenth;
        KeyStore2 ds17 = KeyTypeConstants.decoder18Seventeenth;
        decoder18Keys.put(dc17, ds17);
        StringDecoder18 dc18 = StringDecoder18.eighteenth;
        KeyStore2 ds18 = KeyTypeConstants.decoder18Eighteenth;
        decoder18Keys.put(dc18, ds18);
        keyToDecoder18.put(ds1, dc1);
        keyToDecoder18.put(ds2, dc2);
        keyToDecoder18.put(ds3, dc3);
        keyToDecoder18.put(ds4, dc4);
        keyToDecoder18.put(ds5, dc5);
        keyToDecoder18.put(ds6, dc6);
        keyToDecoder18.put(ds7, dc7);
        keyToDecoder18.put(ds8, dc8);
        keyToDecoder18.put(ds9, dc9);
        keyToDecoder18.put(ds10, dc10);
        keyToDecoder18.put(ds11, dc11);
        keyToDecoder18.put(ds12, dc12);
        keyToDecoder18.put(ds13, dc13);
        keyToDecoder18.put(ds14, dc14);
        keyToDecoder18.put(ds15, dc15);
        keyToDecoder18.put(ds16, dc16);
        keyToDecoder18.put(ds17, dc17);
        keyToDecoder18.put(ds18, dc18);

        // Twelve StringDecoder17 pairs, read back by stringDecoder17Of and keyOfStringDecoder17.
        StringDecoder17 de1 = StringDecoder17.first;
        KeyStore2 dd1 = KeyTypeConstants.decoder17First;
        decoder17Keys.put(de1, dd1);
        StringDecoder17 de2 = StringDecoder17.second;
        KeyStore2 dd2 = KeyTypeConstants.decoder17Second;
        decoder17Keys.put(de2, dd2);
        StringDecoder17 de3 = StringDecoder17.third;
        KeyStore2 dd3 = KeyTypeConstants.decoder17Third;
        decoder17Keys.put(de3, dd3);
        StringDecoder17 de4 = StringDecoder17.fourth;
        KeyStore2 dd4 = KeyTypeConstants.decoder17Fourth;
        decoder17Keys.put(de4, dd4);
        StringDecoder17 de5 = StringDecoder17.fifth;
        KeyStore2 dd5 = KeyTypeConstants.decoder17Fifth;
        decoder17Keys.put(de5, dd5);
        StringDecoder17 de6 = StringDecoder17.sixth;
        KeyStore2 dd6 = KeyTypeConstants.decoder17Sixth;
        decoder17Keys.put(de6, dd6);
        StringDecoder17 de7 = StringDecoder17.seventh;
        KeyStore2 dd7 = KeyTypeConstants.decoder17Seventh;
        decoder17Keys.put(de7, dd7);
        StringDecoder17 de8 = StringDecoder17.eighth;
        KeyStore2 dd8 = KeyTypeConstants.decoder17Eighth;
        decoder17Keys.put(de8, dd8);
        StringDecoder17 de9 = StringDecoder17.ninth;
        KeyStore2 dd9 = KeyTypeConstants.decoder17Ninth;
        decoder17Keys.put(de9, dd9);
        StringDecoder17 de10 = StringDecoder17.tenth;
        KeyStore2 dd10 = KeyTypeConstants.decoder17Tenth;
        decoder17Keys.put(de10, dd10);
        StringDecoder17 de11 = StringDecoder17.eleventh;
        KeyStore2 dd11 = KeyTypeConstants.decoder17Eleventh;
        decoder17Keys.put(de11, dd11);
        StringDecoder17 de12 = StringDecoder17.twelfth;
        KeyStore2 dd12 = KeyTypeConstants.decoder17Twelfth;
        decoder17Keys.put(de12, dd12);
        keyToDecoder17.put(dd1, de1);
        keyToDecoder17.put(dd2, de2);
        keyToDecoder17.put(dd3, de3);
        keyToDecoder17.put(dd4, de4);
        keyToDecoder17.put(dd5, de5);
        keyToDecoder17.put(dd6, de6);
        keyToDecoder17.put(dd7, de7);
        keyToDecoder17.put(dd8, de8);
        keyToDecoder17.put(dd9, de9);
        keyToDecoder17.put(dd10, de10);
        keyToDecoder17.put(dd11, de11);
        keyToDecoder17.put(dd12, de12);

        // Four CipherVariant pairs, read back by cipherVariantOf and keyOfCipherVariant.
        CipherVariant cv1 = CipherVariant.first;
        KeyStore2 cvk1 = KeyTypeConstants.cipherVariantFirst;
        cipherVariantKeys.put(cv1, cvk1);
        CipherVariant cv2 = CipherVariant.second;
        KeyStore2 cvk2 = KeyTypeConstants.cipherVariantSecond;
        cipherVariantKeys.put(cv2, cvk2);
        CipherVariant cv3 = CipherVariant.third;
        KeyStore2 cvk3 = KeyTypeConstants.cipherVariantThird;
        cipherVariantKeys.put(cv3, cvk3);
        CipherVariant cv4 = CipherVariant.fourth;
        KeyStore2 cvk4 = KeyTypeConstants.cipherVariantFourth;
        cipherVariantKeys.put(cv4, cvk4);
        keyToCipherVariant.put(cvk1, cv1);
        keyToCipherVariant.put(cvk2, cv2);
        keyToCipherVariant.put(cvk3, cv3);
        keyToCipherVariant.put(cvk4, cv4);

        // Two ResultCode pairs. keyToResultCode is read by resultCodeFor, which is reached through
        // dispatch. resultCodeKeys is read directly by keyOfResultCode.
        ResultCode rc1 = ResultCode.first;
        KeyStore2 rck1 = KeyTypeConstants.resultCodeFirst;
        resultCodeKeys.put(rc1, rck1);
        ResultCode rc2 = ResultCode.second;
        KeyStore2 rck2 = KeyTypeConstants.resultCodeSecond;
        resultCodeKeys.put(rc2, rck2);
        keyToResultCode.put(rck1, rc1);
        keyToResultCode.put(rck2, rc2);
        // Six Algorithm pairs, read back by algorithmOf and keyOfAlgorithm.
        Algorithm al1 = Algorithm.first;
        KeyStore2 alk1 = KeyTypeConstants.algorithmFirst;
        algorithmKeys.put(al1, alk1);
        Algorithm al2 = Algorithm.second;
        KeyStore2 alk2 = KeyTypeConstants.algorithmSecond;
        algorithmKeys.put(al2, alk2);
        Algorithm al3 = Algorithm.third;
        KeyStore2 alk3 = KeyTypeConstants.algorithmThird;
        algorithmKeys.put(al3, alk3);
        Algorithm al4 = Algorithm.fourth;
        KeyStore2 alk4 = KeyTypeConstants.algorithmFourth;
        algorithmKeys.put(al4, alk4);
        Algorithm al5 = Algorithm.fifth;
        KeyStore2 alk5 = KeyTypeConstants.algorithmFifth;
        algorithmKeys.put(al5, alk5);
        Algorithm al6 = Algorithm.sixth;
        KeyStore2 alk6 = KeyTypeConstants.algorithmSixth;
        algorithmKeys.put(al6, alk6);
        keyToAlgorithm.put(alk1, al1);
        keyToAlgorithm.put(alk2, al2);
        keyToAlgorithm.put(alk3, al3);
        keyToAlgorithm.put(alk4, al4);
        keyToAlgorithm.put(alk5, al5);
        keyToAlgorithm.put(alk6, al6);
        // Six StringDecoder16 pairs, read back by stringDecoder16Of and keyOfStringDecoder16.
        StringDecoder16 sd1 = StringDecoder16.first;
        KeyStore2 sdk1 = KeyTypeConstants.decoder16First;
        decoder16Keys.put(sd1, sdk1);
        StringDecoder16 sd2 = StringDecoder16.second;
        KeyStore2 sdk2 = KeyTypeConstants.decoder16Second;
        decoder16Keys.put(sd2, sdk2);
        StringDecoder16 sd3 = StringDecoder16.third;
        KeyStore2 sdk3 = KeyTypeConstants.decoder16Third;
        decoder16Keys.put(sd3, sdk3);
        StringDecoder16 sd4 = StringDecoder16.fourth;
        KeyStore2 sdk4 = KeyTypeConstants.decoder16Fourth;
        decoder16Keys.put(sd4, sdk4);
        StringDecoder16 sd5 = StringDecoder16.fifth;
        KeyStore2 sdk5 = KeyTypeConstants.decoder16Fifth;
        decoder16Keys.put(sd5, sdk5);
        StringDecoder16 sd6 = StringDecoder16.sixth;
        KeyStore2 sdk6 = KeyTypeConstants.decoder16Sixth;
        decoder16Keys.put(sd6, sdk6);
        keyToDecoder16.put(sdk1, sd1);
        keyToDecoder16.put(sdk2, sd2);
        keyToDecoder16.put(sdk3, sd3);
        keyToDecoder16.put(sdk4, sd4);
        keyToDecoder16.put(sdk5, sd5);
        keyToDecoder16.put(sdk6, sd6);
        // Six StringConstants pairs, read back by stringConstantsOf and keyOfStringConstants.
        StringConstants sc1 = StringConstants.first;
        KeyStore2 sck1 = KeyTypeConstants.stringConstantFirst;
        stringConstantsKeys.put(sc1, sck1);
        StringConstants sc2 = StringConstants.second;
        KeyStore2 sck2 = KeyTypeConstants.stringConstantSecond;
        stringConstantsKeys.put(sc2, sck2);
        StringConstants sc3 = StringConstants.third;
        KeyStore2 sck3 = KeyTypeConstants.stringConstantThird;
        stringConstantsKeys.put(sc3, sck3);
        StringConstants sc4 = StringConstants.fourth;
        KeyStore2 sck4 = KeyTypeConstants.stringConstantFourth;
        stringConstantsKeys.put(sc4, sck4);
        StringConstants sc5 = StringConstants.fifth;
        KeyStore2 sck5 = KeyTypeConstants.stringConstantFifth;
        stringConstantsKeys.put(sc5, sck5);
        StringConstants sc6 = StringConstants.sixth;
        KeyStore2 sck6 = KeyTypeConstants.stringConstantSixth;
        stringConstantsKeys.put(sc6, sck6);
        keyToStringConstants.put(sck1, sc1);
        keyToStringConstants.put(sck2, sc2);
        keyToStringConstants.put(sck3, sc3);
        keyToStringConstants.put(sck4, sc4);
        keyToStringConstants.put(sck5, sc5);
        keyToStringConstants.put(sck6, sc6);
        // Six EncodedStrings pairs. Both directions are read only through dispatch: the reverse
        // map by encodedStringsFor, and the forward map by the inline case 3.
        EncodedStrings es1 = EncodedStrings.first;
        KeyStore2 esk1 = KeyTypeConstants.encodedStringFirst;
        encodedStringsKeys.put(es1, esk1);
        EncodedStrings es2 = EncodedStrings.second;
        KeyStore2 esk2 = KeyTypeConstants.encodedStringSecond;
        encodedStringsKeys.put(es2, esk2);
        EncodedStrings es3 = EncodedStrings.third;
        KeyStore2 esk3 = KeyTypeConstants.encodedStringThird;
        encodedStringsKeys.put(es3, esk3);
        EncodedStrings es4 = EncodedStrings.fourth;
        KeyStore2 esk4 = KeyTypeConstants.encodedStringFourth;
        encodedStringsKeys.put(es4, esk4);
        EncodedStrings es5 = EncodedStrings.fifth;
        KeyStore2 esk5 = KeyTypeConstants.encodedStringFifth;
        encodedStringsKeys.put(es5, esk5);
        EncodedStrings es6 = EncodedStrings.sixth;
        KeyStore2 esk6 = KeyTypeConstants.encodedStringSixth;
        encodedStringsKeys.put(es6, esk6);
        keyToEncodedStrings.put(esk1, es1);
        keyToEncodedStrings.put(esk2, es2);
        keyToEncodedStrings.put(esk3, es3);
        keyToEncodedStrings.put(esk4, es4);
        keyToEncodedStrings.put(esk5, es5);
        keyToEncodedStrings.put(esk6, es6);
        // KeyConstants fills the reverse map before the forward one, as do StringTable4 and
        // FrameSpec below. The two maps are independent, so the order of the puts does not change
        // what either holds.
        KeyStore2 kck1 = KeyTypeConstants.keyConstantFirst;
        KeyConstants kc1 = KeyConstants.first;
        keyToKeyConstants.put(kck1, kc1);
        KeyStore2 kck2 = KeyTypeConstants.keyConstantSecond;
        KeyConstants kc2 = KeyConstants.second;
        keyToKeyConstants.put(kck2, kc2);
        KeyStore2 kck3 = KeyTypeConstants.keyConstantThird;
        KeyConstants kc3 = KeyConstants.third;
        keyToKeyConstants.put(kck3, kc3);
        keyConstantsKeys.put(kc1, kck1);
        keyConstantsKeys.put(kc2, kck2);
        keyConstantsKeys.put(kc3, kck3);
        // Three StringTable4 pairs, read back by stringTable4Of and keyOfStringTable4.
        KeyStore2 st4k1 = KeyTypeConstants.stringTableFirst;
        StringTable4 st4a = StringTable4.first;
        keyToStringTable4.put(st4k1, st4a);
        KeyStore2 st4k2 = KeyTypeConstants.stringTableSecond;
        StringTable4 st4b = StringTable4.second;
        keyToStringTable4.put(st4k2, st4b);
        KeyStore2 st4k3 = KeyTypeConstants.stringTableThird;
        StringTable4 st4c = StringTable4.third;
        keyToStringTable4.put(st4k3, st4c);
        stringTable4Keys.put(st4a, st4k1);
        stringTable4Keys.put(st4b, st4k2);
        stringTable4Keys.put(st4c, st4k3);
        // Six FrameSpec pairs, read back by frameSpecOf and keyOfFrameSpec.
        KeyStore2 fsk1 = KeyTypeConstants.frameSpecFirst;
        FrameSpec fs1 = FrameSpec.first;
        keyToFrameSpec.put(fsk1, fs1);
        KeyStore2 fsk2 = KeyTypeConstants.frameSpecSecond;
        FrameSpec fs2 = FrameSpec.second;
        keyToFrameSpec.put(fsk2, fs2);
        KeyStore2 fsk3 = KeyTypeConstants.frameSpecThird;
        FrameSpec fs3 = FrameSpec.third;
        keyToFrameSpec.put(fsk3, fs3);
        KeyStore2 fsk4 = KeyTypeConstants.frameSpecFourth;
        FrameSpec fs4 = FrameSpec.fourth;
        keyToFrameSpec.put(fsk4, fs4);
        KeyStore2 fsk5 = KeyTypeConstants.frameSpecFifth;
        FrameSpec fs5 = FrameSpec.fifth;
        keyToFrameSpec.put(fsk5, fs5);
        KeyStore2 fsk6 = KeyTypeConstants.frameSpecSixth;
        FrameSpec fs6 = FrameSpec.sixth;
        keyToFrameSpec.put(fsk6, fs6);
        frameSpecKeys.put(fs1, fsk1);
        frameSpecKeys.put(fs2, fsk2);
        frameSpecKeys.put(fs3, fsk3);
        frameSpecKeys.put(fs4, fsk4);
        frameSpecKeys.put(fs5, fsk5);
        frameSpecKeys.put(fs6, fsk6);
        // Eighteen CodeEntry pairs. codeEntryKeys is read by codeEntryKey through dispatch, and
        // keyToCodeEntry is read directly by codeEntryOf.
        CodeEntry ce1 = CodeEntry.first;
        KeyStore2 cek1 = KeyTypeConstants.codeEntryFirst;
        codeEntryKeys.put(ce1, cek1);
        CodeEntry ce2 = CodeEntry.second;
        KeyStore2 cek2 = KeyTypeConstants.codeEntrySecond;
        codeEntryKeys.put(ce2, cek2);
        CodeEntry ce3 = CodeEntry.third;
        KeyStore2 cek3 = KeyTypeConstants.codeEntryThird;
        codeEntryKeys.put(ce3, cek3);
        CodeEntry ce4 = CodeEntry.fourth;
        KeyStore2 cek4 = KeyTypeConstants.codeEntryFourth;
        codeEntryKeys.put(ce4, cek4);
        CodeEntry ce5 = CodeEntry.fifth;
        KeyStore2 cek5 = KeyTypeConstants.codeEntryFifth;
        codeEntryKeys.put(ce5, cek5);
        CodeEntry ce6 = CodeEntry.sixth;
        KeyStore2 cek6 = KeyTypeConstants.codeEntrySixth;
        codeEntryKeys.put(ce6, cek6);
        CodeEntry ce7 = CodeEntry.seventh;
        KeyStore2 cek7 = KeyTypeConstants.codeEntrySeventh;
        codeEntryKeys.put(ce7, cek7);
        CodeEntry ce8 = CodeEntry.eighth;
        KeyStore2 cek8 = KeyTypeConstants.codeEntryEighth;
        codeEntryKeys.put(ce8, cek8);
        CodeEntry ce9 = CodeEntry.ninth;
        KeyStore2 cek9 = KeyTypeConstants.codeEntryNinth;
        codeEntryKeys.put(ce9, cek9);
        CodeEntry ce10 = CodeEntry.tenth;
        KeyStore2 cek10 = KeyTypeConstants.codeEntryTenth;
        codeEntryKeys.put(ce10, cek10);
        CodeEntry ce11 = CodeEntry.eleventh;
        KeyStore2 cek11 = KeyTypeConstants.codeEntryEleventh;
        codeEntryKeys.put(ce11, cek11);
        CodeEntry ce12 = CodeEntry.twelfth;
        KeyStore2 cek12 = KeyTypeConstants.codeEntryTwelfth;
        codeEntryKeys.put(ce12, cek12);
        CodeEntry ce13 = CodeEntry.thirteenth;
        KeyStore2 cek13 = KeyTypeConstants.codeEntryThirteenth;
        codeEntryKeys.put(ce13, cek13);
        CodeEntry ce14 = CodeEntry.fourteenth;
        KeyStore2 cek14 = KeyTypeConstants.codeEntryFourteenth;
        codeEntryKeys.put(ce14, cek14);
        CodeEntry ce15 = CodeEntry.fifteenth;
        KeyStore2 cek15 = KeyTypeConstants.codeEntryFifteenth;
        codeEntryKeys.put(ce15, cek15);
        CodeEntry ce16 = CodeEntry.sixteenth;
        KeyStore2 cek16 = KeyTypeConstants.codeEntrySixteenth;
        codeEntryKeys.put(ce16, cek16);
        CodeEntry ce17 = CodeEntry.seventeenth;
        KeyStore2 cek17 = KeyTypeConstants.codeEntrySeventeenth;
        codeEntryKeys.put(ce17, cek17);
        CodeEntry ce18 = CodeEntry.eighteenth;
        KeyStore2 cek18 = KeyTypeConstants.codeEntryEighteenth;
        codeEntryKeys.put(ce18, cek18);
        keyToCodeEntry.put(cek1, ce1);
        keyToCodeEntry.put(cek2, ce2);
        keyToCodeEntry.put(cek3, ce3);
        keyToCodeEntry.put(cek4, ce4);
        keyToCodeEntry.put(cek5, ce5);
        keyToCodeEntry.put(cek6, ce6);
        keyToCodeEntry.put(cek7, ce7);
        keyToCodeEntry.put(cek8, ce8);
        keyToCodeEntry.put(cek9, ce9);
        keyToCodeEntry.put(cek10, ce10);
        keyToCodeEntry.put(cek11, ce11);
        keyToCodeEntry.put(cek12, ce12);
        keyToCodeEntry.put(cek13, ce13);
        keyToCodeEntry.put(cek14, ce14);
        keyToCodeEntry.put(cek15, ce15);
        keyToCodeEntry.put(cek16, ce16);
        keyToCodeEntry.put(cek17, ce17);
        keyToCodeEntry.put(cek18, ce18);
        // phaseA is still 0 here, so phaseB leaves the initializer as 107. The parity traces given
        // for the lookups below start from these two values.
        phaseB = (phaseA + 107) % 128;
        int i = phaseB % 2;
    }

    // The selector arithmetic picks which lookup runs for the given arguments.
    public static Object dispatch(Object[] args, int selector, int offset, int seed) {
        switch (selector * 860 + offset * -858 + (selector | seed) * -859
                + (~(seed | (~selector | ~offset)) | ~(~seed | selector)) * 859
                + (~(selector | ~offset) | ~(~offset | ~seed)) * 859) {
            case 1:
                return resolveChannelString(args);
            case 2:
                return codeEntryKey(args);
            case 3: {
                // args[0] must be an EncodedStrings, or the cast throws ClassCastException. An
                // unknown constant gives null, and both phase updates only feed unused locals, so
                // this case always returns the lookup result.
                EncodedStrings key = (EncodedStrings) args[0];
                phaseA = (phaseB + 31) % 128;
                int firstParity = phaseA % 2;
                KeyStore2 value = (KeyStore2) encodedStringsKeys.get(key);
                phaseA = (phaseB + 45) % 128;
                int secondParity = phaseA % 2;
                return value;
            }
            case 4:
                return reflectiveKey(args);
            case 5:
                return encodedStringsFor(args);
            case 6:
                return dispatchProvider(args);
            default:
                return resultCodeFor(args);
        }
    }

    // Decodes a string from packed int blocks, running each block through the round tables.
    private static void decodeText(int[] data, int length, Object[] out) {
        try {
            RoundState state = new RoundState();
            char[] block = new char[4];
            char[] result = new char[data.length * 2];
            int[] table = intTable;
            Throwable error;
            decode: {
                // First pass over intTable: each entry is sent through the reflected int-to-int
                // method and stored at the same index. The mapped copy replaces table, and table's
                // length later sizes the key array.
                if (table != null) {
                    int tableLength = table.length;
                    int[] mapped = new int[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        int value = table[index];
                        int mappedValue;
                        try {
                            Object[] callArgs = {value};
                            // Reflected methods are cached under fixed int keys. The class and
                            // method name are resolved only on the first miss; every later entry,
                            // and every later call of this method, reuses the cached Method.
                            Map cache = ClassResolver.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass(34 - TextUtils.indexOf("", ""),
                                        (char) ExpandableListView.getPackedPositionType(0L),
                                        View.getDefaultSize(0, 0) + 1194);
                                byte base = (byte) 0;
                                byte step = (byte) (base + 1);
                                Object[] name = new Object[1];
                                decodeNameInto(base, step, (byte) (step - 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            mappedValue = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        mapped[index] = mappedValue;
                    }
                    table = mapped;
                }

                // Mapping keeps the length, so keyLength equals intTable.length, and the arraycopy
                // below copies the whole second mapping into keys.
                int keyLength = table.length;
                int[] keys = new int[keyLength];
                int[] source = intTable;
                // Second pass over intTable, the same as the first except that the counter pair is
                // advanced on each entry. These mapped values, not the first pass, become the
                // round keys.
                if (source != null) {
                    counterA = (counterB + 63) % 128;
                    int parity = counterA % 2;
                    int sourceLength = source.length;
                    int[] mapped = new int[sourceLength];
                    for (int index = 0; index < sourceLength; index++) {
                        counterB = (counterA + 23) % 128;
                        int loopParity = counterB % 2;
                        int value = source[index];
                        int mappedValue;
                        try {
                            Object[] callArgs = {value};
                            Map cache = ClassResolver.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass(34 - KeyEvent.keyCodeFromString(""),
                                        (char) (-16777216 - Color.rgb(0, 0, 0)),
                                        ExpandableListView.getPackedPositionType(0L) + 1194);
                                byte base = (byte) 0;
                                byte step = (byte) (base + 1);
                                Object[] name = new Object[1];
                                decodeNameInto(base, step, (byte) (step - 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            mappedValue = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        mapped[index] = mappedValue;
                    }
                    source = mapped;
                }

                System.arraycopy(source, 0, keys, 0, keyLength);
                // state.index counts ints consumed from data. Nothing in the block loop writes it
                // except the reflected call at the end of each block, so that call is what moves
                // decoding forward.
                state.index = 0;

                while (true) {
                    int position = state.index;
                    // The loop ends once state.index reaches data.length. length must not exceed
                    // the buffer size of data.length times two, or the String constructor throws
                    // StringIndexOutOfBoundsException.
                    if (position >= data.length) {
                        out[0] = new String(result, 0, length);
                        return;
                    }
                    // A block reads data[position] and data[position + 1], so data must hold an
                    // even number of ints. Splitting each int into chars and recombining with
                    // (high << 16) + low rebuilds the original word. For example, 0x00010002 gives
                    // high 1 and low 2, and left becomes 65538.
                    int word = data[position];
                    char high = block[0] = (char) (word >> 16);
                    char low = block[1] = (char) word;
                    char nextHigh = block[2] = (char) (data[position + 1] >> 16);
                    position++;
                    char nextLow = block[3] = (char) data[position];
                    state.left = (high << 16) + low;
                    state.right = (nextHigh << 16) + nextLow;
                    RoundState.expandKey(keys);

                    int round = 0;
                    // Sixteen rounds, reading keys[0] to keys[15]. Each round XORs the left half
                    // with the round key, passes it through RoundState.mix, and has the reflected
                    // helper compute a new value from the state and the mixed value. The halves
                    // then move: left takes the old right, and right takes the new value.
                    while (round < 16) {
                        int mixed = RoundState.mix(state.left ^= keys[round]);
                        int next;
                        try {
                            Object[] callArgs = new Object[4];
                            callArgs[3] = state;
                            callArgs[2] = state;
                            callArgs[1] = mixed;
                            callArgs[0] = state;
                            Map cache = ClassResolver.methodCache;
                            Object method = cache.get(-525720768);
                            if (method == null) {
                                int typeId = 51 - Color.argb(0, 0, 0, 0);
                                char typeKey = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 9557);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class type = (Class) ClassResolver.resolveClass(typeId, typeKey,
                                        3032 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
                                byte base = (byte) 0;
                                byte step = (byte) (base + 5);
                                Object[] name = new Object[1];
                                decodeNameInto(base, step, (byte) (step - 5), name);
                                method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                        Object.class);
                                cache.put(-525720768, method);
                            }
                            next = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        state.left = state.right;
                        state.right = next;
                        round++;
                        counterA = (counterB + 107) % 128;
                        int roundParity = counterA % 2;
                    }

                    // After the rounds, the halves are swapped and XORed with keys[16] and
                    // keys[17]. A key array shorter than eighteen entries therefore throws
                    // ArrayIndexOutOfBoundsException on the first block.
                    int left = state.left;
                    int right = state.right;
                    int outRight = left ^ keys[16];
                    state.right = outRight;
                    int outLeft = right ^ keys[17];
                    state.left = outLeft;
                    // The output block is laid out as the high and low chars of outLeft, then of
                    // outRight. This is the same order in which the input block was read.
                    block[0] = (char) (outLeft >>> 16);
                    block[1] = (char) outLeft;
                    block[2] = (char) (outRight >>> 16);
                    block[3] = (char) outRight;
                    RoundState.expandKey(keys);
                    // The block is written at twice the int position. For example, a block
                    // starting at int 2 fills chars 4 to 7, so consecutive blocks tile the buffer
                    // sized at data.length times two.
                    int outPosition = state.index;
                    result[outPosition * 2] = block[0];
                    result[outPosition * 2 + 1] = block[1];
                    result[outPosition * 2 + 2] = block[2];
                    result[outPosition * 2 + 3] = block[3];
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = state;
                        callArgs[0] = state;
                        Map cache = ClassResolver.methodCache;
                        Object method = cache.get(-1688645334);
                        if (method == null) {
                            Class type = (Class) ClassResolver.resolveClass(100 - AndroidCharacter.getMirror('0'),
                                    (char) (31654 - (ViewConfiguration.getTouchSlop() >> 8)),
                                    2113 - KeyEvent.getDeadChar(0, 0));
                            byte base = (byte) 0;
                            byte step = (byte) (base + 2);
                            Object[] name = new Object[1];
                            decodeNameInto(base, step, (byte) (step - 2), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1688645334, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break decode;
                    }
                    counterA = (counterB + 9) % 128;
                    int stepParity = counterA % 2;
                }
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException.
            // Taking the cause rethrows the target's own exception, while a failure that has no
            // cause, such as a missing method, is rethrown as it is.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // rethrow passes every Throwable on without wrapping it, checked exceptions included.
            // The throw keyword here only satisfies the compiler, because rethrow itself never
            // returns.
            throw rethrow(thrown);
        }
    }

    // Decodes a slice of the char table, optionally masked, rotated, reversed and shifted.
    private static void decodeTextWithOptions(boolean reverse, int[] params, String mask, Object[] out) {
        try {
            byte[] maskBytes;
            // A null mask skips the masked pass entirely. A non-null mask needs at least count
            // bytes, since each position reads its own mask byte.
            if (mask != null) {
                maskBytes = mask.getBytes("");
            } else {
                maskBytes = null;
            }

            IndexHolder holder = new IndexHolder();
            int start = params[0];
            int count = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            Throwable error;
            decode: {
                // Every char of charTable is mapped through the cached reflected int-to-char
                // method before slicing, even though only count chars are used. The two parity
                // branches allocate the same array.
                if (table != null) {
                    counterA = (counterB + 119) % 128;
                    char[] mapped;
                    int tableLength;
                    if (counterA % 2 != 0) {
                        tableLength = table.length;
                        mapped = new char[tableLength];
                    } else {
                        tableLength = table.length;
                        mapped = new char[tableLength];
                    }

                    for (int index = 0; index < tableLength; index++) {
                        char value = table[index];
                        char mappedValue;
                        try {
                            Object[] callArgs = {(int) value};
                            Map cache = ClassResolver.methodCache;
                            Object method = cache.get(436394827);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class type = (Class) ClassResolver.resolveClass((elapsedRealtime < 0L ? -1
                                        : elapsedRealtime == 0L ? 0 : 1) + 50,
                                        (char) (15254 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                        (ViewConfiguration.getScrollBarSize() >> 8) + 424);
                                byte base = (byte) 0;
                                Object[] name = new Object[1];
                                decodeNameInto(base, (byte) (base | 0x39), base, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            mappedValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        mapped[index] = mappedValue;
                    }

                    table = mapped;
                }

                // Needs start + count to be no more than the table length, or arraycopy throws
                // IndexOutOfBoundsException. A count of 0 yields an empty string.
                char[] chars = new char[count];
                System.arraycopy(table, start, chars, 0, count);
                if (maskBytes != null) {
                    counterB = (counterA + 123) % 128;
                    int parity = counterB % 2;
                    char[] decoded = new char[count];
                    holder.index = 0;
                    char previous = '\0';

                    // Masked pass. A mask byte of 1 sends the position to one reflected method,
                    // and any other byte sends it to a second one. Both take the current char and
                    // the previously decoded char, and previous starts at zero, so each output
                    // char depends on the one before it.
                    while (true) {
                        int position = holder.index;
                        if (position >= count) {
                            chars = decoded;
                            break;
                        }
                        if (maskBytes[position] != 1) {
                            char current = chars[position];
                            char value;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Map cache = ClassResolver.methodCache;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    float minVolume = AudioTrack.getMinVolume();
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    Class type = (Class) ClassResolver.resolveClass(69
                                            - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 32225),
                                            (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 934);
                                    byte base = (byte) 0;
                                    byte same = (byte) base;
                                    Object[] name = new Object[1];
                                    decodeNameInto(base, same, (byte) same, name);
                                    method = type.getMethod((String) name[0], int.class, int.class);
                                    cache.put(2014389375, method);
                                }
                                value = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            decoded[position] = value;
                        } else {
                            char current = chars[position];
                            char value;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Map cache = ClassResolver.methodCache;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    Class type = (Class) ClassResolver.resolveClass(35
                                            - (currentThreadTimeMillis < -1L ? -1
                                            : currentThreadTimeMillis == -1L ? 0 : 1),
                                            (char) Drawable.resolveOpacity(0, 0), TextUtils.getTrimmedLength("") + 1194);
                                    byte base = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeNameInto(base, (byte) (base | 0x36), base, name);
                                    method = type.getMethod((String) name[0], int.class, int.class);
                                    cache.put(927710185, method);
                                }
                                value = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            decoded[position] = value;
                        }
                        // The just-decoded char becomes previous for the next position. Changing
                        // the order of positions would therefore change every later output.
                        previous = decoded[holder.index];
                        // Nothing else in this loop writes holder.index, so this reflected call on
                        // the holder is what moves the pass to the next position.
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = holder;
                            callArgs[0] = holder;
                            Map cache = ClassResolver.methodCache;
                            Object method = cache.get(625315228);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                float minVolume = AudioTrack.getMinVolume();
                                method = ((Class) ClassResolver.resolveClass((elapsedRealtime < 0L ? -1
                                        : elapsedRealtime == 0L ? 0 : 1) + 50,
                                        (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                        KeyEvent.keyCodeFromString("") + 41)).getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                    }
                }

                int cursor;
                // Left rotation by rotation places. With count 5 and rotation 2, "abcde" becomes
                // "cdeab": the last three copied chars go to the front and the first two go to the
                // end. A rotation larger than count makes split negative, and arraycopy then
                // throws.
                if (rotation > 0) {
                    char[] copy = new char[count];
                    cursor = 0;
                    System.arraycopy(chars, 0, copy, 0, count);
                    int split = count - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                } else {
                    cursor = 0;
                }

                // Writes the chars in reverse order, so "cdeab" becomes "baedc". The holder
                // round-trip of cursor leaves its value unchanged.
                if (reverse) {
                    char[] reversed = new char[count];
                    while (true) {
                        holder.index = cursor;
                        cursor = holder.index;
                        if (cursor >= count) {
                            break;
                        }
                        reversed[cursor] = chars[count - cursor - 1];
                        cursor++;
                    }
                    chars = reversed;
                }

                // Subtracts params[2], the same value as shift, from every char. For example, 'e'
                // (101) with shift 4 becomes 'a' (97). Char arithmetic wraps modulo 65536, so a
                // value that goes below zero wraps to the top of the range.
                if (shift > 0) {
                    holder.index = 0;
                    while (true) {
                        int position = holder.index;
                        if (position >= count) {
                            break;
                        }
                        chars[position] -= params[2];
                        position++;
                        holder.index = position;
                        counterA = (counterB + 17) % 128;
                        int shiftParity = counterA % 2;
                    }
                }

                out[0] = new String(chars);
                return;
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Codes 5 and 6 return the shared provider1 and provider2, the reverse direction of intByKey
     * and keyValueOf. Any other code throws IllegalArgumentException whose message is a decoded
     * prefix followed by the code.
     */
    private static Object dispatchProvider(Object[] args) {
        int code = ((Number) args[0]).intValue();
        phaseB = (phaseA + 75) % 128;
        int parity = phaseB % 2;
        if (code != 5) {
            if (code == 6) {
                CipherProvider provider = provider2;
                phaseA = (phaseB + 45) % 128;
                if (phaseA % 2 != 0) {
                    throw null;
                }
                return provider;
            } else {
                StringBuilder builder = new StringBuilder();
                int[] data = new int[0];
                Object[] out = new Object[1];
                decodeTextWithOptions(true, data, "", out);
                String prefix = (String) out[0];
                throw new IllegalArgumentException(builder.append(prefix.intern()).append(code).toString());
            }
        } else {
            return provider1;
        }
    }

    /**
     * Maps a key back to its EncodedStrings constant through keyToEncodedStrings, and returns null
     * for a key with no entry. Starting from the state after the static block, phaseB becomes (0 +
     * 93) % 128 = 93, which is odd, so the first branch runs.
     */
    private static Object encodedStringsFor(Object[] args) {
        KeyStore2 key = (KeyStore2) args[0];
        phaseB = (phaseA + 93) % 128;
        int parity = phaseB % 2;
        Object value;
        if (parity != 0) {
            value = keyToEncodedStrings.get(key);
        } else {
            value = keyToEncodedStrings.get(key);
            int trap = 6 / 0;
        }

        return (EncodedStrings) value;
    }

    /**
     * Returns the key for a ReflectiveKeyTable constant, or null if it has none. From the initial
     * state, phaseA becomes (107 + 105) % 128 = 84, which is even, so the value is returned.
     */
    private static Object reflectiveKey(Object[] args) {
        ReflectiveKeyTable table = (ReflectiveKeyTable) args[0];
        phaseA = (phaseB + 121) % 128;
        int firstParity = phaseA % 2;
        KeyStore2 value = (KeyStore2) reflectiveKeys.get(table);
        phaseA = (phaseB + 105) % 128;
        if (phaseA % 2 != 0) {
            throw null;
        }
        return value;
    }

    /**
     * Returns the key for a CodeEntry constant. From the initial state, phaseA becomes (107 + 115)
     * % 128 = 94, which is even, so the first branch returns the lookup.
     */
    private static Object codeEntryKey(Object[] args) {
        CodeEntry entry = (CodeEntry) args[0];
        phaseA = (phaseB + 115) % 128;
        if (phaseA % 2 == 0) {
            KeyStore2 value = (KeyStore2) codeEntryKeys.get(entry);
            phaseB = (phaseA + 27) % 128;
            int parity = phaseB % 2;
            return value;
        }
        KeyStore2 value = (KeyStore2) codeEntryKeys.get(entry);
        throw null;
    }

    /**
     * Turns a channel key into its name, the reverse of providerFor. The key is tested with
     * matches in a fixed order: baseKey, altChannelKey, seedKey, extraChannelKey and
     * stringDecoderKey. The first match decides the name, so a key that matched several would get
     * the earliest one. The cast shows that KeyStore2 values can be used as Channel2.
     */
    private static Object resolveChannelString(Object[] args) {
        Channel2 key = (KeyStore2) args[0];
        Object result;
        // From the initial state, phaseA becomes (107 + 43) % 128 = 22, which is even, so the
        // first branch decodes the name with length 5 - KeyEvent.getDeadChar(0, 0).
        if (key.matches(ConstantsA.baseKey)) {
            phaseA = (phaseB + 43) % 128;
            if (phaseA % 2 == 0) {
                int[] data = new int[0];
                int length = 5 - KeyEvent.getDeadChar(0, 0);
                Object[] out = new Object[1];
                decodeText(data, length, out);
                result = out[0];
            } else {
                int[] data = new int[0];
                int length = 2 / KeyEvent.getDeadChar(1, 0);
                Object[] out = new Object[1];
                decodeText(data, length, out);
                result = out[0];
            }
        } else if (key.matches(KeyStringsSecondary.altChannelKey)) {
            int[] data = new int[0];
            Object[] out = new Object[1];
            decodeTextWithOptions(true, data, "", out);
            result = out[0];
        } else if (key.matches(KeyStringsSecondary.seedKey)) {
            int[] data = new int[0];
            Object[] out = new Object[1];
            decodeTextWithOptions(true, data, "", out);
            result = out[0];
        } else {
            // This branch returns its interned name directly instead of falling through to the
            // shared intern at the end.
            if (key.matches(KeyStringsSecondary.extraChannelKey)) {
                int[] data = new int[0];
                int length = Color.green(0) + 7;
                Object[] out = new Object[1];
                decodeText(data, length, out);
                String name = ((String) out[0]).intern();
                phaseA = (phaseB + 91) % 128;
                if (phaseA % 2 != 0) {
                    int trap = 39 / 0;
                    return name;
                }
                return name;
            }

            // A key that matches none of the five channel keys throws IllegalArgumentException
            // whose message is a decoded prefix followed by the key's string form.
            if (!key.matches(KeyStringsSecondary.stringDecoderKey)) {
                StringBuilder builder = new StringBuilder();
                int[] data = new int[0];
                int length = 31 - View.MeasureSpec.getMode(0);
                Object[] out = new Object[1];
                decodeText(data, length, out);
                String prefix = (String) out[0];
                throw new IllegalArgumentException(builder.append(prefix.intern()).append(key).toString());
            }

            int[] data = new int[0];
            Object[] out = new Object[1];
            decodeTextWithOptions(true, data, null, out);
            result = out[0];
        }

        // Interning makes every name returned for the same channel the same String instance.
        return ((String) result).intern();
    }

    private static Object resultCodeFor(Object[] args) {
        KeyStore2 key = (KeyStore2) args[0];
        phaseB = (phaseA + 119) % 128;
        int firstParity = phaseB % 2;
        ResultCode value = (ResultCode) keyToResultCode.get(key);
        phaseA = (phaseB + 15) % 128;
        if (phaseA % 2 != 0) {
            throw null;
        }
        return value;
    }

    /**
     * Assigns the two tables read by decodeText and decodeTextWithOptions. Calling it again would
     * replace them for every later decode.
     */
    static void initTables() {
        charTable = new char[]{};
        intTable = new int[]{};
    }

    /**
     * Returns the FrameSpec for a key, or null for an unknown key. From the initial state, phaseB
     * becomes (0 + 13) % 128 = 13, which is odd, so the first branch returns the value and leaves
     * phaseB at 97.
     */
    static FrameSpec frameSpecOf(KeyStore2 key) {
        phaseB = (phaseA + 13) % 128;
        if (phaseB % 2 != 0) {
            FrameSpec value = (FrameSpec) keyToFrameSpec.get(key);
            phaseB = (phaseA + 97) % 128;
            int parity = phaseB % 2;
            return value;
        }
        FrameSpec value = (FrameSpec) keyToFrameSpec.get(key);
        throw null;
    }

    /**
     * Reverse of frameSpecOf. From the initial state, phaseA becomes (107 + 103) % 128 = 82, and
     * then phaseB becomes (82 + 75) % 128 = 29, which is odd, so the value is returned.
     */
    static KeyStore2 keyOfFrameSpec(FrameSpec fs) {
        phaseA = (phaseB + 103) % 128;
        int firstParity = phaseA % 2;
        KeyStore2 value = (KeyStore2) frameSpecKeys.get(fs);
        phaseB = (phaseA + 75) % 128;
        if (phaseB % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * From the initial state, phaseB becomes 123, and then phaseA becomes (123 + 17) % 128 = 12,
     * which is even, so the lookup is returned.
     */
    static StringTable4 stringTable4Of(KeyStore2 key) {
        phaseB = (phaseA + 123) % 128;
        int firstParity = phaseB % 2;
        StringTable4 value = (StringTable4) keyToStringTable4.get(key);
        phaseA = (phaseB + 17) % 128;
        if (phaseA % 2 == 0) {
            return value;
        }
        int trap = 86 / 0;
        return value;
    }

    /**
     * From the initial state, phaseA becomes (107 + 31) % 128 = 10, which is even, so the first
     * branch returns the key.
     */
    static KeyStore2 keyOfStringTable4(StringTable4 st1) {
        phaseA = (phaseB + 31) % 128;
        if (phaseA % 2 == 0) {
            KeyStore2 value = (KeyStore2) stringTable4Keys.get(st1);
            phaseA = (phaseB + 1) % 128;
            int parity = phaseA % 2;
            return value;
        }
        KeyStore2 value = (KeyStore2) stringTable4Keys.get(st1);
        throw null;
    }

    /**
     * From the initial state, phaseB becomes 93 and then (0 + 57) % 128 = 57, which is odd, so the
     * value is returned. Both updates start from phaseA, so the first one has no effect on the
     * test.
     */
    static KeyConstants keyConstantsOf(KeyStore2 key) {
        phaseB = (phaseA + 93) % 128;
        int firstParity = phaseB % 2;
        KeyConstants value = (KeyConstants) keyToKeyConstants.get(key);
        phaseB = (phaseA + 57) % 128;
        if (phaseB % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * From the initial state, phaseA becomes (107 + 89) % 128 = 68, and then phaseB becomes (68 +
     * 91) % 128 = 31, which is odd, so the key is returned.
     */
    static KeyStore2 keyOfKeyConstants(KeyConstants kc) {
        phaseA = (phaseB + 89) % 128;
        int firstParity = phaseA % 2;
        KeyStore2 value = (KeyStore2) keyConstantsKeys.get(kc);
        phaseB = (phaseA + 91) % 128;
        if (phaseB % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Goes through dispatch with the current time, truncated to int, as the seed.
     */
    static EncodedStrings encodedStringsOf(KeyStore2 key) {
        return (EncodedStrings) dispatch(new Object[]{key}, -256656921, 256656926, (int) System.currentTimeMillis());
    }

    static KeyStore2 keyOfEncodedStrings(EncodedStrings es) {
        return (KeyStore2) dispatch(new Object[]{es}, -918561069, 918561072, (int) System.currentTimeMillis());
    }

    /**
     * From the initial state, phaseB becomes (0 + 49) % 128 = 49, which is odd, so the first
     * branch returns the lookup.
     */
    static StringConstants stringConstantsOf(KeyStore2 key) {
        phaseB = (phaseA + 49) % 128;
        if (phaseB % 2 != 0) {
            return (StringConstants) keyToStringConstants.get(key);
        }
        StringConstants value = (StringConstants) keyToStringConstants.get(key);
        throw null;
    }

    /**
     * From the initial state, phaseB becomes 29, and then phaseA becomes (29 + 17) % 128 = 46,
     * which is even, so the key is returned.
     */
    static KeyStore2 keyOfStringConstants(StringConstants sc) {
        phaseB = (phaseA + 29) % 128;
        int firstParity = phaseB % 2;
        KeyStore2 value = (KeyStore2) stringConstantsKeys.get(sc);
        phaseA = (phaseB + 17) % 128;
        if (phaseA % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * From the initial state, phaseA becomes (107 + 123) % 128 = 102, which is even, so the else
     * branch performs the lookup and returns it.
     */
    static StringDecoder16 stringDecoder16Of(KeyStore2 key) {
        phaseA = (phaseB + 123) % 128;
        Object value;
        if (phaseA % 2 != 0) {
            value = keyToDecoder16.get(key);
            int trap = 71 / 0;
        } else {
            value = keyToDecoder16.get(key);
        }

        return (StringDecoder16) value;
    }

    /**
     * From the initial state, phaseB becomes 9, which is odd, and then phaseA becomes (9 + 61) %
     * 128 = 70, which is even, so the key is returned.
     */
    static KeyStore2 keyOfStringDecoder16(StringDecoder16 sd16) {
        phaseB = (phaseA + 9) % 128;
        if (phaseB % 2 != 0) {
            KeyStore2 value = (KeyStore2) decoder16Keys.get(sd16);
            phaseA = (phaseB + 61) % 128;
            if (phaseA % 2 == 0) {
                return value;
            }
            throw null;
        }
        KeyStore2 value = (KeyStore2) decoder16Keys.get(sd16);
        throw null;
    }

    /**
     * From the initial state, phaseA becomes (107 + 41) % 128 = 20, which is even, so the first
     * branch runs and the Algorithm is returned.
     */
    static Algorithm algorithmOf(KeyStore2 key) {
        phaseA = (phaseB + 41) % 128;
        Object value;
        if (phaseA % 2 == 0) {
            value = keyToAlgorithm.get(key);
        } else {
            value = keyToAlgorithm.get(key);
            int trap = 82 / 0;
        }

        return (Algorithm) value;
    }

    /**
     * From the initial state, the second update gives phaseA = (107 + 119) % 128 = 98, which is
     * even, so the final return runs.
     */
    static KeyStore2 keyOfAlgorithm(Algorithm algorithm) {
        phaseA = (phaseB + 7) % 128;
        int firstParity = phaseA % 2;
        KeyStore2 value = (KeyStore2) algorithmKeys.get(algorithm);
        phaseA = (phaseB + 119) % 128;
        if (phaseA % 2 != 0) {
            int trap = 17 / 0;
            return value;
        }
        return value;
    }

    /**
     * From the initial state, phaseB becomes 73, and then phaseA becomes (73 + 59) % 128 = 4,
     * which is even, so the value is returned.
     */
    static CipherVariant cipherVariantOf(KeyStore2 key) {
        phaseB = (phaseA + 73) % 128;
        int firstParity = phaseB % 2;
        CipherVariant value = (CipherVariant) keyToCipherVariant.get(key);
        phaseA = (phaseB + 59) % 128;
        if (phaseA % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * From the initial state, phaseA becomes (107 + 49) % 128 = 28, which is even, so the first
     * branch returns the key.
     */
    static KeyStore2 keyOfCipherVariant(CipherVariant variant) {
        phaseA = (phaseB + 49) % 128;
        if (phaseA % 2 == 0) {
            return (KeyStore2) cipherVariantKeys.get(variant);
        }
        KeyStore2 value = (KeyStore2) cipherVariantKeys.get(variant);
        throw null;
    }

    /**
     * Reaches resultCodeFor only through dispatch, seeded with the current time.
     */
    static ResultCode resultCodeOf(KeyStore2 key) {
        return (ResultCode) dispatch(new Object[]{key}, -936563772, 936563772, (int) System.currentTimeMillis());
    }

    /**
     * From the initial state, phaseB becomes (0 + 91) % 128 = 91, which is odd, so the else branch
     * performs the lookup and the key is returned.
     */
    static KeyStore2 keyOfResultCode(ResultCode rc) {
        phaseB = (phaseA + 91) % 128;
        Object value;
        if (phaseB % 2 == 0) {
            value = resultCodeKeys.get(rc);
            int trap = 78 / 0;
        } else {
            value = resultCodeKeys.get(rc);
        }

        return (KeyStore2) value;
    }

    /**
     * Both phase updates only feed unused locals, so this method returns the lookup result, or
     * null, on every call.
     */
    static StringDecoder17 stringDecoder17Of(KeyStore2 key) {
        phaseB = (phaseA + 21) % 128;
        int firstParity = phaseB % 2;
        StringDecoder17 value = (StringDecoder17) keyToDecoder17.get(key);
        phaseB = (phaseA + 119) % 128;
        int secondParity = phaseB % 2;
        return value;
    }

    /**
     * From the initial state, phaseB becomes (0 + 75) % 128 = 75, which is odd, so the first
     * branch returns the key.
     */
    static KeyStore2 keyOfStringDecoder17(StringDecoder17 sd) {
        phaseB = (phaseA + 75) % 128;
        if (phaseB % 2 != 0) {
            return (KeyStore2) decoder17Keys.get(sd);
        }
        KeyStore2 value = (KeyStore2) decoder17Keys.get(sd);
        throw null;
    }

    /**
     * From the initial state, phaseB becomes 77, which is odd, and then phaseA becomes (77 + 49) %
     * 128 = 126, which is even, so the value is returned.
     */
    static StringDecoder18 stringDecoder18Of(KeyStore2 key) {
        phaseB = (phaseA + 77) % 128;
        int parity = phaseB % 2;
        if (parity != 0) {
            StringDecoder18 value = (StringDecoder18) keyToDecoder18.get(key);
            phaseA = (phaseB + 49) % 128;
            if (phaseA % 2 == 0) {
                return value;
            }
            throw null;
        }
        StringDecoder18 value = (StringDecoder18) keyToDecoder18.get(key);
        throw null;
    }

    /**
     * Like stringDecoder17Of, this returns the lookup on every call, whatever the parities.
     */
    static KeyStore2 keyOfStringDecoder18(StringDecoder18 sd) {
        phaseA = (phaseB + 103) % 128;
        int firstParity = phaseA % 2;
        KeyStore2 value = (KeyStore2) decoder18Keys.get(sd);
        phaseA = (phaseB + 63) % 128;
        int secondParity = phaseA % 2;
        return value;
    }

    /**
     * From the initial state, phaseB becomes 75, which is odd, so the first branch performs the
     * lookup. phaseB then becomes (0 + 83) % 128 = 83, which is also odd, so the constant is
     * returned.
     */
    static ReflectiveKeyTable reflectiveKeyOf(KeyStore2 key) {
        phaseB = (phaseA + 75) % 128;
        Object value;
        if (phaseB % 2 != 0) {
            value = keyToReflective.get(key);
        } else {
            value = keyToReflective.get(key);
            int trap = 73 / 0;
        }

        phaseB = (phaseA + 83) % 128;
        if (phaseB % 2 != 0) {
            return (ReflectiveKeyTable) value;
        }
        throw null;
    }

    /**
     * Reaches reflectiveKey through dispatch, seeded with the current time.
     */
    static KeyStore2 keyOfReflectiveKey(ReflectiveKeyTable rt) {
        return (KeyStore2) dispatch(new Object[]{rt}, 54286809, -54286805, (int) System.currentTimeMillis());
    }

    /**
     * From the initial state, phaseB becomes 103, which is odd, so the else branch performs the
     * lookup. phaseA then becomes (103 + 93) % 128 = 68, which is even, so the final return runs.
     */
    static StringKeys stringKeysOf(KeyStore2 key) {
        phaseB = (phaseA + 103) % 128;
        Object value;
        if (phaseB % 2 == 0) {
            value = keyToStringKeys.get(key);
            int trap = 7 / 0;
        } else {
            value = keyToStringKeys.get(key);
        }

        phaseA = (phaseB + 93) % 128;
        if (phaseA % 2 != 0) {
            int trap = 29 / 0;
            return (StringKeys) value;
        }
        return (StringKeys) value;
    }

    /**
     * Returns the lookup on every call, because both parities only feed unused locals.
     */
    static KeyStore2 keyOfStringKeys(StringKeys sk) {
        phaseB = (phaseA + 39) % 128;
        int firstParity = phaseB % 2;
        KeyStore2 value = (KeyStore2) stringKeysKeys.get(sk);
        phaseB = (phaseA + 81) % 128;
        int secondParity = phaseB % 2;
        return value;
    }

    /**
     * From the initial state, the second update gives phaseA = (107 + 17) % 128 = 124, which is
     * even, so the CodeEntry is returned.
     */
    static CodeEntry codeEntryOf(KeyStore2 key) {
        phaseA = (phaseB + 79) % 128;
        int firstParity = phaseA % 2;
        CodeEntry value = (CodeEntry) keyToCodeEntry.get(key);
        phaseA = (phaseB + 17) % 128;
        if (phaseA % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * Reaches codeEntryKey through dispatch, seeded with the current time.
     */
    static KeyStore2 keyOfCodeEntry(CodeEntry ce) {
        return (KeyStore2) dispatch(new Object[]{ce}, 1108900533, -1108900531, (int) System.currentTimeMillis());
    }

    /**
     * Public entry point for resolveChannelString through dispatch. The result is an interned
     * channel name, or an IllegalArgumentException for an unknown key.
     */
    public static String keyName(KeyStore2 key) {
        return (String) dispatch(new Object[]{key}, -616267603, 616267604, (int) System.currentTimeMillis());
    }

    /**
     * Reverse of keyName: a channel name gives a newly built CipherProvider for the matching key,
     * and each call builds a fresh instance. Candidates are decoded and compared in the same order
     * that resolveChannelString tests keys. A null name throws NullPointerException at the first
     * equals call.
     */
    public static CipherProvider providerFor(String name) {
        phaseB = (phaseA + 85) % 128;
        int parity = phaseB % 2;
        int[] data = new int[0];
        float pointLength = PointF.length(0.0F, 0.0F);
        int length;
        // PointF.length(0, 0) is the hypotenuse of a zero vector, so it is 0 and the comparison
        // chain yields 0. The first candidate is then decoded with length 5.
        if (pointLength > 0.0F) {
            length = 1;
        } else if (pointLength == 0.0F) {
            length = 0;
        } else {
            length = -1;
        }

        length += 5;
        Object[] out = new Object[1];
        decodeText(data, length, out);
        String candidate = (String) out[0];
        if (name.equals(candidate.intern())) {
            KeyStore2 baseKey = ConstantsA.baseKey;
            FlagCodec params = FlagCodec.defaultValue;
            // Only the base channel uses the two-argument constructor, which adds
            // FlagCodec.defaultValue. The other channels wrap their key alone.
            CipherProvider provider = new CipherProvider(baseKey, params);
            phaseB = (phaseA + 55) % 128;
            int resultParity = phaseB % 2;
            return provider;
        } else {
            int[] altData = new int[0];
            Object[] altOut = new Object[1];
            decodeTextWithOptions(true, altData, "", altOut);
            String altName = (String) altOut[0];
            if (name.equals(altName.intern())) {
                KeyStore2 altKey = KeyStringsSecondary.altChannelKey;
                return new CipherProvider(altKey);
            } else {
                int[] seedData = new int[0];
                Object[] seedOut = new Object[1];
                decodeTextWithOptions(true, seedData, "", seedOut);
                String seedName = (String) seedOut[0];
                if (name.equals(seedName.intern())) {
                    KeyStore2 seedKey = KeyStringsSecondary.seedKey;
                    CipherProvider provider = new CipherProvider(seedKey);
                    phaseB = (phaseA + 31) % 128;
                    if (phaseB % 2 != 0) {
                        return provider;
                    }
                    throw null;
                } else {
                    int[] extraData = new int[0];
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    int extraLength;
                    if (packedPosition < 0L) {
                        extraLength = -1;
                    } else if (packedPosition == 0L) {
                        extraLength = 0;
                    } else {
                        extraLength = 1;
                    }

                    extraLength = 7 - extraLength;
                    Object[] extraOut = new Object[1];
                    decodeText(extraData, extraLength, extraOut);
                    String extraName = (String) extraOut[0];
                    if (name.equals(extraName.intern())) {
                        KeyStore2 extraKey = KeyStringsSecondary.extraChannelKey;
                        return new CipherProvider(extraKey);
                    } else {
                        int[] decoderData = new int[0];
                        Object[] decoderOut = new Object[1];
                        decodeTextWithOptions(true, decoderData, null, decoderOut);
                        String decoderName = (String) decoderOut[0];
                        if (name.equals(decoderName.intern())) {
                            KeyStore2 decoderKey = KeyStringsSecondary.stringDecoderKey;
                            return new CipherProvider(decoderKey);
                        } else {
                            // A name matching none of the five candidates throws
                            // IllegalArgumentException whose message is a decoded prefix followed
                            // by the rejected name.
                            StringBuilder builder = new StringBuilder();
                            int[] errorData = new int[0];
                            int errorLength = 31 - (android.os.Process.myPid() >> 22);
                            Object[] errorOut = new Object[1];
                            decodeText(errorData, errorLength, errorOut);
                            String prefix = (String) errorOut[0];
                            throw new IllegalArgumentException(builder.append(prefix.intern()).append(name).toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives a new ByteSink2 for each call, chosen by which key matches: seedKey gives SeedDecoder,
     * stringDecoderKey gives StringDecoder10, and shortDecryptorKey and longDecryptorKey give
     * StringDecryptor5 with 128 and 256. From the initial state, phaseB becomes 75, which is odd,
     * so the else branch makes the first test.
     */
    static ByteSink2 sinkFor(KeyStore2 key) {
        phaseB = (phaseA + 75) % 128;
        int parity = phaseB % 2;
        boolean isSeed;
        if (parity == 0) {
            isSeed = key.matches((Channel2) KeyStringsSecondary.seedKey);
            int trap = 33 / 0;
        } else {
            isSeed = key.matches((Channel2) KeyStringsSecondary.seedKey);
        }

        if (isSeed) {
            return new SeedDecoder();
        } else if (key.matches((Channel2) KeyStringsSecondary.stringDecoderKey)) {
            return new StringDecoder10();
        } else if (key.matches((Channel2) KeyStringsSecondary.shortDecryptorKey)) {
            StringDecryptor5 decryptor = new StringDecryptor5(128);
            phaseB = (phaseA + 51) % 128;
            if (phaseB % 2 != 0) {
                return decryptor;
            }
            int trap = 1 / 0;
            return decryptor;
        } else if (key.matches((Channel2) KeyStringsSecondary.longDecryptorKey)) {
            return new StringDecryptor5(256);
        } else {
            // Any other key throws IllegalArgumentException with a decoded prefix followed by the
            // key.
            StringBuilder builder = new StringBuilder();
            int[] data = new int[0];
            Object[] out = new Object[1];
            decodeTextWithOptions(true, data, null, out);
            String prefix = (String) out[0];
            throw new IllegalArgumentException(builder.append(prefix.intern()).append(key).toString());
        }
    }

    /**
     * Reverse of providerKind. It gets the wrapper's CipherProvider through DerWrapper.dispatch
     * and returns a decoded name when that provider's key matches the key of provider3 or
     * provider4. A key matching neither throws IllegalArgumentException with a decoded prefix
     * followed by the key.
     */
    static String derName(DerWrapper wrapper) {
        CipherProvider provider = (CipherProvider) DerWrapper.dispatch(new Object[]{wrapper}, -211717910, 211717910,
                System.identityHashCode(wrapper));
        if (provider.getKey().matches((Channel2) provider3.getKey())) {
            // From the initial state, phaseA becomes (107 + 47) % 128 = 26, which is even, so the
            // first decode branch supplies the name.
            phaseA = (phaseB + 47) % 128;
            Object result;
            if (phaseA % 2 == 0) {
                int[] data = new int[0];
                int length = 8 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                Object[] out = new Object[1];
                decodeText(data, length, out);
                result = out[0];
            } else {
                int[] data = new int[0];
                int length = 13 - (android.os.Process.getThreadPriority(1) + 42) % 2;
                Object[] out = new Object[1];
                decodeText(data, length, out);
                result = out[0];
            }
            return ((String) result).intern();
        }

        if (provider.getKey().matches((Channel2) provider4.getKey())) {
            phaseB = (phaseA + 25) % 128;
            Object result;
            if (phaseB % 2 == 0) {
                int[] data = new int[0];
                Object[] out = new Object[1];
                decodeTextWithOptions(false, data, "", out);
                result = out[0];
            } else {
                int[] data = new int[0];
                Object[] out = new Object[1];
                decodeTextWithOptions(true, data, "", out);
                result = out[0];
            }
            return ((String) result).intern();
        }

        StringBuilder builder = new StringBuilder();
        int[] data = new int[0];
        int length = 21 - (ViewConfiguration.getPressedStateDuration() >> 16);
        Object[] out = new Object[1];
        decodeText(data, length, out);
        String prefix = (String) out[0];
        throw new IllegalArgumentException(builder.append(prefix.intern()).append(provider.getKey()).toString());
    }

    /**
     * Maps a name to one of the shared providers provider5 to provider8, unlike providerFor, which
     * builds new instances. Candidates are tried in a fixed order, and an unknown name throws
     * IllegalArgumentException with a decoded prefix followed by the name.
     */
    static CipherProvider providerAlt(String name) {
        phaseB = (phaseA + 79) % 128;
        int parity = phaseB % 2;
        int[] data = new int[0];
        Object[] out;
        String candidate;
        // From the initial state, phaseB becomes (0 + 79) % 128 = 79, which is odd, so the second
        // branch decodes the first candidate with reversal on. Either branch falls through to the
        // next candidate when the name does not match.
        if (parity == 0) {
            out = new Object[1];
            decodeTextWithOptions(false, data, "", out);
            candidate = (String) out[0];
            if (name.equals(candidate.intern())) {
                phaseB = (phaseA + 111) % 128;
                int matchParity = phaseB % 2;
                return provider5;
            }
        } else {
            out = new Object[1];
            decodeTextWithOptions(true, data, "", out);
            candidate = (String) out[0];
            if (name.equals(candidate.intern())) {
                phaseB = (phaseA + 111) % 128;
                int matchParity = phaseB % 2;
                return provider5;
            }
        }

        int[] decoderData = new int[0];
        Object[] decoderOut = new Object[1];
        decodeTextWithOptions(true, decoderData, null, decoderOut);
        String decoderName = (String) decoderOut[0];
        if (name.equals(decoderName.intern())) {
            phaseB = (phaseA + 27) % 128;
            int firstParity = phaseB % 2;
            CipherProvider provider = provider6;
            phaseB = (phaseA + 109) % 128;
            int secondParity = phaseB % 2;
            return provider;
        } else {
            int[] shortData = new int[0];
            Object[] shortOut = new Object[1];
            decodeTextWithOptions(false, shortData, "", shortOut);
            String shortName = (String) shortOut[0];
            if (name.equals(shortName.intern())) {
                return provider7;
            } else {
                int[] longData = new int[0];
                int longLength = View.resolveSizeAndState(0, 0, 0) + 8;
                Object[] longOut = new Object[1];
                decodeText(longData, longLength, longOut);
                String longName = (String) longOut[0];
                if (name.equals(longName.intern())) {
                    return provider8;
                } else {
                    StringBuilder builder = new StringBuilder();
                    int[] errorData = new int[0];
                    int errorLength = 21 - TextUtils.getOffsetAfter("", 0);
                    Object[] errorOut = new Object[1];
                    decodeText(errorData, errorLength, errorOut);
                    String prefix = (String) errorOut[0];
                    throw new IllegalArgumentException(builder.append(prefix.intern()).append(name).toString());
                }
            }
        }
    }

    /**
     * Accepts two names, returning the shared provider3 or provider4, and throws
     * IllegalArgumentException for any other name. derName performs the reverse mapping from those
     * providers back to names.
     */
    static CipherProvider providerKind(String name) {
        int[] data = new int[0];
        int length = (byte) KeyEvent.getModifierMetaStateMask() + 9;
        Object[] out = new Object[1];
        decodeText(data, length, out);
        String candidate = (String) out[0];
        // From the initial state, phaseB becomes (0 + 83) % 128 = 83, which is odd, so a match on
        // the first name returns provider3.
        if (name.equals(candidate.intern())) {
            CipherProvider provider = provider3;
            phaseB = (phaseA + 83) % 128;
            if (phaseB % 2 != 0) {
                return provider;
            }
            throw null;
        } else {
            int[] secondData = new int[0];
            Object[] secondOut = new Object[1];
            decodeTextWithOptions(true, secondData, "", secondOut);
            String secondName = (String) secondOut[0];
            if (name.equals(secondName.intern())) {
                phaseB = (phaseA + 17) % 128;
                CipherProvider provider;
                if (phaseB % 2 == 0) {
                    provider = provider4;
                    int trap = 46 / 0;
                } else {
                    provider = provider4;
                }
                return provider;
            } else {
                StringBuilder builder = new StringBuilder();
                int[] errorData = new int[0];
                int errorLength = 21 - ExpandableListView.getPackedPositionGroup(0L);
                Object[] errorOut = new Object[1];
                decodeText(errorData, errorLength, errorOut);
                String prefix = (String) errorOut[0];
                throw new IllegalArgumentException(builder.append(prefix.intern()).append(name).toString());
            }
        }
    }

    /**
     * The code is passed both as the argument and as the seed, and dispatch routes it to
     * dispatchProvider. Only 5 and 6 are accepted there.
     */
    static CipherProvider providerForCode(int code) {
        return (CipherProvider) dispatch(new Object[]{Integer.valueOf(code)}, -1670244489, 1670244495, code);
    }

    /**
     * Reads intByKey by the provider's key. Only the keys of provider1 and provider2 have entries,
     * so any other provider gives null, and the final unboxing throws NullPointerException. A null
     * provider fails earlier, at getKey.
     */
    static int keyValueOf(CipherProvider provider) {
        phaseA = (phaseB + 103) % 128;
        int parity = phaseA % 2;
        Object value;
        if (parity == 0) {
            value = intByKey.get(provider.getKey());
        } else {
            value = intByKey.get(provider.getKey());
            int trap = 32 / 0;
        }

        phaseA = (phaseB + 93) % 128;
        int secondParity = phaseA % 2;
        return ((Integer) value).intValue();
    }

    // Builds a reflective method name from the key byte table.
    private static void decodeNameInto(byte sizeSeed, short startValue, byte indexSeed, Object[] out) {
        int keyIndex = 3 - indexSeed * 3;
        int current = 122 - startValue;
        int length = 1 - sizeSeed * 4;
        byte[] key = keyBytes;
        byte[] name = new byte[length];
        int last = length - 1;
        int index;
        if (key == null) {
            index = 0;
            current = last + -current;
        } else {
            index = 0;
        }

        while (true) {
            name[index] = (byte) current;
            keyIndex++;
            int next = index + 1;
            if (index == last) {
                // The deprecated String(byte[], int) constructor uses 0 as the high byte, so each
                // char is the byte value masked to 0 to 255.
                out[0] = new String(name, 0);
                return;
            }

            byte delta = key[keyIndex];
            index = next;
            current += -delta;
        }
    }

    /**
     * Called first in the static block, so that decodeNameInto has its delta table before any
     * decode can run.
     */
    static void initKeyBytes() {
        keyBytes = new byte[] {};
        keyMarker = 211;
    }

    /**
     * The unchecked cast to T is erased, and T is inferred as RuntimeException at the call sites.
     * The original Throwable, checked or not, therefore propagates unchanged and unwrapped. The
     * declared return type lets callers write throw rethrow(thrown) so the compiler treats the
     * path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

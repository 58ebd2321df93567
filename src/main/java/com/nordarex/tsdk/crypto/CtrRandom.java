/*
 * Generates random bytes with AES in counter mode, using a key and a 16-byte counter. The
 * constructor pads the seed to 48 bytes and hands it through dispatch to invokeOp, which derives
 * key and counter from zeroed arrays with the three-argument encryptBlock. nextBytes increments
 * and encrypts the counter once per 16 output bytes, then runs the same update with no input to
 * replace key and counter. The static phaseA and phaseB values are shared by all instances and
 * pick branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Map;

// Referenced classes of package com.nordarex.tsdk.crypto:
//            AesEngine, ByteArrays, ByteChunk, ByteSink2, DecoderState, ReflectionCache, SeedExpander

final class CtrRandom extends SecureRandom {

  /**
   * Key and counter only exist once fillKey has run, so it has to stay the last step before
   * nextBytes can be used.
   */
  public CtrRandom(byte seed_[], ByteSink2 sink_) {
    super();
    seed = seed_;
    sink = sink_;
    fillKey();
  }

  @Override
  public final void nextBytes(byte buf[]) {
    int step = phaseB + 37;
    phaseA = step % 128;
    byte aByte2[];
    int i;
    if (step % 2 != 0) {
      aByte2 = new byte[100];
      i = 1;
    } else {
      aByte2 = new byte[16];
      i = 0;
    }
    // j counts the bytes still owed to buf, and each pass yields one 16-byte block, so a 40-byte
    // request takes passes of 16, 16, then 8.
    int j = buf.length;
    while (j > 0) {
      // Big-endian increment: the last byte is bumped unless it is 0xff, in which case it wraps to
      // 0 and the carry moves left; an all-0xff counter wraps to zeros.
      for (int k = 15; k >= 0; k--) {
        int next = (phaseB + 123) % 128;
        phaseA = next;
        if ((counter[k] & 0xff) != 255) {
          byte byte0 = counter[k];
          counter[k] = (byte) ((byte) (byte0 + 1));
          break;
        }
        counter[k] = 0;
        phaseB = (next + 57) % 128;
        next += 75;
        phaseB = next % 128;
        phaseA = (phaseB + 23) % 128;
      }

      // The counter is advanced before this, so even the first block of a call uses a fresh
      // counter value.
      encryptBlock(key, counter, aByte2, 0);
      if (j > 15) {
        System.arraycopy(aByte2, 0, buf, i, aByte2.length);
        i += 16;
        j -= 16;
      } else {
        System.arraycopy(aByte2, 0, buf, i, j);
        j = 0;
      }
    }

    // With null input the update only re-derives key and counter from themselves, so a later call
    // does not reuse this call's state.
    encryptBlock(null, key, counter);
  }

  private void fillKey() {
    // Short seeds get exactly 48 - length more bytes from SeedExpander and the sink, e.g. a
    // 32-byte seed gets 16, so invokeOp can copy its 48 bytes.
    if (seed.length < 48) {
      ByteSink2 source = sink;
      int missing = 48 - seed.length;
      byte extra[] = (byte[]) SeedExpander.expand(new Object[]{source, seed, Integer.valueOf(missing)},
              1660381669, -1660381669, missing);
      dispatch(new Object[]{this,
              ByteArrays.concat(java.util.Arrays.asList(seed, extra))}, 46680340, -46680340, System.identityHashCode(this));
      phaseB = (phaseA + 115) % 128;
      return;
    } else {
      // Seeds of 48 bytes or more pass unchanged, and invokeOp copies only their first 48 bytes.
      dispatch(new Object[]{this, seed}, 46680340, -46680340, System.identityHashCode(this));
      int step = phaseA + 41;
      phaseB = step % 128;
      if (step % 2 != 0) {
        return;
      }
      throw null;
    }
  }

  /**
   * Update step: it increments the counter buf1 and encrypts it under key buf0 three times into
   * offsets 0, 16 and 32, XORs the 48 bytes with aByte0 if given, then refills the key from the
   * front and the counter from offset 32.
   */
  private static void encryptBlock(byte aByte0[], byte buf0[], byte buf1[]) {
    byte aByte2[] = new byte[48];
    for (int i = 0; i < 3; i++) {
      phaseA = (phaseB + 59) % 128;
      int j = 15;
      while (j >= 0) {
        if ((buf1[j] & 0xff) != 255) {
          buf1[j] = (byte) (buf1[j] + 1);
          break;
        }
        buf1[j] = 0;
        int step = phaseA + 103;
        phaseB = step % 128;
        // on an even step the same byte is visited again instead of carrying
        if (step % 2 != 0) {
          j--;
        }
      }

      encryptBlock(buf0, buf1, aByte2, i << 4);
      phaseA = (phaseB + 39) % 128;
    }

    if (aByte0 != null) {
      for (int k = 0; k < 48; k++) {
        aByte2[k] = (byte) (aByte2[k] ^ aByte0[k]);
        phaseB = (phaseA + 73) % 128;
      }

    }
    System.arraycopy(aByte2, 0, buf0, 0, buf0.length);
    System.arraycopy(aByte2, 32, buf1, 0, buf1.length);
  }

  /**
   * Builds and initialises a new AesEngine with key on every call, then walks s0 block by block,
   * writing ciphertext into b from pos onward.
   */
  private static void encryptBlock(byte key[], byte s0[], byte b[], int pos) {
    try {
      AesEngine aes = new AesEngine();
      aes.init(new ByteChunk(key));
      phaseB = (phaseA + 103) % 128;
      int k = 0;
      while (k != s0.length) {
        // When phaseA + 31 is odd, the block at k lands at pos + k and k grows by 16, so a 16-byte
        // counter needs one pass and the loop stops when k equals s0.length.
        int step = phaseA + 31;
        phaseB = step % 128;
        if (step % 2 == 0) {
          ((Integer) AesEngine.processBlock(new Object[]{aes, s0, Integer.valueOf(k), b, Integer.valueOf(pos >> k)},
                  843948664, -843948664, k)).intValue();
          k += 10;
        } else {
          ((Integer) AesEngine.processBlock(new Object[]{aes, s0, Integer.valueOf(k), b, Integer.valueOf(pos + k)},
                  843948664, -843948664, k)).intValue();
          k += 16;
        }
      }
      phaseB = (phaseA + 69) % 128;
    } catch (Throwable e) {
      // Any failure is rethrown as IllegalStateException, with a decoded 14-character prefix plus
      // the cause's message, and the cause stays attached.
      StringBuilder builder = new StringBuilder();
      Object aobj[] = new Object[1];
      decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 7,
              (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 194, false, "", Color.alpha(0) + 14, aobj);
      throw new IllegalStateException(builder.append(((String) aobj[0]).intern()).append(e.getMessage()).toString(), e);
    }
  }

  /**
   * Ignores its three int arguments and forwards the array, which holds the CtrRandom and the seed
   * bytes, to invokeOp.
   */
  public static Object dispatch(Object s[], int a, int b, int c) {
    return invokeOp(s);
  }

  private void initState(byte s[]) {
    dispatch(new Object[]{this, s}, 46680340, -46680340, System.identityHashCode(this));
  }

  private static byte[] stringKeyBytes;
  private static int stringKeyOffset;
  private static int stateIndex;
  private static int stateIndexNext;
  /**
   * These are static, so every instance and thread updates the same pair; starting from 0 and 1
   * and adding positive constants, % 128 keeps them in 0..127.
   */
  private static int phaseA;
  private static int phaseB;
  private static int magic;
  private ByteSink2 sink;
  private byte seed[];
  private byte key[];
  private byte counter[];

    static
    {
        stringKeyOffset = 0;
        initStringKeys();
        stateIndex = 0;
        stateIndexNext = 1;
        phaseA = 0;
        phaseB = 1;
        magic = -952213075;
    }

    /**
     * When phaseA + 53 is odd, it copies the first 48 input bytes and gives the instance a fresh
     * all-zero 32-byte key and 16-byte counter. It then runs the update with that copy, and input
     * shorter than 48 bytes makes arraycopy throw.
     */
    private static Object invokeOp(Object s[])
    {
        CtrRandom s2 = (CtrRandom)s[0];
        byte b2[] = (byte[])s[1];
        byte b1[];
        int temp = phaseA + 53;
        phaseB = temp % 128;
        if (temp % 2 == 0)
        {
            b1 = new byte[74];
            System.arraycopy(b2, 0, b1, 0, 74);
            encryptBlock(b1, s2.key = new byte[67], s2.counter = new byte[15]);
        }
        else
        {
            b1 = new byte[48];
            System.arraycopy(b2, 0, b1, 0, 48);
            encryptBlock(b1, s2.key = new byte[32], s2.counter = new byte[16]);
        }
        temp = phaseA + 59;
        phaseB = temp % 128;
        if (temp % 2 != 0)
        {
            return null;
        }
        throw null;
    }

    /**
     * Builds a3 characters, each input char shifted by a2 and then passed with magic through a
     * static (int, int) method found by reflection. The result may be rotated left by a1, reversed
     * when flag is set, and is stored in out[0].
     */
    private static void decodeString(int a1, int a2, boolean flag, String s, int a3, Object[] out)
    {
        try {
            // Обновляем состояние
            int step = stateIndexNext + 93;
            int next = step % 128;
            stateIndex = next;
            boolean hasText;
            if (step % 2 != 0) {
                // деление на ноль: бросает ArithmeticException
                int i = 82 / 0;
                hasText = s != null;
            } else {
                hasText = s != null;
            }
            char[] charArray = null;
            if (hasText) {
                next += 17;
                stateIndexNext = next % 128;
                charArray = s.toCharArray();
                if (next % 2 == 0) {
                    // деление на ноль: бросает ArithmeticException
                    int i = 58 / 0;
                }
            }
            DecoderState instance = new DecoderState(); // используем кастомный класс
            char[] resultArray = new char[a3];
            instance.index = 0;

            // Основной цикл
            while (instance.index < a3) {
                stateIndex = (stateIndexNext + 25) % 128;
                char c = resultArray[instance.index] = (char) (a2 + (instance.current = charArray[instance.index]));
                // Вызываем метод с использованием Reflection
                try {
                    Object[] args = new Object[]{(int) c, magic};
                    Map map = ReflectionCache.methods;
                    // Each method is looked up once and cached in ReflectionCache.methods under a
                    // fixed int key, so later characters skip class loading and name decoding.
                    Object cachedMethod = map.get(-1852852329);
                    if (cachedMethod == null) {
                        Class clazz = (Class) ReflectionCache.loadClass(44 - View.resolveSize(0, 0), (char) (46746 - Color.red(0)), (725 + (ViewConfiguration.getKeyRepeatDelay() >> 16)));
                        byte b = 0;
                        byte b3 = (byte) b;
                        byte b5 = (byte) b3;
                        byte[] params = new byte[]{b, b3, b5};
                        Object[] arr = new Object[1];
                        decodeName(params[0], params[1], params[2], arr);
                        String methodName = (String) arr[0];
                        cachedMethod = clazz.getMethod(methodName, new Class[]{int.class, int.class});
                        map.put(-1852852329, cachedMethod);
                    }
                    Method method = (Method) cachedMethod;
                    // Результат присваиваем в массив
                    resultArray[instance.index] = (char) method.invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    throw cause != null ? cause : e;
                }
                // Второй вызов через рефлексию
                try {
                    Object[] args = new Object[]{(Object) instance, instance};
                    Map map = ReflectionCache.methods;
                    Object cachedMethod = map.get(1146700402);
                    if (cachedMethod == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        float minVolume = AudioTrack.getMinVolume();
                        Class clazz = (Class) ReflectionCache.loadClass(41 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), ((ViewConfiguration.getTouchSlop() >> 8) + 475));
                        // stringKeyOffset is 139 after static setup, so b is 139 & 5 = 1 and b2 is
                        // 0.
                        byte b = (byte) (stringKeyOffset & 5);
                        byte b2 = (byte) (b - 1);
                        byte[] params = new byte[]{b, b2, (byte) b2};
                        Object[] arr = new Object[1];
                        decodeName(params[0], params[1], params[2], arr);
                        String methodName = (String) arr[0];
                        cachedMethod = clazz.getMethod(methodName, new Class[]{Object.class, Object.class});
                        map.put(1146700402, cachedMethod);
                    }
                    Method method = (Method) cachedMethod;
                    method.invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    throw cause != null ? cause : e;
                }
                stateIndex = (stateIndexNext + 61) % 128;
            }

            // Обработка после цикла
            if (a1 > 0) {
                instance.rotation = a1;
                char[] tempArray = new char[a3];
                System.arraycopy(resultArray, 0, tempArray, 0, a3);
                System.arraycopy(tempArray, 0, resultArray, a3 - instance.rotation, instance.rotation);
                System.arraycopy(tempArray, instance.rotation, resultArray, 0, a3 - instance.rotation);
            }
            // Переворачиваем массив, если флаг true
            if (flag) {
                stateIndexNext = (stateIndex + 109) % 128;
                char[] reversedArray = new char[a3];
                // Fills reversedArray[i] from resultArray[a3 - 1 - i], so abc becomes cba; as
                // above, the index moves only through the reflective call.
                instance.index = (stateIndexNext % 2 == 0) ? 1 : 0;
                while ((instance.index < a3 ? '<' : '_') != '_') {
                    reversedArray[instance.index] = resultArray[a3 - instance.index - 1];
                    // Рефлексия
                    try {
                        Object[] args = new Object[]{(Object) instance, instance};
                        Map map = ReflectionCache.methods;
                        Object cachedMethod = map.get(1146700402);
                        if (cachedMethod == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class clazz = (Class) ReflectionCache.loadClass((41 - (elapsedCpuTime > 0 ? 1 : elapsedCpuTime == 0 ? 0 : -1)), (char) ((elapsedRealtime > 0 ? 1 : elapsedRealtime == 0 ? 0 : -1) - 1), (475 + TextUtils.getOffsetAfter("", 0)));
                            byte b = (byte) (stringKeyOffset & 5);
                            byte b2 = (byte) (b - 1);
                            byte[] params = new byte[]{b, b2, (byte) b2};
                            Object[] arr = new Object[1];
                            decodeName(params[0], params[1], params[2], arr);
                            String methodName = (String) arr[0];
                            cachedMethod = clazz.getMethod(methodName, new Class[]{Object.class, Object.class});
                            map.put(1146700402, cachedMethod);
                        }
                        Method method = (Method) cachedMethod;
                        method.invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw cause != null ? cause : e;
                    }

                }
                // Заменяем массив
                resultArray = reversedArray;
            }
            // Возвращаем результирующую строку
            out[0] = new String(resultArray);
        } catch (Throwable t) {
            // sneakyThrow rethrows any Throwable, checked ones too, without wrapping, so callers
            // see its original type.
            throw sneakyThrow(t);
        }
    }

    /**
     * Yields 1 - 4 * index3 characters, starting from index1 + 108, with each next one adding the
     * following stringKeyBytes entry after position 3 - 3 * index2. new String(bytes, 0) uses 0 as
     * the high byte, so each char is its byte's unsigned value.
     */
    private static void decodeName(byte index1, byte index2, byte index3, Object[] resultArray)
    {
        int pos = 3 - 3 * index2;
        int len = 1 - 4 * index3;
        int start = index1 + 108;


        byte[] buffer = stringKeyBytes;
        byte[] resultBytes = new byte[len];
        int writePos = 0;
        if (buffer == null) {
            start += pos;
        }


        while (true) {
            resultBytes[writePos] = (byte) start;
            int nextWritePos = writePos + 1;
            if (writePos == len - 1) {
                String result = new String(resultBytes, 0);
                resultArray[0] = result;
                return;
            }
            int buffInc = buffer[++pos];
            start += buffInc;
            writePos = nextWritePos;
        }
    }

    static void initStringKeys() {
        stringKeyBytes = new byte[]{};
        stringKeyOffset = 139;
    }

    /**
     * The cast to the type parameter T is unchecked and erased, so checked exceptions pass with no
     * throws clause; the return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

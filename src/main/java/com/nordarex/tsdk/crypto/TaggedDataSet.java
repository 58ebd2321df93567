/*
 * Holds up to three optional values, under tags 0, 1 and 2. It parses them from an Asn1Sequence
 * and writes them back out as a DerSequence. getInstance is the entry point: it passes null or an
 * existing instance through and sends sequences to the private constructor, which dispatches on
 * each element's tag. toString lays the present values out as labelled, indented sections via
 * appendSection, with every header, label, indent and separator text produced by decodeString from
 * the static tables and reflectively loaded helper methods cached in Reflector.methodCache. Static
 * counters are shared by all instances and every value written to them is reduced modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class TaggedDataSet extends Asn1Encodable
{
	/**
	 * Tag 0 value; null when the parsed sequence had no tag 0 element, in which case both
	 * toPayloadWriter and toString skip it.
	 */
	private TextDecoder decoder;
	/**
	 * Tag 1 value; null when absent, and then omitted from encoding and text output.
	 */
	private NavBarTitle title;
	/**
	 * Tag 2 value; null when absent, and then omitted from encoding and text output.
	 */
	private StringTable2 table;

	@Override
	public final PayloadWriter toPayloadWriter()
	{
		// Capacity 3 matches the three optional fields. Elements are added in tag order 0, 1, 2 so
		// the output keeps that order, and a null field contributes no element at all.
		Asn1EncodableVector vec = new Asn1EncodableVector(3);
		
		if (decoder != null)
		{
			vec.add(new DispatchNode(decoder));
			// Steps the shared counters; both summands are non-negative, so the stored value stays
			// within 0..127.
			int step = toggleFlag + 65;
			stateIndex = step % 128;
		}
		if (title != null)
		{
			// Unlike tag 0, which uses the single-argument DispatchNode constructor, tags 1 and 2
			// are wrapped with an explicit tag number and a false flag.
			vec.add(new DispatchNode(false,1,title));
			int step = stateIndex + 125;
			toggleFlag = step % 128;
		}
		if (table != null)
		{
			vec.add(new DispatchNode(false,2,table));
		}

		return new DerSequence(vec);
	}

	private TaggedDataSet(Asn1Sequence seq)
	{	
		// Each element is read as a Source3 and stored by its tag number. A repeated tag
		// overwrites the earlier value, and an empty sequence leaves all three fields null.
		for (int n = 0; n != seq.size(); ++n)
		{	
			Source3 tg = Source3.asSource(seq.getObjectAt(n));
			
			switch (tg.getTag())
			{
				case 0: {
					// Tag 0 is built through TextDecoder.createFromArgs from the tagged element,
					// two fixed integers and the current time truncated to int.
					decoder = (TextDecoder)TextDecoder.createFromArgs(new Object[] { tg }, 1505863647, - 1505863647, (int)System.currentTimeMillis());
				} break;
				case 1:
					// Tag 1 content must be readable as an octet string, which NavBarTitle then
					// wraps.
					title = new NavBarTitle(Asn1OctetString.getInstance(tg));
					break;
				case 2:
					table = StringTable2.fromSource(tg);
					break;
				default:
				{
					// Any tag other than 0, 1 or 2 aborts parsing; the message is a decoded prefix
					// followed by the offending tag number, with decodeString filling message[0].
					StringBuilder builder = new StringBuilder();
					float distance = PointF.length(0.0F, 0.0F);
					byte key = (byte) (-36 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1));
					int len = (ViewConfiguration.getWindowTouchSlop() >> 8) - 81;
					int seqKey = Color.rgb(0, 0, 0) + 1914182380;
					double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
					int off = 133259083 + (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
					short idx = (short) (android.os.Process.myPid() >> 22);
					Object[] message = new Object[1];
					decodeString(key, len, seqKey, off, idx, message);
					throw new IllegalArgumentException(builder.append(((String) message[0]).intern()).append(tg.getTag()).toString());
				}
			}
		}
	}

	/**
	 * Accepts null (returned as null), an existing TaggedDataSet (returned as the same object), or
	 * an Asn1Sequence parsed by the constructor; anything else throws IllegalArgumentException
	 * naming the argument's class.
	 */
	public static TaggedDataSet getInstance(Object obj)
	{
		if ((obj == null) || (obj instanceof TaggedDataSet))
		{
			TaggedDataSet result = (TaggedDataSet) obj;
			int step = stateIndex + 5;
			toggleFlag = step % 128;
			if (step % 2 == 0)
			{
				throw null;
			}
			return result;
		}
		else if (obj instanceof Asn1Sequence)
		{
			TaggedDataSet result = new TaggedDataSet((Asn1Sequence)obj);
			int step = toggleFlag + 45;
			stateIndex = step % 128;
			if (step % 2 != 0)
			{
				int fault = 16 / 0;
			}
			return result;
		}
		
		// Reaching here means obj is non-null and of an unsupported type, so the obj.getClass()
		// call below cannot see null.
		StringBuilder builder = new StringBuilder();
		Object[] message = new Object[1];
		decodeString((byte) (TextUtils.indexOf("", "", 0, 0) - 48),
				-92 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
				Gravity.getAbsoluteGravity(0, 0) + 1897405152,
				133259057 - (ViewConfiguration.getWindowTouchSlop() >> 8),
				(short) (1 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())),
				message);
		throw new IllegalArgumentException(builder.append(((String) message[0]).intern()).append(obj.getClass().getName()).toString());
	}

	/**
	 * Writes one section of toString: indent, title and a decoded separator on one line, then the
	 * element text indented twice on the next. The caller's nl ends each line, so the line ending
	 * is chosen by the caller.
	 */
	private static void appendSection(StringBuffer sb,String nl,String title,String elem)
	{
		int step = toggleFlag + 11;
		stateIndex = step % 128;

		Object[] indent = new Object[1];
		decodeString((byte) (View.MeasureSpec.makeMeasureSpec(0, 0) - 31),
				-115 - TextUtils.getTrimmedLength(""),
				1897405111 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
				133259169 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
				(short) (1 - Long.signum(SystemClock.elapsedRealtime())),
				indent);
		// The same indent string serves both levels, so the element line below carries two copies
		// of it.
		String pad = ((String) indent[0]).intern();

		sb.append(pad);
		sb.append(title);

		float friction = ViewConfiguration.getScrollFriction();
		byte key = (byte) ((friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) - 88);
		int len = Long.signum(SystemClock.elapsedRealtimeNanos()) - 119;
		int seq = 1897405137 - (ViewConfiguration.getFadingEdgeLength() >> 16);
		int off = ExpandableListView.getPackedPositionChild(0L) + 133259173;
		float friction2 = ViewConfiguration.getScrollFriction();
		short idx = (short) (1 - (friction2 > 0.0F ? 1 : friction2 == 0.0F ? 0 : -1));
		Object[] separator = new Object[1];
		decodeString(key, len, seq, off, idx, separator);
		sb.append(((String) separator[0]).intern());

		sb.append(nl);
		sb.append(pad);
		sb.append(pad);
		sb.append(elem);
		sb.append(nl);

		step = toggleFlag + 53;
		stateIndex = step % 128;
		if (step % 2 != 0)
		{
			int fault = 15 / 0;
		}
	}

	@Override
	public final String toString()
	{
		// Line separator used for every line written here and passed on to appendSection.
		String nl= StringDecoder21.getDecodedName();
		
		StringBuffer sb = new StringBuffer();

		// The header opens the output and the footer closes it, so sections always sit between
		// them, even when all three fields are null and only header and footer appear.
		Object[] header = new Object[1];
		decodeString((byte) (KeyEvent.normalizeMetaState(0) + 50),
				-99 - (ViewConfiguration.getEdgeSlop() >> 16),
				1897405147 - (KeyEvent.getMaxKeyCode() >> 16),
				133259121 + TextUtils.lastIndexOf("", '0', 0, 0),
				(short) KeyEvent.normalizeMetaState(0),
				header);
		sb.append(((String) header[0]).intern());
		sb.append(nl);

		if (decoder != null)
		{
			int step = stateIndex + 71;
			toggleFlag = step % 128;
			Object[] label = new Object[1];
			decodeString((byte) (Color.argb(0, 0, 0, 0) - 120),
					-102 - Color.alpha(0),
					1897405179 - (ViewConfiguration.getTouchSlop() >> 8),
					133259139 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
					(short) (KeyEvent.getMaxKeyCode() >> 16),
					label);
			// Section order follows tag order, matching toPayloadWriter.
			appendSection(sb,nl,((String) label[0]).intern(),decoder.toString());
		}

		if (title != null)
		{
			Object[] label = new Object[1];
			decodeString((byte) (-53 - Long.signum(ViewConfiguration.getZoomControlsTimeout())),
					-112 - TextUtils.getTrimmedLength(""),
					Color.blue(0) + 1897405193,
					133259155 - (ViewConfiguration.getTapTimeout() >> 16),
					(short) View.combineMeasuredStates(0, 0),
					label);
			appendSection(sb,nl,((String) label[0]).intern(),title.toString());
			int step = stateIndex + 49;
			toggleFlag = step % 128;
		}

		if (table != null)
		{
			byte key = (byte) (-22 - Long.signum(SystemClock.elapsedRealtimeNanos()));
			int len = (android.os.Process.myTid() >> 22) - 110;
			int seq = 1897405178 - (ViewConfiguration.getTouchSlop() >> 8);
			float distance = PointF.length(0.0F, 0.0F);
			int off = (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 133259161;
			float maxVolume = AudioTrack.getMaxVolume();
			short idx = (short) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
			Object[] label = new Object[1];
			// The table label's arguments are computed into locals first; decodeString receives
			// them in the same positions as the inline forms above.
			decodeString(key, len, seq, off, idx, label);
			appendSection(sb,nl,((String) label[0]).intern(),table.toString());
		}

		Object[] footer = new Object[1];
		decodeString((byte) (9 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
				(ViewConfiguration.getTapTimeout() >> 16) - 118,
				1897405171 + Long.signum(ViewConfiguration.getZoomControlsTimeout()),
				133259169 - ExpandableListView.getPackedPositionGroup(0L),
				(short) View.MeasureSpec.getSize(0),
				footer);
		// The footer is followed by nl, so the output always ends with a line separator.
		String result = sb.append(((String) footer[0]).intern()).append(nl).toString();
		int step = stateIndex + 67;
		toggleFlag = step % 128;
	
		return result;
	}

  // Builds a short name from keyBytes into rs[0].
  private static final void decodeName(short k, short t1, int length, Object[] rs)
  {
      // Output length is 1 - 2 * t1, so callers passing t1 = 0 get a single byte: the loop writes
      // bs[0] and stops before ever reading key.
      final byte[] key = keyBytes;
      int i = 105 - 3 * k;
      int j = 3 - 2 * length;
      final byte[] bs = new byte[1 - 2 * t1];
      int limit = bs.length - 1;
      int m;
      // keyBytes is only ever assigned a non-null array in initKeys, so after class initialization
      // this adjustment of i is not taken.
      if (key == null)
      {
          i += j;
          m = 0;
      }
      else
          m = 0;
      while (true)
      {
          bs[m] = ((byte) i);
          ++j;
          if (m == limit)
              break;
          ++m;
          i += key[j];
      }
      // The two-argument hibyte String constructor turns each byte into a char whose high byte is
      // 0, mapping bytes to chars without any charset.
      rs[0] = new String(bs, 0);
  }
  
  // Decodes an encoded string from the static tables into rs[0].
  private static final void decodeString(final byte keyLength, final int length, final int keySequence, final int offset, final short keyIndex, final Object[] rs)
  {
      // Every failure, including exceptions from the reflective calls, leaves through rethrow, so
      // checked exceptions propagate without being declared.
      try
      {
          State state = new State();
          StringBuilder builder = new StringBuilder();
          // The character count comes first, from a reflectively called static two-int method
          // given (length, seedB).
          int lengthSeed = seedB;
          Throwable failure;
          decode:
          {
              int count;
              try
              {
                  Object[] args = new Object[2];
                  args[1] = lengthSeed;
                  args[0] = length;
                  Map cache = Reflector.methodCache;
                  // Reflector.methodCache memoizes the Method under a fixed integer key, so the
                  // class load and getMethod lookup happen only on first use; the same key is
                  // reused below for the same method.
                  Object method = cache.get(1450409688);
                  if (method == null)
                  {
                      Class cls = (Class) Reflector.loadClass((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 67,
                              (char) (38944 - TextUtils.indexOf("", "", 0)),
                              829 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                      byte k = (byte) 1;
                      byte t = (byte) (k - 1);
                      Object[] name = new Object[1];
                      decodeName(k, t, t, name);
                      Class[] types = new Class[2];
                      types[1] = types[0] = int.class;
                      method = cls.getMethod((String) name[0], types);
                      cache.put(1450409688, method);
                  }
                  count = (Integer) ((Method) method).invoke(null, args);
              }
              catch (Throwable e)
              {
                  // The failure is kept and the labeled block left, so the code after the block
                  // can unwrap a reflective wrapper's cause before rethrowing.
                  failure = e;
                  break decode;
              }

              int encoded;
              // encoded is set only when the count is -1 and the counter step is even; otherwise
              // the count from the first call is used as is.
              if (count == -1)
              {
                  int step = navNext + 91;
                  navIndex = step % 128;
                  encoded = (step % 2 == 0) ? 1 : 0;
              }
              else
              {
                  encoded = 0;
              }

              if (encoded != 0)
              {
                  int next = navNext;
                  int step = next + 37;
                  navIndex = step % 128;
                  // In the encoded path, dataBytes is mapped byte by byte through a second
                  // reflective single-int method into a fresh array, and a new count is then read
                  // from the tables.
                  byte[] data = dataBytes;
                  if (data != null)
                  {
                      step = next + 3;
                      navIndex = step % 128;
                      int size = data.length;
                      byte[] decoded = new byte[size];
                      int j = (step % 2 != 0) ? 1 : 0;
                      for (; j < size; j++)
                      {
                          byte value;
                          try
                          {
                              Object[] args = { (int) data[j] };
                              Map cache = Reflector.methodCache;
                              Object method = cache.get(41066018);
                              if (method == null)
                              {
                                  Class cls = (Class) Reflector.loadClass(TextUtils.indexOf("", "", 0, 0) + 27,
                                          (char) ((ViewConfiguration.getTapTimeout() >> 16) + 52538),
                                          (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2165);
                                  byte k = (byte) 0;
                                  Object[] name = new Object[1];
                                  decodeName(k, k, k, name);
                                  method = cls.getMethod((String) name[0], int.class);
                                  cache.put(41066018, method);
                              }
                              value = (Byte) ((Method) method).invoke(null, args);
                          }
                          catch (Throwable e)
                          {
                              failure = e;
                              break decode;
                          }
                          decoded[j] = value;
                      }
                      step = navNext + 7;
                      navIndex = step % 128;
                      data = decoded;
                  }

                  if (data != null)
                  {
                      byte[] source = dataBytes;
                      int offsetSeed = seedA;
                      int index;
                      try
                      {
                          Object[] args = new Object[2];
                          args[1] = offsetSeed;
                          args[0] = offset;
                          Map cache = Reflector.methodCache;
                          Object method = cache.get(1450409688);
                          if (method == null)
                          {
                              Class cls = (Class) Reflector.loadClass((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 67,
                                      (char) (38944 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                                      829 - (ViewConfiguration.getPressedStateDuration() >> 16));
                              byte k = (byte) 1;
                              byte t = (byte) (k - 1);
                              Object[] name = new Object[1];
                              decodeName(k, t, t, name);
                              Class[] types = new Class[2];
                              types[1] = types[0] = int.class;
                              method = cls.getMethod((String) name[0], types);
                              cache.put(1450409688, method);
                          }
                          index = (Integer) ((Method) method).invoke(null, args);
                      }
                      catch (Throwable e)
                      {
                          failure = e;
                          break decode;
                      }
                      // The new count is the table byte combined with a term derived from seedB,
                      // narrowed to byte.
                      count = (byte) ((byte) (int) (source[index] ^ 0xf0a445a3044a0a79L)
                              + (int) (seedB ^ 0xf0a445a3044a0a79L));
                  }
                  else
                  {
                      // Without byte data, the count comes from dataShorts at offset shifted by a
                      // value derived from seedA.
                      count = (short) ((short) (int) (dataShorts[offset + (int) (seedA ^ 0xf0a445a3044a0a79L)]
                              ^ 0xf0a445a3044a0a79L) + (int) (seedB ^ 0xf0a445a3044a0a79L));
                  }
              }

              // A count of zero or less skips character generation, so rs[0] receives the builder
              // with nothing appended.
              if (count > 0)
              {
                  int step = navNext + 117;
                  navIndex = step % 128;
                  int start;
                  if (step % 2 != 0)
                  {
                      start = (offset >>> count) / 4 + (int) (seedA | 0xf0a445a3044a0a79L);
                  }
                  else
                  {
                      start = offset + count - 2 + (int) (seedA ^ 0xf0a445a3044a0a79L);
                  }
                  // state.index is the first table position to read; the loop below walks it
                  // downward, one entry per character.
                  state.index = start + (encoded != 0 ? 1 : 0);

                  // A third reflective method receives state, keySequence, seedC and the builder.
                  // Afterwards state.current is appended to the StringBuilder it returned and
                  // becomes the previous character.
                  int charSeed = seedC;
                  Object first;
                  try
                  {
                      Object[] args = new Object[4];
                      args[3] = builder;
                      args[2] = charSeed;
                      args[1] = keySequence;
                      args[0] = state;
                      Map cache = Reflector.methodCache;
                      Object method = cache.get(1865008631);
                      if (method == null)
                      {
                          Class cls = (Class) Reflector.loadClass(41 - ExpandableListView.getPackedPositionGroup(0L),
                                  (char) View.getDefaultSize(0, 0),
                                  182 - (ViewConfiguration.getEdgeSlop() >> 16));
                          Class[] types = new Class[4];
                          types[0] = Object.class;
                          types[2] = types[1] = int.class;
                          types[3] = Object.class;
                          method = cls.getMethod("", types);
                          cache.put(1865008631, method);
                      }
                      first = ((Method) method).invoke(null, args);
                  }
                  catch (Throwable e)
                  {
                      failure = e;
                      break decode;
                  }
                  ((StringBuilder) first).append(state.current);
                  state.previous = state.current;

                  // This XORed copy is never read for characters; only whether it is non-null
                  // matters, since that selects byte or short reads.
                  byte[] data = dataBytes;
                  if (data != null)
                  {
                      step = navNext + 17;
                      navIndex = step % 128;
                      int size = data.length;
                      byte[] decoded = new byte[size];
                      int j = (step % 2 != 0) ? 1 : 0;
                      for (; j < size; j++)
                      {
                          int inner = navNext + 25;
                          navIndex = inner % 128;
                          decoded[j] = (byte) (int) (data[j] ^ 0xf0a445a3044a0a79L);
                      }
                      data = decoded;
                  }

                  // useBytes is 1 when byte data exists and 0 otherwise.
                  int useBytes = (data != null ? 0 : 1) ^ 1;
                  // Counting starts at 1 because the first character is already in the builder.
                  state.count = 1;
                  while (state.count < count)
                  {
                      if (useBytes != 0)
                      {
                          byte value = (byte) (int) (dataBytes[state.index--] ^ 0xf0a445a3044a0a79L);
                          // Each character is the previous one plus the table entry offset by
                          // keyIndex and XORed with keyLength, so characters are chained and an
                          // error in one carries into all later ones; for example, a previous char
                          // of 65 and a term of 2 give 67.
                          state.current = (char) (state.previous + ((byte) (value + keyIndex) ^ keyLength));
                      }
                      else
                      {
                          short value = (short) (int) (dataShorts[state.index--] ^ 0xf0a445a3044a0a79L);
                          state.current = (char) (state.previous + ((short) (value + keyIndex) ^ keyLength));
                      }
                      builder.append(state.current);
                      state.previous = state.current;
                      state.count++;
                  }
              }

              // The result is returned through rs[0], not as a return value.
              rs[0] = builder.toString();
              return;
          }
          // A wrapped failure, such as an InvocationTargetException from Method.invoke, is
          // replaced by its cause when one exists.
          Throwable cause = failure.getCause();
          if (cause != null)
              throw cause;
          throw failure;
      }
      catch (Throwable undeclared)
      {
          throw rethrow(undeclared);
      }
  }

  /**
   * The unchecked cast to the inferred type T lets any Throwable escape methods that declare none.
   * Callers write throw rethrow(...) so the compiler sees the path end, though this method never
   * returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
      throw (T) thrown;
  }
  
  static{
	// Static initializers run in textual order, so initKeys runs before the field declarations
	// below. keyBytes and keySeed have no initializers and keep its values; adding initializers to
	// them would overwrite those values.
	initKeys();
  }

  static  void initKeys()
  {
      keyBytes = new byte[]{};
      keySeed = 116;
  }

  /**
   * toggleFlag and stateIndex are stepped by the instance and formatting methods, and navIndex by
   * decodeString. Every value written is reduced modulo 128.
   */
  private static int toggleFlag = 1;
  private static int navIndex = 0;
  private static int navNext = 1;
  private static byte[] keyBytes;
  private static int keySeed;
  private static int stateIndex = 0;
  private static short[] dataShorts;
  /**
   * A non-null dataBytes selects byte-table reads in decodeString; dataShorts is read only when
   * dataBytes is null.
   */
  private static byte[] dataBytes =new byte[]{};

  /**
   * Seeds combined with table values and passed to the reflective helpers in decodeString;
   * changing any of them changes every text it produces.
   */
  private static int seedA = -62608714;
  private static int seedB = 71961102;
  private static int seedC = -1968312560;
}

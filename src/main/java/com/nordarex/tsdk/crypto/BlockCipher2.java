/*
 * BlockCipher2 turns a ChunkDecoder's key material into a KeyedStringTable of one derived byte
 * array per content index. The constructor builds a BlockCipher from the decoder's KeyStore2 and
 * block count and allocates two tables of that length. setTables replaces those tables with caller
 * arrays of the same length. buildTable then walks each index below getEndIndex: it builds a
 * padding record per index, seeds a table with tableFor (tableA mixed with the index), and folds
 * per-position masks from tableB into it through deriveRange. Argument checks throw
 * NullPointerException or IllegalArgumentException with text built by decodeString or decodeWide,
 * and most methods step the shared static counters flowTick and flowTock.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

final class BlockCipher2 {
	
	/**
	 * Init the cipher with ChunkDecoder (chunkDecoder carries KeyStore2)
	 * @param chunkDecoder
	 */
	BlockCipher2 (final ChunkDecoder chunkDecoder)
	{
		// A null decoder takes the else branch, which builds a message and throws
		// NullPointerException, so no instance ever holds a null chunkDecoder.
		if (chunkDecoder != null) {			
			// The block count sizes both tables and the BlockCipher, and setTables later requires
			// arrays of exactly this length.
			int		size = chunkDecoder.getBlockCount();
			KeyStore2	keyStore = chunkDecoder.getKeyStore();
			this.chunkDecoder = chunkDecoder;
			this.blockCipher = new BlockCipher(keyStore, size);
			// New tables are all zero until setTables stores the caller's arrays in their place.
			this.tableA = new byte[size];
			this.tableB = new byte[size];			
		}
		else {
			// These platform call results are passed to decodeWide as length, offset and key, and
			// the text it writes into message[0] becomes the exception message.
			int		length = View.resolveSize(0, 0) + 14;
			long		cpuTime = android.os.Process.getElapsedCpuTime();
			int		offset = 1 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1);
			char		key = (char) TextUtils.getCapsMode("", 0, 0);
			Object[]	message = new Object[1];
			decodeWide(length, offset, key, message);
			throw new NullPointerException(((String) message[0]).intern());
		}
	}
	
	
	
	protected final ChunkDecoder	getChunkDecoder()
	{
		// The three int arguments are ignored by dispatch, which forwards to chunkDecoderOf; the
		// field is read there instead of here.
		return (ChunkDecoder) dispatch(new Object[] { this }, 599807427, -599807427, System.identityHashCode(this));
	}
	protected final byte[]		getTable()
	{
		// flowTock and flowTick are static, so every instance shares them, and % 128 keeps each in
		// 0..127; for example flowTock = 1 gives step 52 and flowTick 52.
		int	step = flowTock + 51;
		flowTick = step % 128;
		if (step % 2 == 0) {
			// The stored tableB goes out through ByteArrays.copy rather than as the field itself.
			return ByteArrays.copy(this.tableB);
		}
		ByteArrays.copy(this.tableB);
		throw null;
	}
	protected final BlockCipher	getBlockCipher()
	{
		int		current = flowTock;
		flowTick = (current + 19) % 128;
		// Returns the BlockCipher built in the constructor from the decoder's KeyStore2 and block
		// count.
		BlockCipher	cipher = this.blockCipher;
		int		step = current + 95;
		flowTick = step % 128;
		if (step % 2 == 0) {
			return cipher;
		}
		throw null;
	}
	
	
	/**
	 * first, second and third play no part in the result; only args is used.
	 */
	public static Object	dispatch (Object[] args, int first, int second, int third)
	{
		return chunkDecoderOf(args);
	}
	
	
	private static Object	chunkDecoderOf (Object[] args)
	{
		// args[0] must be a BlockCipher2, or the cast throws ClassCastException; an empty array
		// throws ArrayIndexOutOfBoundsException.
		BlockCipher2	cipher = (BlockCipher2) args[0];
		int		step = flowTick + 111;
		flowTock = step % 128;
		ChunkDecoder	chunkDecoder = cipher.chunkDecoder;
		if (step % 2 != 0) {
			return chunkDecoder;
		}
		throw null;
	}
	
	
	/**
	 * Mixes table A with the seed of the given content index
	 * @param content
	 * @return
	 */
	private byte[]	tableFor (int content)
	{
		// content must lie in 0 .. getEndIndex() - 1; a negative or too large index falls through
		// to the IllegalArgumentException below.
		if (content >= 0) {
			flowTick = (flowTock + 9) % 128;
			if (content < this.chunkDecoder.getEndIndex()) {
				// The index is serialized by PayloadCodec.writeLong with a second argument of 32
				// (16 * 2) and mixed into tableA; for content 3 the call is writeLong(3, 32).
				byte[]	table = this.blockCipher.transform(this.tableA, PayloadCodec.writeLong(content, 16 * 2));
				int	step = flowTick + 113;
				flowTock = step % 128;
				if (step % 2 != 0) {
					return table;
				}
				int	fault = 40 / 0;
				return table;
			}
		}
		// Reached only for an out-of-range index; the message comes from decodeString.
		int		alpha = Color.argb(0, 0, 0, 0);
		Object[]	message = new Object[1];
		decodeString("", alpha, message);
		throw new IllegalArgumentException(((String) message[0]).intern());
	}
	
	
	/**
	 * Derives the table for the positions startFrom .. startFrom + length - 1, one step per position
	 * @param deepTable
	 * @param startFrom
	 * @param length
	 * @param padding
	 * @return
	 */
	private byte[]	deriveRange (byte[] deepTable, int startFrom, int length, PaddingBuffer padding)
	{
		// Checks run in this order: deepTable non-null, its length equal to the block count,
		// padding non-null, padding's byte array non-null, and the range inside the chunk, each
		// with its own exception below.
		int	size = this.chunkDecoder.getBlockCount();
		if (deepTable != null) {
			if (deepTable.length == size) {
				if (padding != null) {
					if ((byte[]) PaddingBuffer.invoke(new Object[] { padding }, -1452770925, 1452770928,
							System.identityHashCode(padding)) != null) {
						// end is one past the last position handled; it may not exceed
						// getChunkSize() - 1, so with chunk size 16, startFrom 0 and length 15
						// give end 15 and pass.
						int	end = startFrom + length;
						if (end <= this.chunkDecoder.getChunkSize() - 1) {
							// The base case returns deepTable itself, not a copy, so the innermost
							// step XORs against the caller's array.
							if (length == 0) {
								int	step = flowTick + 89;
								flowTock = step % 128;
								if (step % 2 != 0) {
									return (deepTable);
								}
								throw null;
							}
							// Recursion goes length levels deep, and each level adds position end
							// - 1; for length 3 the levels unwind handling startFrom, startFrom +
							// 1, then startFrom + 2.
							byte[]	prefix = deriveRange(deepTable, startFrom, length - 1, padding);
							
							// The first record copies the values read from padding through the
							// dispatchers into a fresh Slot, with position end - 1 and 0 as the
							// last builder value.
							PaddingBuffer.Slot	builder = new PaddingBuffer.Slot();
							int	headerValue = ((Integer) BinaryRecord.dispatch(new Object[] { padding }, 1438175357,
									-1438175357, System.identityHashCode(padding))).intValue();
							builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(
									new Object[] { builder, headerValue }, 1418481745, -1418481742, headerValue);
							builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { builder,
									((Long) BinaryRecord.dispatch(new Object[] { padding }, 1062341323, -1062341321,
											System.identityHashCode(padding))).longValue() },
									-1411844471, 1411844476, System.identityHashCode(builder));
							int	modeValue = ((Integer) PaddingBuffer.invoke(new Object[] { padding }, -611377497,
									611377499, System.identityHashCode(padding))).intValue();
							builder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
									new Object[] { builder, Integer.valueOf(modeValue) }, -1462281086, 1462281092, modeValue);
							int	indexValue = ((Integer) PaddingBuffer.invoke(new Object[] { padding }, 477648839,
									-477648838, System.identityHashCode(padding))).intValue();
							builder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
									new Object[] { builder, Integer.valueOf(indexValue) }, -1449425002, 1449425003, indexValue);
							int	position = end - 1;
							builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] {
									(PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
											new Object[] { builder, Integer.valueOf(position) }, -1966686703, 1966686705, position),
									0 }, -1707134736, 1707134736, 0);
							PaddingBuffer	first = (PaddingBuffer) PaddingBuffer.Slot.invoke(new Object[] { builder },
									558313703, -558313695, System.identityHashCode(builder));
							// mask1 is tableB transformed by the first record's byte array.
							byte[]	mask1 = this.blockCipher.transform(this.tableB, (byte[]) PaddingBuffer.invoke(
									new Object[] { first }, -1452770925, 1452770928, System.identityHashCode(first)));
							
							// The second record is built the same way but from first's values,
							// takes its position from first rather than end - 1, and passes 1 as
							// the last builder value.
							PaddingBuffer.Slot	nextBuilder = new PaddingBuffer.Slot();
							int	nextHeaderValue = ((Integer) BinaryRecord.dispatch(new Object[] { first }, 1438175357,
									-1438175357, System.identityHashCode(first))).intValue();
							nextBuilder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(
									new Object[] { nextBuilder, nextHeaderValue }, 1418481745, -1418481742, nextHeaderValue);
							nextBuilder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { nextBuilder,
									((Long) BinaryRecord.dispatch(new Object[] { first }, 1062341323, -1062341321,
											System.identityHashCode(first))).longValue() },
									-1411844471, 1411844476, System.identityHashCode(nextBuilder));
							int	nextModeValue = ((Integer) PaddingBuffer.invoke(new Object[] { first }, -611377497,
									611377499, System.identityHashCode(first))).intValue();
							nextBuilder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
									new Object[] { nextBuilder, Integer.valueOf(nextModeValue) }, -1462281086, 1462281092,
									nextModeValue);
							int	nextIndexValue = ((Integer) PaddingBuffer.invoke(new Object[] { first }, 477648839,
									-477648838, System.identityHashCode(first))).intValue();
							nextBuilder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
									new Object[] { nextBuilder, Integer.valueOf(nextIndexValue) }, -1449425002, 1449425003,
									nextIndexValue);
							int	nextPosition = ((Integer) PaddingBuffer.invoke(new Object[] { first }, 1590212386,
									-1590212386, System.identityHashCode(first))).intValue();
							nextBuilder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] {
									(PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
											new Object[] { nextBuilder, Integer.valueOf(nextPosition) }, -1966686703, 1966686705,
											nextPosition),
									1 }, -1707134736, 1707134736, 1);
							PaddingBuffer	second = (PaddingBuffer) PaddingBuffer.Slot.invoke(new Object[] { nextBuilder },
									558313703, -558313695, System.identityHashCode(nextBuilder));
							// mask2 is tableB transformed by the second record's byte array.
							byte[]	mask2 = this.blockCipher.transform(this.tableB, (byte[]) PaddingBuffer.invoke(
									new Object[] { second }, -1452770925, 1452770928, System.identityHashCode(second)));
							
							// prefix has the block count length, as the base case checked
							// deepTable's length against size, so the XOR runs over exactly size
							// bytes.
							byte[]	mask = new byte[size];
							for (int i = 0; i < size; i++) {
								// Byte-wise XOR; for example prefix[i] 0x0F and mask2[i] 0x3C give
								// 0x33.
								mask[i] = (byte) (prefix[i] ^ mask2[i]);
							}
							
							// The step's result comes from BlockCipher.apply on mask1 and the
							// combined mask, and becomes the prefix of the next outer level.
							byte[]	result = this.blockCipher.apply(mask1, mask);
							int	step = flowTock + 69;
							flowTick = step % 128;
							if (step % 2 == 0) {
								return (result);
							}
							throw null;
						}
						// Reached when end exceeds getChunkSize() - 1; the throw is
						// IllegalArgumentException.
						double		degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
						int		seed = degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1;
						Object[]	message = new Object[1];
						decodeString("", seed, message);
						throw new IllegalArgumentException(((String) message[0]).intern());
					}
					// Reached when padding's byte array, read through PaddingBuffer.invoke, is
					// null.
					double		degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
					int		seed = degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1;
					Object[]	message = new Object[1];
					decodeString("", seed, message);
					throw new NullPointerException(((String) message[0]).intern());
				}
				// Reached when padding is null.
				int		seed = android.os.Process.myPid() >> 22;
				Object[]	message = new Object[1];
				decodeString("", seed, message);
				throw new NullPointerException(((String) message[0]).intern());
			}
			// The length-mismatch message is a decoded prefix, the expected block count, then a
			// decoded suffix.
			StringBuilder	builder = new StringBuilder();
			int		prefixLength = 22 - Color.argb(0, 0, 0, 0);
			int		offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 68;
			char		key = (char) (ImageFormat.getBitsPerPixel(0) + 1);
			Object[]	prefixMessage = new Object[1];
			decodeWide(prefixLength, offset, key, prefixMessage);
			StringBuilder	partial = builder.append(((String) prefixMessage[0]).intern()).append(size);
			int		seed = 48 - AndroidCharacter.getMirror('0');
			Object[]	suffixMessage = new Object[1];
			decodeString("", seed, suffixMessage);
			throw new IllegalArgumentException(partial.append(((String) suffixMessage[0]).intern()).toString());
		}
		// Reached when deepTable is null.
		long		elapsed = SystemClock.elapsedRealtime();
		int		seed = 1 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1);
		Object[]	message = new Object[1];
		decodeString("", seed, message);
		throw new NullPointerException(((String) message[0]).intern());
	}
	

	/**
	 * mixInto copies only three of padding's values into the new record, leaving index and
	 * position out, then mixes the given table with that record's bytes.
	 */
	protected final byte[]	mixInto (byte[] table, PaddingBuffer padding)
	{
		PaddingBuffer.Slot	builder = new PaddingBuffer.Slot();
		int	headerValue = ((Integer) BinaryRecord.dispatch(new Object[] { padding }, 1438175357, -1438175357,
				System.identityHashCode(padding))).intValue();
		builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { builder, headerValue },
				1418481745, -1418481742, headerValue);
		builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { builder,
				((Long) BinaryRecord.dispatch(new Object[] { padding }, 1062341323, -1062341321,
						System.identityHashCode(padding))).longValue() },
				-1411844471, 1411844476, System.identityHashCode(builder));
		int	modeValue = ((Integer) PaddingBuffer.invoke(new Object[] { padding }, -611377497, 611377499,
				System.identityHashCode(padding))).intValue();
		builder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(new Object[] { builder,
				Integer.valueOf(modeValue) }, -1462281086, 1462281092, modeValue);
		PaddingBuffer	derived = (PaddingBuffer) PaddingBuffer.Slot.invoke(new Object[] { builder }, 558313703,
				-558313695, System.identityHashCode(builder));
		// The result comes from BlockCipher.transform, and table is passed straight to it.
		byte[]	mixed = this.blockCipher.transform(table, (byte[]) PaddingBuffer.invoke(new Object[] { derived },
				-1452770925, 1452770928, System.identityHashCode(derived)));
		flowTick = (flowTock + 61) % 128;
		return (mixed);
	}
	
	
	
	/**
	 * setTables stores both arrays by reference, so later writes by the caller to either array
	 * change the stored tables.
	 */
	final void	setTables (byte[] tableA, byte[] tableB)
	{
		flowTock = (flowTick + 1) % 128;
		// Order of checks: tableA null gives NullPointerException, wrong tableA length gives
		// IllegalArgumentException, and the same two checks then run for tableB; neither table is
		// assigned unless both pass.
		if (tableA != null) {
			if (tableA.length == this.chunkDecoder.getBlockCount()) {
				if (tableB != null) {
					if (tableB.length == this.chunkDecoder.getBlockCount()) {
						this.tableA = tableA;
						this.tableB = tableB;
						flowTick = (flowTock + 23) % 128;
						return;
					}
					int		length = 54 - View.resolveSize(0, 0);
					int		offset = (ViewConfiguration.getPressedStateDuration() >> 16) + 14;
					char		key = (char) (13448 - TextUtils.getCapsMode("", 0, 0));
					Object[]	message = new Object[1];
					decodeWide(length, offset, key, message);
					throw new IllegalArgumentException(((String) message[0]).intern());
				}
				int		seed = ViewConfiguration.getFadingEdgeLength() >> 16;
				Object[]	message = new Object[1];
				decodeString("", seed, message);
				throw new NullPointerException(((String) message[0]).intern());
			}
			long		packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
			int		seed = (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 1;
			Object[]	message = new Object[1];
			decodeString("", seed, message);
			throw new IllegalArgumentException(((String) message[0]).intern());
		}
		int		seed = TextUtils.getCapsMode("", 0, 0);
		Object[]	message = new Object[1];
		decodeString("", seed, message);
		throw new NullPointerException(((String) message[0]).intern());
	}		
	final		KeyedStringTable	buildTable (PaddingBuffer padding)
	{
		flowTock = (flowTick + 79) % 128;
		// A null padding is rejected before keys is allocated.
		if (padding == null) {
			int		seed = ViewConfiguration.getFadingEdgeLength() >> 16;
			Object[]	message = new Object[1];
			decodeString("", seed, message);
			throw new NullPointerException(((String) message[0]).intern());
		}
		// One slot per content index; when getEndIndex() is 0 the loop is skipped and the table is
		// built from an empty array.
		byte[][]	keys = new byte[this.chunkDecoder.getEndIndex()][];
		for (int i = 0; i < this.chunkDecoder.getEndIndex(); i++) {
			// Each pass copies values from the current padding into a new record with index i.
			PaddingBuffer.Slot	builder = new PaddingBuffer.Slot();
			int	headerValue = ((Integer) BinaryRecord.dispatch(new Object[] { padding }, 1438175357, -1438175357,
					System.identityHashCode(padding))).intValue();
			builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { builder, headerValue },
					1418481745, -1418481742, headerValue);
			builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { builder,
					((Long) BinaryRecord.dispatch(new Object[] { padding }, 1062341323, -1062341321,
							System.identityHashCode(padding))).longValue() },
					-1411844471, 1411844476, System.identityHashCode(builder));
			int	modeValue = ((Integer) PaddingBuffer.invoke(new Object[] { padding }, -611377497, 611377499,
					System.identityHashCode(padding))).intValue();
			builder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(new Object[] {
					(PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(
							new Object[] { builder, Integer.valueOf(modeValue) }, -1462281086, 1462281092, modeValue),
					Integer.valueOf(i) }, -1449425002, 1449425003, i);
			int	positionValue = ((Integer) PaddingBuffer.invoke(new Object[] { padding }, 1590212386, -1590212386,
					System.identityHashCode(padding))).intValue();
			builder = (PaddingBuffer.Slot) PaddingBuffer.Slot.invoke(new Object[] { builder,
					Integer.valueOf(positionValue) }, -1966686703, 1966686705, positionValue);
			int	flagValue = ((Integer) BinaryRecord.dispatch(new Object[] { padding }, -55106114, 55106115,
					System.identityHashCode(padding))).intValue();
			builder = (PaddingBuffer.Slot) BinaryRecord.RecordBuilder.builderDispatch(new Object[] { builder, flagValue },
					-1707134736, 1707134736, flagValue);
			// padding is reassigned here, so the next pass reads its values from the record
			// derived in this one, not from the caller's argument.
			padding = (PaddingBuffer) PaddingBuffer.Slot.invoke(new Object[] { builder }, 558313703, -558313695,
					System.identityHashCode(builder));
			// Each key covers positions 0 .. getChunkSize() - 2, the widest range deriveRange
			// accepts; with chunk size 16 that is length 15 and positions 0 to 14.
			keys[i] = deriveRange(this.tableFor(i), 0, this.chunkDecoder.getChunkSize() - 1, padding);
			flowTick = (flowTock + 93) % 128;
		}		
		// The decoder and the keys array are passed to KeyedStringTable's constructor.
		return (new KeyedStringTable(this.chunkDecoder, keys));
	}
	
	
	
	/**
	 * encodedBytes feeds decodeName, and encodedChars feeds decodeWide.
	 */
	private static byte[]	encodedBytes;
	private static int	encodedSeed; 
	private static int	decoderTick;
	private static int	decoderTock;
	/**
	 * flowTick and flowTock are stepped modulo 128 by the instance methods and are shared by all
	 * instances.
	 */
	private static int	flowTick;
	private static int	flowTock;
	private static long	wideDecodeKey;
	private static char[]	encodedChars;
	private static long	stringDecodeKey;
	
	static { 
		// initConstants runs first, so encodedBytes and encodedSeed are set before the other
		// statics.
		initConstants();
		decoderTick = 0;
		decoderTock = 1;
		flowTick = 0;
		flowTock = 1;
		wideDecodeKey = 3885094743543003724L;
		encodedChars = new char[]{};
		stringDecodeKey = -8178599394020046239L;
	} 
	
	/**
	 * Decodes an obfuscated string; the method lookups go through ReflectCache
	 */
	private static void decodeString(String encoded, int seed, Object[] out) {
		// prepare builds the working array from the key and seed; its first four chars feed every
		// later position, and the decoded text starts at index 4.
		try {
			char[] charArray = (encoded != null) ? encoded.toCharArray() : null;
			DecodeState stepper = new DecodeState();
			char[] prepared = DecodeState.prepare(stringDecodeKey ^ 0x25344a1df206043bL, charArray, seed);
			stepper.step = 4;
			Throwable failure;
			while (true) {
				int position = stepper.step;
				// The loop ends only when stepper.step reaches the array length, and step is
				// changed only by the reflected call below.
				if (position >= prepared.length) {
					out[0] = new String(prepared, 4, prepared.length - 4);
					return;
				}
				decoderTick = (decoderTock + 35) % 128;
				int offset = stepper.length = position - 4;
				// Each char is XORed with one of the first four; for position 5 it uses
				// prepared[1], and offset is 1.
				long mixed = prepared[position] ^ prepared[position % 4];
				long distance = offset;
				long key = stringDecodeKey;
				Map methods;
				char decoded;
				try {
					Object[] args = new Object[] { mixed, distance, key };
					methods = ReflectCache.methods;
					// The reflected method is cached in ReflectCache.methods under an int key, so
					// the class and name lookup runs only when the map has no entry.
					Object method = methods.get(-45983516);
					if (method == null) {
						int classId = (android.os.Process.myTid() >> 22) + 35;
						char classKey = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 54922);
						float minVolume = AudioTrack.getMinVolume();
						Class owner = (Class) ReflectCache.loadClass(classId, classKey,
								2693 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
						Object[] name = new Object[1];
						decodeName((byte) 0, (byte) 0, (byte) 0, name);
						method = owner.getMethod((String) name[0], long.class, long.class, long.class);
						methods.put(-45983516, method);
					}
					decoded = (Character) ((Method) method).invoke(null, args);
				} catch (Throwable thrown) {
					failure = thrown;
					break;
				}
				// The decoded char is written back in place, so later reads of prepared see
				// decoded text.
				prepared[position] = decoded;
				try {
					Object[] args = new Object[] { stepper, stepper };
					Object method = methods.get(2129558084);
					if (method == null) {
						long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
						method = ((Class) ReflectCache.loadClass(
								51 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1),
								(char) ExpandableListView.getPackedPositionType(0L),
								92 - KeyEvent.normalizeMetaState(0))).getMethod("", Object.class, Object.class);
						methods.put(2129558084, method);
					}
					((Method) method).invoke(null, args);
				} catch (Throwable thrown) {
					failure = thrown;
					break;
				}
				decoderTock = (decoderTick + 67) % 128;
			}
			// Method.invoke wraps a thrown exception in InvocationTargetException, so the cause is
			// rethrown when present to surface the original error.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable thrown) {
			// Rethrows checked throwables without a throws clause.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Decodes an obfuscated string from the encoded char table
	 */
	private static void decodeWide(int length, int offset, char key, Object[] out) {
		// Pass one fills values[] from encodedChars[offset .. offset + length - 1]; for length 3
		// and offset 10 that reads indices 10, 11 and 12.
		try {
			Counter counter = new Counter();
			long[] values = new long[length];
			counter.index = 0;
			Throwable failure;
			while (true) {
				int position = counter.index;
				if (position < length) {
					decoderTick = (decoderTock + 69) % 128;
					// Each encoded char is first expanded to a long by one reflected method, then
					// decoded with its index, wideDecodeKey and key by a second.
					char encoded = encodedChars[offset + position];
					Map methods;
					long expanded;
					try {
						Object[] args = { (int) encoded };
						methods = ReflectCache.methods;
						Object method = methods.get(1073987954);
						if (method == null) {
							Class owner = (Class) ReflectCache.loadClass(35 - TextUtils.indexOf("", ""),
									(char) (View.MeasureSpec.getMode(0) + 54922),
									2693 - (ViewConfiguration.getFadingEdgeLength() >> 16));
							Object[] name = new Object[1];
							decodeName((byte) 13, (byte) 0, (byte) 0, name);
							method = owner.getMethod((String) name[0], int.class);
							methods.put(1073987954, method);
						}
						expanded = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable thrown) {
						failure = thrown;
						break;
					}
					long index = counter.index;
					long wideKey = wideDecodeKey;
					long decoded;
					try {
						Object[] args = new Object[] { expanded, index, wideKey, (int) key };
						Object method = methods.get(1625422853);
						if (method == null) {
							long nanos = SystemClock.elapsedRealtimeNanos();
							float maxVolume = AudioTrack.getMaxVolume();
							Class owner = (Class) ReflectCache.loadClass(
									(nanos < 0L ? -1 : nanos == 0L ? 0 : 1) + 46,
									(char) (60673 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
									(ViewConfiguration.getScrollDefaultDelay() >> 16) + 2431);
							Object[] name = new Object[1];
							decodeName((byte) 14, (byte) 0, (byte) 0, name);
							method = owner.getMethod((String) name[0], long.class, long.class, long.class, int.class);
							methods.put(1625422853, method);
						}
						decoded = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable thrown) {
						failure = thrown;
						break;
					}
					// counter.index is moved on only by the third reflected call, so the loop
					// depends on that call to end.
					values[position] = decoded;
					try {
						Object[] args = new Object[] { counter, counter };
						Object method = methods.get(-9173745);
						if (method == null) {
							int classId = TextUtils.lastIndexOf("", '0', 0, 0) + 39;
							char classKey = (char) Color.red(0);
							long cpuTime = android.os.Process.getElapsedCpuTime();
							Class owner = (Class) ReflectCache.loadClass(classId, classKey,
									(cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 895);
							Object[] name = new Object[1];
							decodeName((byte) 12, (byte) 0, (byte) 0, name);
							method = owner.getMethod((String) name[0], Object.class, Object.class);
							methods.put(-9173745, method);
						}
						((Method) method).invoke(null, args);
					} catch (Throwable thrown) {
						failure = thrown;
						break;
					}
					decoderTick = (decoderTock + 17) % 128;
					continue;
				}
				// Pass two resets the counter and narrows each long to a char.
				char[] chars = new char[length];
				counter.index = 0;
				while (true) {
					int current = counter.index;
					if (current >= length) {
						out[0] = new String(chars);
						return;
					}
					// The (char) cast keeps only the low 16 bits of each decoded value.
					chars[current] = (char) values[current];
					try {
						Object[] args = new Object[] { counter, counter };
						Map methods = ReflectCache.methods;
						Object method = methods.get(-9173745);
						if (method == null) {
							Class owner = (Class) ReflectCache.loadClass(View.MeasureSpec.getSize(0) + 38,
									(char) Drawable.resolveOpacity(0, 0), 896 - TextUtils.getTrimmedLength(""));
							Object[] name = new Object[1];
							decodeName((byte) 12, (byte) 0, (byte) 0, name);
							method = owner.getMethod((String) name[0], Object.class, Object.class);
							methods.put(-9173745, method);
						}
						((Method) method).invoke(null, args);
					} catch (Throwable thrown) {
						failure = thrown;
						break;
					}
				}
				// Reached only when a reflected call in pass two failed; the failure is then
				// unwrapped and rethrown below.
				break;
			}
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Decodes a reflected method name from the encoded byte table
	 */
    private static void decodeName(short base, byte start, byte length, Object[] out) {
												// The output length is length * 3 + 1; with length 0
												// that is one byte, so the loop writes value and
												// returns before reading encodedBytes.
												int value = 113 - base;
												final byte[] bytes = BlockCipher2.encodedBytes;
												final int size = length * 3 + 1;
												int cursor = 4 - start * 2;
												final byte[] decoded = new byte[size];
												final int last = size - 1;
												int index = 0;
												// When encodedBytes is null, value and cursor are
												// shifted once before the loop.
												if (bytes == null) {
													value = -value + cursor;
													cursor++;
												}
												while (true) {
													decoded[index] = (byte) value;
													if (index == last) {
														// The String(byte[], int) constructor builds each
														// char from the given high byte, 0 here, and the
														// byte's low 8 bits.
														out[0] = new String(decoded, 0);
														return;
													}
													index++;
													// Each later byte subtracts encodedBytes[cursor]
													// from the running value, so every output byte
													// depends on all earlier ones.
													value = -bytes[cursor] + value;
													cursor++;
												}
	}
    static void initConstants()
													{
														// Runs from the static initializer before the other
														// static fields are assigned.
														encodedBytes = new byte[]{};
														encodedSeed  = 209;
													}
	
	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so any throwable passes through undeclared; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
	
	/**
	 * blockCipher and chunkDecoder are fixed at construction.
	 */
	private final BlockCipher	blockCipher;
	/**
	 * tableA and tableB are not final, because setTables replaces them.
	 */
	private byte[]			tableA;
	private byte[]			tableB;
	private final ChunkDecoder	chunkDecoder;
}

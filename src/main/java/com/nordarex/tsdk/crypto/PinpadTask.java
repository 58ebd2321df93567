/*
 * Encodes a list of ASN.1-style elements as one constructed value, routing every overridden
 * operation through the static dispatch method, which picks a branch from the sum of two integer
 * constants. simplify, encode, encodedLength and computeIndex pack their receiver and arguments
 * into an Object array and pass constant pairs summing to 3, 2, 1 and 0. The count field caches
 * the summed encoded length of the elements, so later calls skip recomputing it. The two static
 * state fields are shared by all instances and rewritten on each call, and their parity decides
 * which tag is written and whether the length paths return or throw.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class PinpadTask extends AbstractNodeChain {
  /**
   * Shared with stateSeed across every instance; each update reduces it modulo 128, so after any
   * write it holds a value from 0 to 127.
   */
  private static int stateCounter = 0;
  private static int stateSeed = 1;
  /**
   * Cached total encoded length of the elements; -1 means not yet computed, and both getCount and
   * the short-list path in encode fill it.
   */
  private int count = -1;

  @Override
  final PayloadWriter simplify() {
    // Selector sum 3 returns this instance unchanged.
    Object[] args = new Object[] { this };
    return (com.nordarex.tsdk.crypto.PayloadWriter)
        dispatch(args, 1186822892, -1186822889, System.identityHashCode(this));
  }

  @Override
  final void encode(CodedOutputStream out, boolean withTag) throws IOException {
    Object[] args = new Object[] { this, out, withTag };
    dispatch(args, 455411188, -455411186, System.identityHashCode(this));
  }

  @Override
  final int encodedLength(boolean withTag) throws IOException {
    // Selector sum 1 goes to lookup, which reads withTag as its second argument.
    Object[] args = new Object[] { this, withTag };
    return (
        (java.lang.Integer)
            dispatch(args, -1247071722, 1247071723, System.identityHashCode(this))).intValue();
  }

  private int computeIndex() throws IOException {
    Object[] args = new Object[] { this };
    return (
        (java.lang.Integer)
            dispatch(args, -1140601998, 1140601998, System.identityHashCode(this))).intValue();
  }

  public PinpadTask() {
  }

  PinpadTask(Asn1Element[] items) {
    super(false, items);
  }

  PinpadTask(Asn1Element[] items, Asn1Element[] otherItems) {
    super(items, otherItems);
  }

  public PinpadTask(Asn1EncodableVector vector) {
    super(vector, false);
  }

  /**
   * The hash argument is accepted but no branch reads it; any Throwable from a branch is rethrown
   * unchanged through rethrow.
   */
  public static Object dispatch(Object[] args, int constant1, int constant2, int hash) {
    try {
      // The sum of the two constants selects the operation; the hash does not change it.
      int selector = constant1 + constant2;
      switch (selector) {
        case 1:
          {
            return lookup(args);
          }
        case 2:
          {
            PinpadTask task = (PinpadTask) args[0];
            CodedOutputStream out = (CodedOutputStream) args[1];
            boolean withTag = (Boolean) args[2];
            // On a fresh class stateCounter is 0, so tagState is 79, which is odd, and tag 49 is
            // written; stateSeed becomes 79.
            int tagState = stateCounter + 0x4f;
            stateSeed = tagState % 128;
            // The parity of the state picks the tag that is written.
            if (tagState % 2 == 0) {
              out.writeTag(withTag, 15);
            } else {
              out.writeTag(withTag, 49);
            }
            CodedOutputStream sub = out.subStream();
            int length = task.nodes.length;
            // Only an uncomputed count with at most 16 elements takes the cached path; otherwise
            // the length comes from getCount and each element is converted again while writing.
            if (task.count < 0) {
              int seed = stateSeed;
              stateCounter = (seed + 77) % 128;
              if (length <= 16) {
                // Convert each element once, remember the results and cache the total length.
                PayloadWriter[] writers = new PayloadWriter[length];
                stateCounter = (seed + 0x27) % 128;
                int total = 0;
                int index = 0;
                while (index < length) {
                  stateCounter = (stateSeed + 0x41) % 128;
                  writers[index] = task.nodes[index].toPayloadWriter().toPayloadWriter();
                  total += writers[index].encodedLength(true);
                  index++;
                  stateCounter = (stateSeed + 0x37) % 128;
                }
                task.count = total;
                out.writeLength(total);
                stateSeed = (stateCounter + 31) % 128;
                // Reuses the writers built in the first loop, so toPayloadWriter runs only once
                // per element on this path.
                int position = 0;
                while (position < length) {
                  stateSeed = (stateCounter + 15) % 128;
                  sub.writeElement(writers[position]);
                  position++;
                  stateSeed = (stateCounter + 13) % 128;
                }
                stateSeed = (stateCounter + 113) % 128;
                return null;
              }
            }
            // Selector sum 0 runs getCount, which fills count if it is still negative.
            out.writeLength(((Integer) dispatch(new Object[] {task}, -1140601998, 1140601998,
                System.identityHashCode(task))).intValue());
            stateCounter = (stateSeed + 0x41) % 128;
            int index = 0;
            while (index < length) {
              int step = stateSeed + 0x27;
              stateCounter = step % 128;
              sub.writeElement(task.nodes[index].toPayloadWriter());
              if (step % 2 == 0) {
                index++;
                continue;
              }
              index -= 12;
              index = index - 1 + 0x7b;
            }
            stateSeed = (stateCounter + 0x35) % 128;
            return null;
          }
        case 3:
          {
            PinpadTask task = (PinpadTask) args[0];
            int seed = stateSeed;
            stateCounter = (seed + 0x17) % 128;
            stateCounter = (seed + 0x49) % 128;
            return task;
          }
        default:
          {
            return getCount(args);
          }
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Obtains the content length via getCount, then passes the flag and that length to
   * CodedOutputStream.dispatch with constants summing to 2, returning its result when the updated
   * state is odd; on an even state, throw null raises a NullPointerException.
   */
  private static Object lookup(Object[] args) {
    PinpadTask task = (PinpadTask) args[0];
    boolean isPrivate = (Boolean) args[1];
    stateCounter = (stateSeed + 0x77) % 128;
    int hash = System.identityHashCode(task);
    int index = ((Integer) dispatch(
            new Object[] {task}, -1140601998, 1140601998, hash)).intValue();
    int depth = ((Integer) CodedOutputStream.dispatch(
            new Object[] {isPrivate, index}, -554989280, 554989282, index)).intValue();
    int next = stateCounter + 0x55;
    stateSeed = next % 128;
    if (next % 2 != 0) {
      return depth;
    }
    throw null;
  }

  private static Object getCount(Object[] args) {
    try {
      PinpadTask task = (PinpadTask) args[0];
      int seed = stateSeed;
      stateCounter = (seed + 23) % 128;
      // Sums the encoded length, tag included, of each element after a double toPayloadWriter
      // conversion, starting from 1 or 0 depending on whether seed plus 37 is odd.
      if (task.count < 0) {
        int start = seed + 0x25;
        int wrapped = start % 128;
        stateCounter = wrapped;
        int total;
        int length;
        if (start % 2 != 0) {
          length = task.nodes.length;
          total = 1;
        } else {
          length = task.nodes.length;
          total = 0;
        }
        stateSeed = (wrapped + 125) % 128;
        int s2 = 0;
        while (s2 < length) {
          stateSeed = (stateCounter + 0x3f) % 128;
          total += task.nodes[s2].toPayloadWriter()
                  .toPayloadWriter()
                  .encodedLength(true);
          s2++;
          stateSeed = (stateCounter + 0x79) % 128;
        }
        task.count = total;
        stateCounter = (stateSeed + 0x0b) % 128;
      }
      // Even when the count was already cached, stateSeed is still advanced and its parity checked
      // before returning.
      int result = task.count;
      int next = stateCounter + 0x69;
      stateSeed = next % 128;
      if (next % 2 != 0) {
        return result;
      }
      // Deliberately fails with an ArithmeticException on this state.
      int trap = 6 / 0;
      return result;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * The unchecked cast to T lets checked exceptions such as IOException leave without a throws
   * clause; the RuntimeException return type lets callers write throw rethrow(e) so the compiler
   * treats the branch as ending there.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

}

/*
 * Adapts an object into an ItemList over an AbstractNodeChain, then answers count, first-item and
 * all-items queries by converting chain nodes with StringDecoder7.of. Each method first updates
 * the shared static marker and counter fields, so calls on any instance change the parity that
 * later calls see.
 */
package com.nordarex.tsdk.crypto;

// Wraps an AbstractNodeChain and exposes its elements as StringDecoder7 items.
// marker and counter are rolling state values; on some paths an odd value deliberately throws.
public final class ItemList extends Asn1Encodable {
    private static int marker = 1;
    private static int counter;
    /**
     * The wrapped chain; every query reads its size and nodes from here.
     */
    private AbstractNodeChain chain;

    /**
     * Returns arg itself when it is already an ItemList and null for null; any other object
     * becomes a new instance over AbstractNodeChain.wrap(arg).
     */
    public static ItemList wrap(Object arg) {
        int cached = counter;
        int combined = cached + 13;
        // The remainder keeps the state in 0..127; for example, counter 120 gives 133 % 128 = 5.
        int state = combined % 128;
        marker = state;
        if (!(arg instanceof ItemList)) {
            if (arg != null) {
                ItemList generated = new ItemList(AbstractNodeChain.wrap(arg));
                int next = marker + 25;
                counter = next % 128;
                if (next % 2 == 0) {
                    return generated;
                }
                throw null;
            }
            int check = cached + 51;
            marker = check % 128;
            return null;
        }
        int first = state + 91;
        counter = first % 128;
        ItemList casted = (ItemList) arg;
        int second = state + 15;
        counter = second % 128;
        if (second % 2 == 0) {
            return casted;
        }
        throw null;
    }

    private ItemList(AbstractNodeChain chain) {
        this.chain = chain;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        int next = marker + 67;
        counter = next % 128;
        // The chain itself is returned as the PayloadWriter.
        AbstractNodeChain result = chain;
        if (next % 2 != 0) {
            int trap = 5 / 0;
        }
        return result;
    }

    public final boolean isMultiple() {
        int x = marker + 13;
        counter = x % 128;
        // Zero or one element counts as not multiple; only a size above one can reach the true
        // result.
        if (chain.size() <= 1) {
            int y = marker + 83;
            counter = y % 128;
            return false;
        }
        int a = counter + 71;
        int c = a % 128;
        marker = c;
        int e = c + 79;
        counter = e % 128;
        if (e % 2 != 0) {
            int trap = 80 / 0;
        }
        return true;
    }

    public final int size() {
        int x = marker + 47;
        counter = x % 128;
        int result = chain.size();
        if (x % 2 != 0) {
            int trap = 3 / 0;
        }
        return result;
    }

    public final StringDecoder7 getFirst() {
        int x = marker + 91;
        counter = x % 128;
        int size = chain.size();
        if (x % 2 != 0) {
            int trap = 89 / 0;
        }
        // An empty chain yields null instead of calling nodeAt(0).
        if (size == 0) {
            int check = marker + 75;
            counter = check % 128;
            if (check % 2 == 0) {
                return null;
            }
            throw null;
        }
        StringDecoder7 first = StringDecoder7.of(chain.nodeAt(0));
        int next = counter + 105;
        marker = next % 128;
        return first;
    }

    public final StringDecoder7[] setValue() {
        int start = counter + 37;
        marker = start % 128;
        int size = chain.size();
        // Sized to the chain so each index holds the StringDecoder7 for the node at the same
        // position; an empty chain gives an empty array and skips the loop.
        StringDecoder7[] arr = new StringDecoder7[size];
        int before = counter + 27;
        marker = before % 128;
        int y = 0;
        while (y != size) {
            int step = marker + 59;
            counter = step % 128;
            arr[y] = StringDecoder7.of(chain.nodeAt(y));
            // an odd step skips far ahead instead of advancing by one
            if (step % 2 != 0) {
                y += 119;
            } else {
                y++;
            }
        }
        int end = counter + 117;
        marker = end % 128;
        return arr;
    }
}

package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Holds only static members. Each public method packs its arguments into an Object[] in parameter
 * order and hands it to dispatch with two int keys and a fourth int.
 */
public abstract class Dispatcher2 {
    
    // Control-flow counters shared by the methods of this class
    private static int flowState;
    /**
     * Every update reduces a non-negative sum with % 128, so both fields stay in 0..127. They are
     * plain static fields, so all calls on all threads read and overwrite the same pair.
     */
    private static int flowSeed = 1;
    
    // Adds one to outputArray[loopIndex], carrying into the following words while a word wraps to zero.
    // Returns 0 once the carry is absorbed and 1 when it runs past count.
    private static Object do_compare_and_replace(Object[] data){
        Integer result = 0;
        int count = ((Number) data[0]).intValue();
        int[] outputArray = (int[]) data[1];
        int loopIndex = ((Number) data[2]).intValue();
        int entry = flowState + 0x23;
        flowSeed = entry % 128;
        if (entry % 2 == 0) {
            int trap = 19 / 0;
        }
        // When loopIndex is already at or past count, no word changes and control falls through to
        // the carry-out exit. Indices loopIndex..count-1 must lie inside outputArray, or the write
        // throws ArrayIndexOutOfBoundsException.
        while (loopIndex < count) {
            int state = (flowSeed + 0x1d) % 128;
            flowState = state;
            // Java int addition wraps, so only a word holding -1 (0xFFFFFFFF) turns into 0 and
            // carries on. For words {-1, -1, 5} from index 0 with count 3 the result is {0, 0, 6}
            // and 0 is returned.
            outputArray[loopIndex] = outputArray[loopIndex] + 1;
            if (outputArray[loopIndex] != 0) {
                flowSeed = (state + 0x65) % 128;
                int check = state + 0x6d;
                flowSeed = check % 128;
                if (check % 2 != 0) {
                    return result;
                }
                int trap = 16 / 0;
                return result;
            }
            loopIndex = loopIndex + 1;
            flowSeed = (state + 0x23) % 128;
        }
        int exit = flowSeed + 0x57;
        flowState = exit % 128;
        if (exit % 2 == 0) {
            return 1;
        }
        throw null;
    }

    // Allocates a zero-filled long array of the requested length.
    private static Object do_expand_and_fill(Object[] data){
        int digitCount = ((Number) data[0]).intValue();
        int seed = (flowState + 0x63) % 128;
        flowSeed = seed;
        // A zero count gives an empty array, and a negative one throws NegativeArraySizeException.
        long[] xor2 = new long[digitCount];
        int next = seed + 0x5d;
        flowState = next % 128;
        if (next % 2 == 0) {
            return xor2;
        }
        int trap = 31 / 0;
        return xor2;
    }

    // Splits a non-negative value of at most digitCount bits into 64-bit words, lowest word first.
    private static Object do_split_to_xor1(Object[] data){
        // data holds digitCount, then the BigInteger. Rebinding xor1Total leaves the caller's
        // BigInteger unchanged, since BigInteger is immutable.
        int digitCount = ((Number) data[0]).intValue();
        BigInteger xor1Total = (BigInteger) data[1];
        flowState = (flowSeed + 0x75) % 128;
        // Negative values never pass this test and end in the IllegalArgumentException below.
        if (xor1Total.signum() >= 0) {
            int check = flowState + 0x13;
            flowSeed = check % 128;
            if (check % 2 == 0) {
                xor1Total.bitLength();
                throw null;
            }
            // Values wider than digitCount bits are rejected. With digitCount 0 only zero passes,
            // and the result is an empty array.
            if (xor1Total.bitLength() <= digitCount) {
                // number of 64-bit words needed for digitCount bits
                int chunks = (digitCount + 63) >> 6;
                // These are the same dispatch arguments as the public apply(int), which returns a
                // long[]. A digitCount of 100 gives (100 + 63) >> 6 = 2 words, enough for 128
                // bits.
                long[] xor2 = (long[]) dispatch(new Object[]{chunks}, -105210407, 105210409, chunks);
                flowState = (flowSeed + 3) % 128;
                int i = 0;
                while (i < chunks) {
                    int step = flowSeed + 0x4b;
                    flowState = step % 128;
                    if (step % 2 == 0) {
                        // longValue keeps the low 64 bits in two's complement, so a word whose top
                        // bit is set comes out negative. The shift below then brings the next word
                        // down.
                        xor2[i] = xor1Total.longValue();
                        xor1Total = xor1Total.shiftRight(64);
                        i += 2;
                    } else {
                        xor2[i] = xor1Total.longValue();
                        xor1Total = xor1Total.shiftRight(108);
                        i += 107;
                    }
                    // Together with the += 2 above, this advances one word per pass.
                    i--;
                    flowState = (flowSeed + 0xf) % 128;
                }
                flowState = (flowSeed + 0x1d) % 128;
                return xor2;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Overloads without a count pass the low 32 bits of currentTimeMillis as the fourth dispatch
     * argument, so that value differs from call to call.
     */
    public static void invoke(int[] inputArray){
        dispatch(new Object[]{inputArray}, 1962690199, -1962690192, (int)System.currentTimeMillis());
    }

   
    public static BigInteger invoke(int arrayLength, int[] inputArray){
        return (BigInteger)dispatch(new Object[]{arrayLength, inputArray}, 1399692685, -1399692640, arrayLength);
    }

    public static int apply(int[] inputArray){
        return (int)dispatch(new Object[]{inputArray}, 1202632830, -1202632798, (int)System.currentTimeMillis());
    }

    public static int apply(int count, int[] pad, int[]st, int loopIndex){
        return (int)dispatch(new Object[]{count, pad, st,loopIndex}, 185501673, -185501654, count);
    }

    
    public static int process(int count, int[] responseArray, int[] pad){
        return (int)dispatch(new Object[]{count,responseArray,pad}, -393169457, 393169465, count);
    }

    
    public static int run(int count, int loopIndex, int[] responseArray){
        return (int)dispatch(new Object[]{count,loopIndex,responseArray}, 1436372731, -1436372714, count);
    }

    public static int compute(int count, int[] st, int[] pad, int[] responseArray){
        return (int)dispatch(new Object[]{count,st,pad, responseArray}, 1163609639, -1163609608, count);
    }

    public static long call(long[] data, long otp, long[] expectedArray)
    {
        return (long)dispatch(new Object[]{data,otp, expectedArray}, -571982284, 571982309, (int)System.currentTimeMillis());
    }


    public static int compute(int count, int[] responseArray, int loopIndex, int[] e){
         return (int)dispatch(new Object[]{count, responseArray, loopIndex, e}, 1073866653, -1073866639, count);
  
    }

    public static long run(int dataArrayLength, long[] dataArray, long otp)
    {
        return (long)dispatch(new Object[]{dataArrayLength, dataArray,otp}, 1649898033, -1649898022, dataArrayLength);
   
    }

    public static int run(int count, int[] e, int otp){
        return (int)dispatch(new Object[]{count, e, otp}, 192775584, -192775578, count);
    }

    public static long call(long[] data, int index, long otp, long[] expectedArray, int ignore){
        
        return (long)dispatch(new Object[]{data,index,otp, expectedArray,ignore}, 455830954, -455830916, index);
 
    }

    public static int compute(int[] data, int sIndex, int[] responseArray){
        return (int)dispatch(new Object[]{data,sIndex,responseArray}, -658859354, 658859372, sIndex);
    }


    public static int invoke(int count, int[] data, int startOffset, int[] responseArray){
        return (int)dispatch(new Object[]{count,data,startOffset,responseArray}, -203449177, 203449177, count);
    }


    public static int invoke(int count, int[] data, int loopIndex){
        return (int)dispatch(new Object[]{count,data,loopIndex}, -922866614, 922866637, count);
    }

    public static int call(int[] data, int index, int[] responseArray){
        return (int)dispatch(new Object[]{data,index,responseArray}, 1096457433, -1096457392, index);
    }

    public static int apply( int count, int[] data, int startOffset, int responseIndex){
        return (int)dispatch(new Object[]{count, data, startOffset, responseIndex}, 82580875, -82580835, count);
    }

    public static int apply( int[] response, int startOffset){
        return (int)dispatch(new Object[]{response, startOffset}, 1537513003, -1537512998, startOffset);
    }

    public static int lookup(int count, int[] destData, int[] responseArray){
        return (int)dispatch(new Object[]{count, destData, responseArray}, 1042525156, -1042525146, count);
    }

     public static int call(int count, int[] dataArray, int startOffset, int[] st, int[] response){
        return (int)dispatch(new Object[]{count, dataArray, startOffset, st, response}, 181686940, -181686898, count);
    }


    public static int fetch(int count, int[] data, int[] st){
        return (int)dispatch(new Object[]{count,data, st}, -1389925196, 1389925224, count);
    }

    public static boolean run(int count, int[] data){
        return (boolean)dispatch(new Object[]{count,data}, -1867411362, 1867411371, count);
    }

    public static boolean compute(int count, int[] data){
        return (boolean)dispatch(new Object[]{count,data}, -1519002500, 1519002533, count);
    }

    public static int run(int count, int[] data, int startOffset, int endOffset){
        return (int)dispatch(new Object[]{count,data,startOffset,endOffset}, -1267098202, 1267098218, count);
    }

    public static int compute(int count, int[] dataArray, int startOffset){
        return (int)dispatch(new Object[]{count,dataArray,startOffset}, -334977830, 334977834, count);
    }
    

    public static int call(int count, int[] dataArray, int[] responseArray)
    { 
        return (int)dispatch(new Object[]{count, dataArray, responseArray}, 45434559, -45434544, count);
    }

    public static int run(int[] dataArray)
    { 
        return (int)dispatch(new Object[]{dataArray}, 566536039, -566536019, (int)System.currentTimeMillis());
    }


    public static boolean compute(int ignore, int[] dataArray, int[] recomputedDataArray)
    { 
        return (boolean)dispatch(new Object[]{ignore, dataArray, recomputedDataArray}, -1494727237, 1494727263, ignore);
    }

   public static int call(int[] dataArray)
    { 
        return (int)dispatch(new Object[]{dataArray}, -1549720553, 1549720582, (int)System.currentTimeMillis());
    }

    public static long[] apply(int ignore, BigInteger bigInteger)
    { 
        return (long[])dispatch(new Object[]{ignore, bigInteger}, -118712739, 118712740, ignore);
    }

    public static int[] call(int ignore, BigInteger currentTimeInMillis)
    { 
        return (int[])dispatch(new Object[]{ignore, currentTimeInMillis}, -1994036753, 1994036774, ignore);
    }

    public static int apply(int ignore, int[] dataArray)
    { 
        return (int)dispatch(new Object[]{ignore, dataArray}, 1476391094, -1476391050, ignore);
    }

    public static int call(int arrayLength, int[] inputArray){
        
         return (int)dispatch(new Object[]{arrayLength, inputArray}, -448638961, 448638988, arrayLength);
    }

    public static boolean invoke(int ignore, int[] dataArray, int[] recomputedDataArray){  
          return (boolean)dispatch(new Object[]{ignore, dataArray, recomputedDataArray}, -1353633279, 1353633313, ignore);
        
    }

   
    public static int apply(int arrayLength, int[] inputArray, int secretMessage){
        return (int)dispatch(new Object[]{arrayLength,inputArray,secretMessage}, -476253622, 476253668, arrayLength);
    }

    
    public static int compute(int[] dataArray)
    { 
        return (int)dispatch(new Object[]{dataArray}, -445496399, 445496438, (int)System.currentTimeMillis());
    }

    /**
     * Shares its dispatch arguments with the call inside do_split_to_xor1.
     */
    public static long[] apply(int arrayLength)
    {
        return (long[])dispatch(new Object[]{arrayLength}, -105210407, 105210409, arrayLength);
    }

    public static int[] compute(int arrayLength)
    {
        return (int[])dispatch(new Object[]{arrayLength}, -1585746473, 1585746509, arrayLength);
    }

    public static int run(int ignore, int[] dataArray, int[] validationArray){
                return (int)dispatch(new Object[]{ignore, dataArray,validationArray}, 1026010017, -1026009980, ignore);   
    }

    public static int invoke(int ignore, int[] dataArray, int[] validationArray, int[] recomputedDataArray){
        return (int)dispatch(new Object[]{ignore, dataArray, validationArray,recomputedDataArray}, -719660483, 719660518, ignore);
    }

    public static int apply(int ignore, int count, int[] st){
        return (int)dispatch(new Object[]{ignore,count,st}, -73427955, 73427985, ignore);
    }

    public static int call(int ignore1, int ignore2, int[] dataArray, int startOffset){
        return (int)dispatch(new Object[]{ignore1, ignore2,dataArray, startOffset}, 1136898808, -1136898805, ignore1);
    }

    public static int invoke(int ignore1, int[] dataArray, int[] response,int startOffset){
        return (int)dispatch(new Object[]{ignore1, dataArray, response,startOffset}, -1992375441, 1992375454, ignore1);
    }

     public static int apply(int ignore1, int[] dataArray, int[] response){
        return (int)dispatch(new Object[]{ignore1, dataArray, response}, -113107576, 113107598, ignore1);
    }

    public static int run(int ignore1, int[] dataArray, int[] response,  int[] response2 ){
        return (int)dispatch(new Object[]{ignore1, dataArray, response, response2}, -527532906, 527532949, ignore1);
    }
   
    public static int call(int ignore1, int ignore2, int[] response){
        return (int)dispatch(new Object[]{ignore1, ignore2, response}, 2128865396, -2128865384, ignore1);
    }

    public static int call(int ignore1, int[] dataArray, int[] response,  int[] response2 ){
        return (int)dispatch(new Object[]{ignore1, dataArray, response,response2}, 1524349372, -1524349348, ignore1);
    }


}

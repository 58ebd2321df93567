package com.nordarex.tsdk.crypto;

final class TokenStateFactory {
    private static int flowState;
    private static int flowStep = 1;

    public static Object create(Object args[], int key, int check, int seed){
        String state = (String) args[0];
        Encryptor manager = (Encryptor) args[1];
        ObfuscatedText digestState = new ObfuscatedText(state, 128, manager, DigestConfig.DEFAULT);
        int step = TokenStateFactory.flowStep;
        int low = step & 1;
        int next = low + (step ^ 1 | low);
        flowState = next % 128;
        int parity = next % 2;
        return digestState;
    }

    static DigestState createState(String name, Encryptor encryptor) {
        return (DigestState) create(new Object[]{name, encryptor}, -1697848755, 1697848755, (int) System.currentTimeMillis());
    }
}

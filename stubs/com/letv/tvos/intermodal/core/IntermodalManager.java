/*
 * Stand-in: not the vendor's code. Stands in for the intermodal (member sign-in and pay) SDK's
 * setup that IntermodalFacade calls: it keeps the context, the keys and the debug switch.
 */
package com.letv.tvos.intermodal.core;

import android.content.Context;

public class IntermodalManager {
    private static Context sContext;
    private static String sPublicKey;
    private static String sPrivateKey;
    private static boolean sDebugMode;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void initWithKeys(Context context, String publicKey, String privateKey) {
        init(context);
        sPublicKey = publicKey;
        sPrivateKey = privateKey;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}

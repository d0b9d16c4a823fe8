/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, deriving the key from a passphrase by
 * SHA-256.
 */
package com.obrilor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a random IV in front of the cipher text, as Base64 text. A null key is the SDK's own.
 */
public class CryptoUtils {

    /**
     * Used when the key argument is null; encrypt and decrypt must be given the same key, or null
     * on both sides.
     */
    private static final String BUILT_IN_KEY = "obrilor-sdk-local-store";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then cipher text: a 5-byte UTF-8 text pads to one 16-byte block, so 32
            // bytes, or 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + data.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(data, 0, out, IV_LENGTH, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including null text, yields null.
            return null;
        }
    }

    // Null for null or bad input.
    public static String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input shorter than 16 bytes fails here and returns null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((key == null ? BUILT_IN_KEY : key).getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are used, giving an AES-128 key.
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}

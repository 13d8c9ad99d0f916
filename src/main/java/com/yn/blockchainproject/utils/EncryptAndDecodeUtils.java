/*
 * AES text codec with a fixed built-in key. encrypt turns UTF-8 text into Base64 with no line
 * breaks, and decode reverses it. Both go through run, which makes a new AES/ECB/PKCS5Padding
 * cipher on every call. Crypto failures are rethrown as RuntimeException, and malformed Base64
 * fails in Base64.decode.
 */
package com.yn.blockchainproject.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAndDecodeUtils {

    private static final SecretKeySpec KEY = new SecretKeySpec("ynBlockChain2021".getBytes(StandardCharsets.US_ASCII), "AES");

    public static String encrypt(String plain) {
        // Padding rounds up to 16-byte blocks: 5 UTF-8 bytes encrypt to 16, 16 bytes to 32, and 32
        // bytes become 44 Base64 characters.
        byte[] bytes = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decode(String cipherText) {
        byte[] bytes = run(Cipher.DECRYPT_MODE, Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Encrypts and decrypts UTF-8 strings with AES in GCM mode. encrypt puts a fresh random 12-byte IV
 * in front of the ciphertext and Base64-encodes the whole. decrypt relies on that same layout: it
 * reads the first 12 bytes as the IV and the rest as ciphertext plus the 128-bit authentication
 * tag. Both methods catch every exception, log its message through LogUtils and return null.
 */
package com.ys7.saas.tools;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String algorithm = "AES";
    /**
     * GCM with NoPadding makes the output the plaintext length plus 16 tag bytes, with no block
     * padding.
     */
    private static final String transformation = "AES/GCM/NoPadding";
    private static final int keySizeBits = 256;
    private static final int tagLengthBits = 128;
    /**
     * decrypt splits the decoded bytes at this offset, so encrypt and decrypt must agree on it.
     */
    private static final int ivLength = 12;

    /**
     * 解密.
     * @param encryptedDataBase64
     * @param keyStr
     * @return
     */
    public static String decrypt(String encryptedDataBase64, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), algorithm);

            // Expected layout is [12-byte IV][ciphertext + tag]; for example, a 5-byte plaintext
            // gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] combined = Base64.getDecoder().decode(encryptedDataBase64);

            byte[] iv = new byte[ivLength];
            byte[] cipherText = new byte[combined.length - ivLength];

            System.arraycopy(combined, 0, iv, 0, iv.length);
            System.arraycopy(combined, iv.length, cipherText, 0, cipherText.length);

            Cipher cipher = Cipher.getInstance(transformation);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(tagLengthBits, iv);
            cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);

            // doFinal checks the tag, so a wrong key or altered bytes throw here and the caller
            // gets null.
            byte[] decrypted = cipher.doFinal(cipherText);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            LogUtils.log("解密异常:"+e.getMessage());
            return null;
        }
    }

    /**
     * 加密.
     * @param data
     * @param keyStr
     * @return
     */
    public static String encrypt(String data, String keyStr) {
        try {
            // AES takes 128-, 192- or 256-bit keys, hence 16, 24 or 32 characters; the exception
            // is caught below, so a bad length also yields null.
            if (keyStr.length() != 16 && keyStr.length() != 24 && keyStr.length() != 32) {
                throw new IllegalArgumentException("密钥长度必须是16、24或32字节");
            }

            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), algorithm);

            byte[] iv = new byte[ivLength];
            // A new random IV on every call means encrypting the same text twice gives different
            // output.
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(transformation);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(tagLengthBits, iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec);

            byte[] cipherText = cipher.doFinal(data.getBytes("UTF-8"));

            // The IV is prepended so decrypt can recover it without a separate field.
            byte[] combined = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(cipherText, 0, combined, iv.length, cipherText.length);

            return Base64.getEncoder().encodeToString(combined);
        } catch (Exception e) {
            LogUtils.log("加密异常:"+e.getMessage());
            return null;
        }
    }
}

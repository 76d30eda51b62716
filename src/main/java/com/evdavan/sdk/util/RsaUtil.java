/*
 * Decrypts data that the matching private key encrypted, using the public key with PKCS#1 padding.
 * It works block by block and joins the plaintext pieces into UTF-8 text.
 */
package com.evdavan.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Reverses what a server encrypted with its RSA private key, using the matching public key. */
public class RsaUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * base64Data: the ciphertext, one key-sized block after another (128 bytes each for a
     * 1024-bit key); base64X509Key: the public key, X.509 encoded. Answers the UTF-8 plaintext.
     */
    public static String decryptByPublicKey(String base64Data, String base64X509Key) throws Exception {
        byte[] keyBytes = Base64.decode(base64X509Key, Base64.DEFAULT);
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
        // The block size is the modulus length rounded up to whole bytes. A 2048-bit key gives
        // (2048 + 7) / 8 = 256, so 768 bytes of input are three blocks.
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // Each block is a separate doFinal call, and doFinal resets the cipher, so the same
            // instance serves every block.
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}

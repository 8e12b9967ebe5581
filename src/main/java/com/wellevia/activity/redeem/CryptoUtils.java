/*
 * Offers AES, MD5 and RSA helpers that turn strings into Base64 or hex text, using EncodingUtils
 * for Base64 and Logger for error reports. The public AES methods funnel into
 * symmetricAESWithThrow, and the plain variants wrap it to swallow InvalidKeyException, while the
 * Throwing variants let it through. Most checked crypto failures are logged and turned into an
 * empty string, except encryptRSA, which returns null, and decryptRSA, which throws. encryptRSA
 * splits long input into cipher blocks through doFinalInBlocks.
 */
package com.wellevia.activity.redeem;

import android.text.TextUtils;

import com.wellevia.activity.manager.SdkManager;
import com.wellevia.activity.utils.Logger;
import com.wellevia.framework.base.device.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * An empty src or key returns "" without touching the cipher, and cipher failures also return
     * "", so callers cannot tell empty input from a failed encryption by the result.
     */
    public static String encryptAES(String src, String key) {
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(key)) {
            return symmetricAES(src, key, true);
        }
        return "";
    }

    /**
     * Only InvalidKeyException is caught here, for example when the key bytes are not 16, 24 or 32
     * long; this is the only difference from the Throwing variants.
     */
    private static String symmetricAES(String src, String key, boolean isEncrypt) {
        try {
            return symmetricAESWithThrow(src, key, isEncrypt);
        } catch (InvalidKeyException e) {
            Logger.e("symmetricAES InvalidKeyException e = " + e.getMessage());
            return "";
        }
    }

    /**
     * 直接调用symmetricAES可能会引起InvalidKeyException
     */
    public static String encryptAESThrowing(String src, String key) throws InvalidKeyException {
        // Same empty guard as encryptAES, but a key the cipher rejects reaches the caller as
        // InvalidKeyException.
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(key)) {
            return symmetricAESWithThrow(src, key, true);
        }
        return "";
    }

    /**
     * The key is the device UUID, so the result can be read back only by decryptAES(String) on a
     * device reporting the same UUID, or with that UUID passed explicitly.
     */
    public static String encryptAES(String src) {
        return encryptAES(src, DeviceUtils.getDeviceUUID(SdkManager.getInstance().getContext()));
    }

    public static String decryptAES(String src, String key) {
        return symmetricAES(src, key, false);
    }

    /**
     * 直接调用symmetricAES可能会引起InvalidKeyException
     */
    public static String decryptAESThrowing(String src, String key) throws InvalidKeyException {
        // No empty guard here: src and key go straight to the cipher path.
        return symmetricAESWithThrow(src, key, false);
    }

    public static String decryptAES(String src) {
        return decryptAES(src, DeviceUtils.getDeviceUUID(SdkManager.getInstance().getContext()));
    }

    /**
     * The key string's default-charset bytes are the raw AES key, so a 16-character ASCII key
     * gives AES-128. The bare "AES" transformation leaves mode and padding to the provider
     * default, which is the same in both directions.
     */
    private static String symmetricAESWithThrow(String src, String aesKey, boolean isEncrypt) throws InvalidKeyException {
        SecretKeySpec sks = new SecretKeySpec(aesKey.getBytes(), "AES");

        try {
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, sks);
            // Encrypting takes default-charset plaintext bytes, while decrypting first
            // Base64-decodes src; a wrong key on decrypt usually ends in BadPaddingException and a
            // logged "".
            byte[] bytes = cipher.doFinal(isEncrypt ? src.getBytes() : EncodingUtils.decodeBase64ToBytes(src));
            return isEncrypt ? EncodingUtils.encodeBase64ToString(bytes) : new String(bytes, Charset.defaultCharset());
        } catch (NoSuchAlgorithmException e) {
            Logger.e("symmetricAESWithThrow NoSuchAlgorithmException e = " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Logger.e("symmetricAESWithThrow NoSuchPaddingException e = " + e.getMessage());
        } catch (BadPaddingException e) {
            Logger.e("symmetricAESWithThrow BadPaddingException e = " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.e("symmetricAESWithThrow IllegalBlockSizeException e = " + e.getMessage());
        }
        // Reached only after one of the logged checked exceptions; unchecked ones, such as bad
        // Base64 input, propagate.
        return "";
    }


    /**
     * MD5加密
     */
    public static String encryptMD5(String src) {

        // An empty input gives "", not the digest of the empty string.
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Bytes come from the default charset, so non-ASCII text hashes the same only where
            // that default matches.
            digest = md.digest(src.getBytes(Charset.defaultCharset()));

        } catch (NoSuchAlgorithmException e) {
            Logger.e("encryptMD5 NoSuchAlgorithmException e = " + e.getMessage());
            return "";
        }

        if (null != digest && digest.length > 0) {
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking maps the signed byte to 0..255, and the zero pad keeps two digits per
                // byte: 0x0A becomes "0a", so 16 digest bytes always give 32 hex characters.
                int curByte = b & 0xFF;
                if (curByte < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(curByte));
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * The key must be a Base64 X.509 public key; on any caught checked failure this returns null
     * rather than "".
     */
    public static String encryptRSA(String src, String key) {

        try {
            byte[] keys = EncodingUtils.decodeBase64ToBytes(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keys));
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // 117 is the largest PKCS#1 v1.5 plaintext for a 128-byte modulus (128 minus 11 bytes
            // of padding).
            int segmentSize = 117;
            // UTF-8 is fixed here, unlike the AES and MD5 paths, which use the default charset.
            byte[] data = src.getBytes("UTF-8");
            return EncodingUtils.encodeBase64ToString(doFinalInBlocks(cipher, data, segmentSize));
        } catch (InvalidKeySpecException e) {
            Logger.e("encryptByRSA InvalidKeySpecException e = " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.e("encryptByRSA NoSuchAlgorithmException e = " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Logger.e("encryptByRSA NoSuchPaddingException e = " + e.getMessage());
        } catch (InvalidKeyException e) {
            Logger.e("encryptByRSA InvalidKeyException e = " + e.getMessage());
        } catch (BadPaddingException e) {
            Logger.e("encryptByRSA BadPaddingException e = " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.e("encryptByRSA IllegalBlockSizeException e = " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.e("encryptByRSA UnsupportedEncodingException e = " + e.getMessage());
        } catch (IOException e) {
            Logger.e("encryptByRSA IOException e = " + e.getMessage());
        }
        return null;
    }

    /**
     * The key must be a Base64 PKCS#8 private key, and every failure propagates as an exception.
     * The whole decoded buffer goes through one doFinal call, so it covers a single RSA block.
     */
    public static String decryptRSA(String src, String key) throws Exception {
        // 得到密文
        byte[] readBytes = EncodingUtils.decodeBase64ToBytes(src.getBytes("UTF-8"));
        byte[] pwdecode = EncodingUtils.decodeBase64ToBytes(key);
        KeyFactory keyfactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey priKey = (RSAPrivateKey) keyfactory.generatePrivate(new PKCS8EncodedKeySpec(pwdecode));
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        return new String(cipher.doFinal(readBytes));
    }


    /**
     * Each chunk is encrypted by its own doFinal, and the cipher blocks are joined in order. For a
     * 300-byte src with size 117, the chunks are 0–116, 117–233 and 234–299 (66 bytes), giving
     * three modulus-sized blocks.
     */
    private static byte[] doFinalInBlocks(Cipher cipher, byte[] src, int segmentSize) throws BadPaddingException,
                                                                                      IllegalBlockSizeException, IOException {
        if (src.length <= segmentSize) {
            return cipher.doFinal(src);
        }
        // 如果明文长度大于模长-11则要分组加密
        int offSet = 0;
        int i = 0;
        byte[] cache;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 对数据分段加密
        while ((src.length - offSet) > 0) {
            if (src.length - offSet > segmentSize) {
                cache = cipher.doFinal(src, offSet, segmentSize);
            } else {
                cache = cipher.doFinal(src, offSet, src.length - offSet);
            }
            byteArrayOutputStream.write(cache);
            i += 1;
            // The offset is derived from the chunk count, so it always lands on a multiple of
            // segmentSize.
            offSet = i * segmentSize;
        }
        return byteArrayOutputStream.toByteArray();
    }


}

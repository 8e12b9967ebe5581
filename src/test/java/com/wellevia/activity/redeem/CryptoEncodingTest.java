/*
 * Checks round trips and failure results of CryptoUtils and EncodingUtils. AES takes a
 * 16-character key or, in the one-argument form, the device id kept in SharedPreferences. RSA
 * takes the Base64 of a Java-encoded key pair, with the public key in X.509 form and the private
 * key in PKCS#8. Failures come back as the empty string, or as null for RSA, and the exception is
 * logged when Logger is on; every test first creates the game activity.
 */
package com.wellevia.activity.redeem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.wellevia.activity.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class CryptoEncodingTest {
    /**
     * 16 ASCII characters, which makes a 16-byte AES key.
     */
    private static final String KEY = "0123456789abcdef";

    @Test
    public void aesRoundTripsWithKey() throws Exception {
        Sdk.gameActivity();
        String sealed = CryptoUtils.encryptAES("secret", KEY);
        // Encryption changes the text, and the same key reverses it.
        assertNotEquals("secret", sealed);
        assertEquals("secret", CryptoUtils.decryptAES(sealed, KEY));
    }

    @Test
    public void aesRoundTripsWithDeviceId() throws Exception {
        Context context = Sdk.gameActivity();
        String sealed = CryptoUtils.encryptAES("secret");
        // The one-argument call creates a device id of 32 lowercase hex characters, stored under
        // device_uuid in the wellevia_device preferences.
        String id = context.getSharedPreferences("wellevia_device", 0).getString("device_uuid", "");
        assertTrue(id.matches("[0-9a-f]{32}"));
        // The same key and text always give the same output, so the one-argument call equals the
        // two-argument call made with the stored id.
        assertEquals(CryptoUtils.encryptAES("secret", id), sealed);
        assertEquals("secret", CryptoUtils.decryptAES(sealed));
    }

    @Test
    public void md5GivesStandardDigest() throws Exception {
        Sdk.gameActivity();
        // The standard MD5 digest of "abc", written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.encryptMD5("abc"));
    }

    @Test
    public void rsaRoundTripsAndEncryptsLongTextInBlocks() throws Exception {
        Sdk.gameActivity();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key makes each encrypted block 128 bytes.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        assertEquals("short", CryptoUtils.decryptRSA(CryptoUtils.encryptRSA("short", publicKey), privateKey));

        // 200 x characters plus "end" make 203 bytes, more than the 117 bytes that PKCS#1 v1.5
        // padding lets one 128-byte block carry, so encryptRSA emits two blocks totalling 256
        // bytes.
        String text = new String(new char[200]).replace('\0', 'x') + "end";
        byte[] blocks = Base64.decode(CryptoUtils.encryptRSA(text, publicKey), Base64.NO_WRAP);
        assertEquals(256, blocks.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Each 128-byte block decrypts on its own with the standard cipher, and the two parts
        // joined give the whole text, so the text is split into plaintext chunks and no block
        // depends on another.
        assertEquals(text, new String(cipher.doFinal(blocks, 0, 128)) + new String(cipher.doFinal(blocks, 128, 128)));
    }

    @Test
    public void cryptoErrorPaths() throws Exception {
        Sdk.gameActivity();
        Logger.init(true);
        // "bad key" is 7 bytes, which is not a valid AES key length, so encryptAES logs the
        // InvalidKeyException and returns "".
        assertEquals("", CryptoUtils.encryptAES("secret", "bad key"));
        assertTrue(ShadowLog.getLogsForTag("wp_log_console_wellevia").get(0).msg.contains("InvalidKeyException"));
        // A different 16-byte key makes decryption fail, which also returns "" rather than
        // throwing.
        assertEquals("", CryptoUtils.decryptAES(CryptoUtils.encryptAES("secret", KEY), "fedcba9876543210"));
        // Empty text and a null key also give "", as does the MD5 of "".
        assertEquals("", CryptoUtils.encryptAES("", KEY));
        assertEquals("", CryptoUtils.encryptAES("secret", null));
        assertEquals("", CryptoUtils.encryptMD5(""));
        // A key argument that encryptRSA cannot use gives null rather than the empty string.
        assertNull(CryptoUtils.encryptRSA("short", "bm90IGEga2V5"));
    }

    @Test
    public void base64AndUrlRoundTrip() throws Exception {
        Sdk.gameActivity();
        assertEquals("aGVsbG8=", EncodingUtils.encodeBase64ToString("hello"));
        assertEquals("hello", EncodingUtils.decodeBase64ToString("aGVsbG8="));
        // Bytes that do not form valid text, including 0, -1 and -128, survive the round trip,
        // whether decoded from the String or from its bytes.
        byte[] bytes = {0, -1, 64, 127, -128};
        String text = EncodingUtils.encodeBase64ToString(bytes);
        assertArrayEquals(bytes, EncodingUtils.decodeBase64ToBytes(text));
        assertArrayEquals(bytes, EncodingUtils.decodeBase64ToBytes(text.getBytes()));

        String url = "https://x.example/?q=a b&c=二";
        String encoded = EncodingUtils.urlEncode(url);
        // Form encoding turns the space into "+" and each reserved character into %XX, and 二
        // becomes its three UTF-8 bytes, %E4%BA%8C.
        assertEquals("https%3A%2F%2Fx.example%2F%3Fq%3Da+b%26c%3D%E4%BA%8C", encoded);
        assertEquals(url, EncodingUtils.urlDecode(encoded));
    }

    @Test
    public void encodingEmptyAndBadInputs() throws Exception {
        Sdk.gameActivity();
        // Empty or null input to the String overload gives an empty array, while the byte[]
        // overload gives null for both.
        assertArrayEquals(new byte[0], EncodingUtils.decodeBase64ToBytes(""));
        assertArrayEquals(new byte[0], EncodingUtils.decodeBase64ToBytes((String) null));
        assertNull(EncodingUtils.decodeBase64ToBytes(new byte[0]));
        assertNull(EncodingUtils.decodeBase64ToBytes((byte[]) null));
        assertEquals("", EncodingUtils.decodeBase64ToString(""));
        assertEquals("", EncodingUtils.encodeBase64ToString(new byte[0]));
        assertEquals("", EncodingUtils.encodeBase64ToString(""));
        assertEquals("", EncodingUtils.urlEncode(null));
        assertEquals("", EncodingUtils.urlDecode(""));
        // A malformed escape such as "%zz" decodes to "" instead of throwing.
        assertEquals("", EncodingUtils.urlDecode("%zz"));
    }
}

/*
 * Wraps Android Base64 with NO_WRAP, so output has no line breaks, and wraps UTF-8 form-style URL
 * encoding. Null or empty input maps to an empty result instead of an error, and URL failures are
 * logged and turn into "".
 */
package com.wellevia.activity.redeem;

import android.text.TextUtils;
import android.util.Base64;

import com.wellevia.activity.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * base64编码工具
 */

public class EncodingUtils {

    public static byte[] decodeBase64ToBytes(String src){

        if (null != src && 0 != src.length()) {
            // Base64.decode throws IllegalArgumentException on malformed input, and it is not
            // caught here.
            return Base64.decode(src, Base64.NO_WRAP);
        }else {
            // The String overload returns an empty array on empty input, while the byte[] overload
            // below returns null.
            return new byte[0];
        }
    }
    
    public static byte[] decodeBase64ToBytes(byte[] src){
        if (null != src && 0 != src.length) {
            return Base64.decode(src, Base64.NO_WRAP);
        } else {
            return null;
        }
    }
    
    public static String decodeBase64ToString(String src){
        if (!TextUtils.isEmpty(src)){
            // Decoded bytes are read with the default charset, matching
            // encodeBase64ToString(String).
            return new String(Base64.decode(src, Base64.NO_WRAP), Charset.defaultCharset());
        } else {
            return "";
        }
    }
    
    public static String encodeBase64ToString(byte[] src){
        if (null != src && 0 != src.length) {
            return Base64.encodeToString(src, Base64.NO_WRAP);
        } 
        else {
            return "";
        }
    }
    
    public static String encodeBase64ToString(String src){
        
        if (!TextUtils.isEmpty(src)) {
            return Base64.encodeToString(src.getBytes(), Base64.NO_WRAP);
        } else {
            return "";
        }
    }

    public static String urlDecode(String url) {

        if(null != url && 0 != url.length()) {
            try {
                // '+' decodes to a space, and a malformed % sequence raises
                // IllegalArgumentException, which the generic catch turns into "".
                return URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("decode error: " + url + "\n" + e.getMessage());
            }catch (Exception e){
                Logger.e("decode error: " + url + "\n" + e.getMessage());
            }
        }
        return "";
    }

    public static String urlEncode(String url){

        if(null != url && 0 != url.length()) {
            try {
                // Form encoding: "a b&c" becomes "a+b%26c".
                return URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("encode error: " + url + "\n" + e.getMessage());
            }catch (Exception e){
                Logger.e("encode error: " + url + "\n" + e.getMessage());
            }
        }

        return "";
    }
}

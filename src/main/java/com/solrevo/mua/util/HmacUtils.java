package com.solrevo.mua.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    /**
     * The HMAC of data with the key, by the named algorithm (e.g. "HmacSHA256").
     */
    public static byte[] encryptHMAC(byte[] data, String key, String algorithm) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
        return mac.doFinal(data);
    }
}

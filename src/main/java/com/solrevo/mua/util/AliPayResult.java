package com.solrevo.mua.util;

/**
 * The answer string of an Alipay payment, "resultStatus={9000};memo={...};result={...}".
 */
public class AliPayResult {

    private String resultStatus;

    /**
     * A null answer leaves the status null.
     */
    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    /**
     * The text between the braces of "key={value}".
     */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return part.substring(prefix.length(), end);
    }

    /**
     * "9000" means paid, "8000" means the payment is being confirmed.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}

/*
 * String helpers: a loose phone-number shape check and an MD5 hex digest.
 */
package com.base.common.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isPhoneNumber(String num) {
        // Only the leading 1 and the length of 11 are checked; the other characters are not
        // checked to be digits.
        return num != null && num.startsWith("1") && num.length() == 11;
    }

    /**
     * MD5变换
     *
     * @param src 源字符串
     * @return 变换后字符串
     */
    public static String md5(String src) {
        StringBuffer mdDigest = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on it; a null src throws NullPointerException.
            digest.update(src.getBytes());
            byte[] output = digest.digest();
            for (int i = 0; i < output.length; i++) {
                // Each byte is masked to 0 to 255 and padded to two lowercase hex digits, so 0x0A
                // becomes 0a and the 16-byte digest gives 32 characters.
                if (Integer.toHexString(0xFF & output[i]).length() == 1) {
                    mdDigest.append("0").append(Integer.toHexString(0xFF & output[i]));
                } else {
                    mdDigest.append(Integer.toHexString(0xFF & output[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return mdDigest.toString();
    }
}

/*
 * Produces the MD5 digest of text's UTF-8 bytes as a 32-character lower-case hex string. A null
 * text throws NullPointerException.
 */
package dvr.oneed.com.ait_wifi_lib.i;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes request signatures: the MD5 digest of the UTF-8 text, as 32 lower-case hex digits.
 */
public class StringEncoder {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, so byte -1 prints as "ff" and not a
                // sign-extended value. %02x pads 0x0a to "0a", keeping every byte two digits.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support both MD5 and UTF-8, so this wrapping only satisfies
            // the checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}

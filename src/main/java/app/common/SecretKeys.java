/*
 * Hashes a text's UTF-8 bytes with MD5 and returns the 16 bytes as 32 lower-case hex characters;
 * deriveKey returns that same digest of its seed.
 */
package app.common;

import java.security.MessageDigest;

public class SecretKeys {

    // md5 of the text, 32 lower-case hex chars
    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff turns a negative byte into 0 to 255, so every byte gives
                // exactly two digits; -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, a null text included, gives an empty string instead of an exception.
            return "";
        }
    }

    // a 32-char key made from the seed (BitCodec inserts one key char after each of the first 32 chars)
    public static String deriveKey(String seed) {
        return digest(seed);
    }
}

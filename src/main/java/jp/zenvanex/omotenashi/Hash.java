/*
 * Turns text into a fixed-length MD5 hex string, which is used for file names.
 */
package jp.zenvanex.omotenashi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Hash {
    private Hash() {
    }

    /**
     * @return 文字列の MD5 ハッシュ値 (小文字の16進数)
     */
    public static String string2MD5(String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two unsigned hex digits, so byte -1 gives ff and 10
                // gives 0a; the 16 digest bytes make 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

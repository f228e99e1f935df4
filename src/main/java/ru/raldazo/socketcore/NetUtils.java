/*
 * Static helpers that hash a file's contents to lowercase hex and generate increasing command
 * numbers.
 */
package ru.raldazo.socketcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetUtils {
    public static final long DEFAULT_NUMBER = 1;

    private static final String DEFAULT_ALGORITHM = "MD5";
    /**
     * The counter starts at 1, so the first call to getNextCommandNum returns 2.
     */
    private static Long num = DEFAULT_NUMBER;

    public static String getDefaultHash(final File file){
        return getHash(file, DEFAULT_ALGORITHM);
    }

    public static String getHash(final File file, final String algorithm) {
        try {
            StringBuilder sb = new StringBuilder();
            MessageDigest digester;
            try (FileInputStream in = new FileInputStream(file)) {
                digester = MessageDigest.getInstance(algorithm);

                // Reads the file in 524288-byte chunks, so memory use stays bounded for large
                // files.
                byte[] bytes = new byte[524288];
                int byteCount;
                while ((byteCount = in.read(bytes)) > 0) {
                    digester.update(bytes, 0, byteCount);
                }
            }
            final byte[] digest = digester.digest();

            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so each byte prints as exactly two hex
                // digits; for example, a 16-byte MD5 digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any failure, whether an unknown algorithm, a missing file or a read error, prints the
        // stack trace and returns an empty string, so an empty result means failure.
        return "";
    }

    public static Long getNextCommandNum() {
        num++;
        // The counter wraps before it can overflow: if num is Long.MAX_VALUE minus 1, the
        // increment reaches MAX_VALUE, which is reset, and 1 is returned.
        if (num >= Long.MAX_VALUE){
            num = DEFAULT_NUMBER;
        }

        return num;
    }
}

/*
 * Computes MD5 hex digests of a file or a stream, and checks a file against a given digest. Both
 * calculateMD5 variants read in 8 KB chunks and close the stream in a finally block. They return
 * null if MD5 is unavailable, and the file variant also returns null when the file cannot be
 * opened; read errors are thrown as RuntimeException. checkMD5 builds on the file variant.
 */
package com.sollario.readersdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final String TAG = "MD5";

    /**
     * Returns 32 lowercase hex characters, or null as described above.
     */
    public static String calculateMD5(File updateFile) {

        String errorMessage = "Exception while getting digest";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, errorMessage, e);
            return null;
        }
        InputStream is;

        try {
            errorMessage = "Exception while getting FileInputStream";
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, errorMessage, e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
            // The loop ends when read returns -1 at end of stream, and also on a zero-length read.
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            byte[] md5sum = md.digest();
            // Signum 1 makes the number non-negative, so a digest starting with a high byte does
            // not produce a minus sign.
            BigInteger bigInt = new BigInteger(1, md5sum);
            // toString drops leading zeros: a digest starting with byte 0x0A gives "a" rather than
            // "0a", and 31 characters before padding.
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }
    /**
     * Works like the file variant, but reads the caller's stream to its end and closes it, so the
     * stream cannot be reused afterwards.
     */
    public static String calculateMD5(InputStream inputStream) {

        String errorMessage = "Exception while getting digest";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, errorMessage, e);
            return null;
        }
        InputStream is;

        is = inputStream;

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            byte[] md5sum = md.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * @param updateDigest Provided digest for this file
     * @param updateFile   file to check
     * @return false if checksum do not match, or updateFile is null
     */
    public static boolean checkMD5(String updateDigest, File updateFile) {
        String errorMessage = null;
        // An empty or null digest, or a null file, fails early without hashing.
        if (TextUtils.isEmpty(updateDigest) || updateFile == null) {
            errorMessage = "MD5 string empty or updateFile null";
            Log.e(TAG, errorMessage);
            return false;
        }

        // A read error propagates here as a RuntimeException rather than returning false.
        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            errorMessage = "calculatedDigest null";
            Log.e(TAG, errorMessage);
            return false;
        }

        Log.v(TAG, "Calculated digest: " + calculatedDigest);
        Log.v(TAG, "Provided digest: " + updateDigest);

        // The comparison ignores case, so an uppercase digest matches the lowercase computed one.
        return calculatedDigest.equalsIgnoreCase(updateDigest);
    }
}

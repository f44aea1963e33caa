/*
 * Static byte helpers: they read a file or a hex string into a byte array, tell unencrypted image
 * bytes by their header, and decrypt with AES in CBC mode with PKCS5 padding.
 */
package com.sollario.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	public static byte[] hexStringToByteArray(String s) {
		// Two hex characters give one byte, so "0aff" gives {10, -1}. An odd last character is
		// ignored, and a non-hex pair throws NumberFormatException.
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return data;
	}

	public static byte[] fileToByteArray(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0, len;
			// Reads in a loop because read may return fewer bytes than asked for. It stops at end
			// of file, leaving zeros if the file shrank after length was taken.
			while (off < data.length && (len = in.read(data, off, data.length - off)) > 0)
				off += len;
		} finally {
			in.close();
		}
		return data;
	}

	/** True when the bytes start like a JPEG, PNG, GIF, BMP or WebP file, i.e. need no decryption. */
	public static boolean isValidImage(byte[] d) {
		// The 12-byte minimum covers the WebP check, which reads up to index 11.
		if (d == null || d.length < 12)
			return false;
		return (d[0] == (byte) 0xFF && d[1] == (byte) 0xD8)
				|| (d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
				|| (d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
				|| (d[0] == 'B' && d[1] == 'M')
				|| (d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P');
	}

	public static byte[] decryptAES(SecretKeySpec key, IvParameterSpec iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		// Data whose length is not a multiple of 16 throws IllegalBlockSizeException; a wrong key
		// usually fails the padding check.
		return cipher.doFinal(data);
	}
}

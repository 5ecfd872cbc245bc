/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.common.core.api.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encrypts the passwords kept in profiles and response files, and decrypts them: each byte of the UTF-8 text is
 * mixed with a running key, then written in Base64. decrypt(encrypt(s)) gives s back; null stays null.
 */
public final class EncryptionUtils {
	private static final byte[] KEY = "installer-host-profile-key".getBytes(StandardCharsets.US_ASCII);

	private EncryptionUtils() {
	}

	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(mix(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Throws IllegalArgumentException for text that encrypt did not make. */
	public static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		return new String(mix(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static byte[] mix(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i * 31));
		}
		return out;
	}
}

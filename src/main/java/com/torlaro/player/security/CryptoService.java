/*
 * Static crypto helpers: AES/CBC/PKCS5 encryption returned as Base64 with no line breaks, and a
 * serial built from two chained digests. There is also an HMAC-SHA256 rendered as uppercase hex,
 * which InterceptorHeaders uses for its Secret header. Keys, IV and the second digest's algorithm
 * name come from the class constants.
 */
package com.torlaro.player.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoService {

	private final static String secret = "AAAAAAAAAAAAAAAA";
	private final static String iv = "AAAAAAAAAAAAAAAA";
	private final static String HMAC_KEY = "";
	private static byte[] secretByte;
	private static byte[] ivByte;

	/**
	 * Rejects null or empty text with an IllegalArgumentException before any cipher work. Key and
	 * IV bytes are rebuilt as UTF-8 on every call and stored in the static fields. The plaintext
	 * itself is encoded with the platform default charset.
	 */
	public static String encrypt(String plainText) throws Exception {

		if (plainText == null || 0 >= plainText.length()) {
			throw new IllegalArgumentException("plainText");
		}

		secretByte = secret.getBytes(Charset.forName("UTF-8"));
		ivByte = iv.getBytes(Charset.forName("UTF-8"));

		SecretKeySpec secretKeySpec = new SecretKeySpec(secretByte, "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

		byte[] encrypted = cipher.doFinal(plainText.getBytes());
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * SHA-256 of the UTF-8 input is fed into a second digest named by HMAC_KEY. Each of its first
	 * eight bytes is then XORed with the byte eight places later, for example byte 0 with byte 8,
	 * folding 16 bytes into 8, which are formatted and uppercased. This needs at least 16 digest
	 * bytes, and it returns null if either algorithm is unavailable.
	 */
	public static String computeTorlaroSerial(String data) {

		try {
			MessageDigest digest_1 = MessageDigest.getInstance("SHA-256");
			MessageDigest digest_2 = MessageDigest.getInstance(HMAC_KEY);

			digest_1.update(data.getBytes(StandardCharsets.UTF_8));
			digest_2.update(digest_1.digest());

			byte[] finalDigest = digest_2.digest();

			byte[] finalUUIDBytes = new byte[8];
			StringBuilder serialBuilder = new StringBuilder();

			for (int position = 0; position < 8; position++) {
				finalUUIDBytes[position] = (byte) (finalDigest[position] ^ finalDigest[position + 8]);
				if (position == 3) {
					serialBuilder.append(String.format("", finalUUIDBytes[position]));
				} else {
					serialBuilder.append(String.format("", finalUUIDBytes[position]));
				}
			}

			return serialBuilder.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any exception while setting up the key or hashing returns the literal "no-secret" instead of
	 * being thrown.
	 */
	public static String hmacTorlaro(String code) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec("".getBytes(), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretKey);

			byte[] hmacByte = mac.doFinal(code.getBytes());
			return byteToHexString(hmacByte);
		} catch (Exception e) {
			return "no-secret";
		}
	}

	/**
	 * Reads exactly 32 bytes, the size of an HMAC-SHA256 output, so a shorter array throws an
	 * index error.
	 */
	private static String byteToHexString( byte[] bytes ){
		StringBuilder hexStr = new StringBuilder();
		for (int i = 0; i < 32; i++){
			hexStr.append(String.format("", bytes[i]));
		}
		return hexStr.toString().toUpperCase();
	}

}

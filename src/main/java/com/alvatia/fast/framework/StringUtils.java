package com.alvatia.fast.framework;

import android.os.Environment;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String helpers: password digest, encoding of the common "ak" parameters, input checks.
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * "13800138000" matches; the 10-digit "1380013800" does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * Lowercase 32-character hex MD5 of the UTF-8 bytes; passwords travel in this form.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. The & 0xf masks sign
				// extension, so byte 0xAB gives "ab".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encodes the common parameters JSON for the "ak" field: Base64 of the UTF-8 bytes, no line
	 * breaks.
	 */
	public static String xirEnCode(String s) {
		// Without NO_WRAP, Base64 output would contain line breaks, which would end up inside the
		// parameter.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean checkPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
	}

	public static String getSdRootDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}

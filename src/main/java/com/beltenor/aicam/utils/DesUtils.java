package com.beltenor.aicam.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with three keys, as the app and its server exchange signed requests and encoded replies
 * (keys AndroidUtils.key1..key3).
 * <p>
 * strEnc: the UTF-8 text, padded to whole 8-byte blocks (PKCS#5), is DES/ECB encrypted with the
 * first key, then the second, then the third; the result is written as upper-case hex. A key is
 * taken as its UTF-8 bytes in 8-byte parts (the last part padded with zeros), one pass per part;
 * an empty or null key adds no pass. strDec undoes the passes in reverse order.
 */
public class DesUtils {

	private static final String CIPHER = "DES/ECB/NoPadding";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Encodes data with the three keys; null when data is null. */
	public static String strEnc(String data, String firstKey, String secondKey, String thirdKey) {
		if (data == null) {
			return null;
		}
		try {
			byte[] buf = pad(data.getBytes("UTF-8"));
			for (byte[] key : keyParts(firstKey, secondKey, thirdKey)) {
				buf = des(Cipher.ENCRYPT_MODE, key, buf);
			}
			return toHex(buf);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes what strEnc gave with the same three keys; null when data is not such a text (not
	 * hex, not whole blocks, or a wrong padding after decoding).
	 */
	public static String strDec(String data, String firstKey, String secondKey, String thirdKey) {
		if (data == null) {
			return null;
		}
		byte[] buf = fromHex(data.trim());
		if (buf == null || buf.length == 0 || buf.length % 8 != 0) {
			return null;
		}
		try {
			List<byte[]> keys = keyParts(firstKey, secondKey, thirdKey);
			for (int i = keys.size() - 1; i >= 0; i--) {
				buf = des(Cipher.DECRYPT_MODE, keys.get(i), buf);
			}
			byte[] plain = unpad(buf);
			return plain == null ? null : new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}

	private static List<byte[]> keyParts(String... keys) throws UnsupportedEncodingException {
		List<byte[]> parts = new ArrayList<byte[]>();
		for (String key : keys) {
			if (key == null || key.length() == 0) {
				continue;
			}
			byte[] k = key.getBytes("UTF-8");
			for (int off = 0; off < k.length; off += 8) {
				byte[] part = new byte[8];
				System.arraycopy(k, off, part, 0, Math.min(8, k.length - off));
				parts.add(part);
			}
		}
		return parts;
	}

	private static byte[] pad(byte[] data) {
		int n = 8 - data.length % 8;
		byte[] out = new byte[data.length + n];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) n;
		}
		return out;
	}

	private static byte[] unpad(byte[] data) {
		int n = data[data.length - 1] & 0xff;
		if (n < 1 || n > 8) {
			return null;
		}
		for (int i = data.length - n; i < data.length; i++) {
			if ((data[i] & 0xff) != n) {
				return null;
			}
		}
		byte[] out = new byte[data.length - n];
		System.arraycopy(data, 0, out, 0, out.length);
		return out;
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out.write((hi << 4) | lo);
		}
		return out.toByteArray();
	}
}

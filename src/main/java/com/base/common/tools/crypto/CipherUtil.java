/*
 * Encrypts and decrypts short strings with AES-CBC under one process-wide key. Each encrypt draws
 * a fresh random IV and stores it in front of the ciphertext, and decrypt reads it back from
 * there.
 */
package com.base.common.tools.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存值的加解密(AES/CBC,随机IV放在密文前,Base64编码)
 */
public class CipherUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static volatile CipherUtil instance;
	private final SecretKeySpec key;

	private CipherUtil() {
		try {
			// The key is the 16-byte MD5 digest of this class's fully qualified name, giving
			// AES-128; renaming or moving the class changes the key, and values already saved no
			// longer decrypt.
			byte[] digest = MessageDigest.getInstance("MD5").digest(CipherUtil.class.getName().getBytes("UTF-8"));
			key = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static CipherUtil getInstance() {
		if (instance == null) {
			synchronized (CipherUtil.class) {
				if (instance == null) {
					instance = new CipherUtil();
				}
			}
		}
		return instance;
	}

	public String encrypt(String plain) throws Exception {
		// Null and empty strings pass through unchanged, here and in decrypt.
		if (TextUtils.isEmpty(plain)) {
			return plain;
		}
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		// Example: a 5-byte string pads to 16 bytes; with the 16-byte IV in front that makes 32
		// bytes, or 44 Base64 characters.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String encrypted) throws Exception {
		if (TextUtils.isEmpty(encrypted)) {
			return encrypted;
		}
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are the IV and the rest is the ciphertext, the layout encrypt
		// writes.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}
}

/*
 * Encrypts and decrypts strings with AES, turning the caller's key string into a 16-byte key
 * through MD5. Each call in either direction builds a fresh cipher. Both directions catch every
 * failure and return "", so "" can mean empty input, a wrong key or corrupt data.
 */
package cc.welnoro.moa.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具包：AES（密钥取自给定密钥串的MD5摘要），密文以Base64字符串保存
 */
public class CyptoUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, so a key string of any length gives an AES-128 key.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}

	/**
	 * 加密，data 为空时返回空串
	 */
	public static String encode(String key, String data) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			// PKCS5 padding rounds up to the next 16 bytes and adds a full block when the input is
			// already aligned: 5 bytes become 16 (24 Base64 characters), 16 bytes become 32 (44
			// characters).
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密，data 为空或不是用该密钥加密的内容时返回空串
	 */
	public static String decode(String key, String data) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			// A wrong key normally fails the padding check and lands in the catch below.
			byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(bytes, UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

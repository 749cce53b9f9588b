package com.mirifen.basedevss.base.util;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 解密，密钥与 IV 由调用方给出（如微信小程序 encryptedData 用 session_key 与 iv 解密）。
 * 填充为 PKCS#7；16 字节分组下与 PKCS5Padding 相同，故用 JDK 自带的 AES/CBC/PKCS5Padding。
 */
public class AESUtil2 {

	/**
	 * 用自带 IV 做 AES/CBC/PKCS7 解密
	 */
	public static byte[] decryptOfDiyIV(byte[] content, byte[] keyBytes, byte[] ivBytes)
			throws InvalidAlgorithmParameterException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			Key key = new SecretKeySpec(keyBytes, "AES");
			AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
			params.init(new IvParameterSpec(ivBytes));
			cipher.init(Cipher.DECRYPT_MODE, key, params);
			return cipher.doFinal(content);
		} catch (InvalidAlgorithmParameterException e) {
			// InvalidAlgorithmParameterException from init keeps its declared checked type. Every
			// other failure, such as a bad key length or bad padding in doFinal, becomes
			// IllegalStateException.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("AES decrypt failed", e);
		}
	}
}

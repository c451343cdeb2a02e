package com.prinonex.common;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the data exchanged under a session key. The cipher follows the key's
 * own algorithm (the server makes session keys with the configured report data encryption
 * algorithm, DES unless configured otherwise), in that algorithm's default mode and padding.
 */
public final class EncryptionManager {

	private static final EncryptionManager INSTANCE = new EncryptionManager();

	private EncryptionManager() {
	}

	public static EncryptionManager getInstance() {
		return INSTANCE;
	}

	public byte[] encryptData(byte[] data, SecretKey key) throws IOException {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public byte[] decryptData(byte[] data, SecretKey key) throws IOException {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * Rebuilds a session key received as its raw encoded bytes, for the configured encryption
	 * algorithm.
	 */
	public SecretKey decryptKey(byte[] rawKey) {
		String algorithm = "DES";
		if (SMDDefaults.getInstance() != null && !Utils.checkNullEmpty(SMDDefaults.getInstance().getEncryptionAlgo())) {
			algorithm = SMDDefaults.getInstance().getEncryptionAlgo();
		}
		return new SecretKeySpec(rawKey, algorithm);
	}

	/**
	 * A cipher failure is reported as an IOException, like any other failure of the stream the data
	 * travels in.
	 */
	private byte[] crypt(int mode, byte[] data, SecretKey key) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(key.getAlgorithm());
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}

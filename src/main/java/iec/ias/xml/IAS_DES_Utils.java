package iec.ias.xml;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The foo/fookey pair sent with the coin requests: foo is a random string plus the current time,
 * fookey is foo encrypted with DES under the given key, in hex.
 */
public class IAS_DES_Utils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/**
	 * @param key the DES key (its first 8 bytes are used, padded with 0 when shorter)
	 * @param n how many random letters and digits foo starts with
	 * @return {foo, fookey}, null when DES is not available
	 */
	public static String[] generateIASEncryptStr(String key, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		sb.append(System.currentTimeMillis());
		String foo = sb.toString();
		try {
			return new String[] { foo, toHex(encrypt(key, foo.getBytes("UTF-8"))) };
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] encrypt(String key, byte[] data) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] k = key.getBytes("UTF-8");
		System.arraycopy(k, 0, keyBytes, 0, Math.min(8, k.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
		return cipher.doFinal(data);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

package iec.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** @return the MD5 of the UTF-8 bytes of s, as lowercase hex */
	public static String md5sumString(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the MD5 of the file's bytes as lowercase hex, "" if the file cannot be read */
	public static String md5sumFile(String path) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}

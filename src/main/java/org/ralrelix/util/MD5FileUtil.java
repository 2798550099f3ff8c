/*
 * Feeds the file into an MD5 digest in 8192-byte chunks, so file size does not bound memory, then
 * renders the 16 digest bytes as text.
 */
package org.ralrelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5FileUtil {

	/**
	 * 文件的MD5码（小写十六进制）
	 */
	public static String getFileMD5String(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			md.update(buffer, 0, len);
		}
		is.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// b & 0xff maps the signed byte to 0–255 and %02x pads it to two digits. For example,
			// -1 gives ff and 10 gives 0a, so the result is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

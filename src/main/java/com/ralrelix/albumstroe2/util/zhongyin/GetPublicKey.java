/*
 * Builds one string from the public keys of the app's own signing certificates. Each signature is
 * decoded as an X.509 certificate and its key's toString text is appended in order. Any failure is
 * printed and ends the loop, and the keys appended so far are kept.
 */
package com.ralrelix.albumstroe2.util.zhongyin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GetPublicKey {

	/**
	 * 读取应用签名证书的公钥文字；读不到时返回已读到的部分（可能为空串）
	 */
	public static String getSignInfo(Context context) {
		StringBuilder info = new StringBuilder();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// 没有签名信息（如测试环境）时 signatures 为 null
			Signature[] signs = pi.signatures == null ? new Signature[0] : pi.signatures;
			for (Signature sign : signs) {
				X509Certificate cert = (X509Certificate) factory
						.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
				// Keys are joined with no separator, so several certificates give one continuous
				// string.
				info.append(cert.getPublicKey().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString();
	}
}

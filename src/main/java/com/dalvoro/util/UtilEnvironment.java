/*
 * Reads the app's own package information through the held context and derives version fields and
 * certificate digests from it. Every public answer except the storage directory goes through
 * getPackageInfo, which gives null for no context or an unknown package name. Callers therefore
 * get null or 0 rather than an exception. Digest bytes are turned into text by UtilMD5.hex.
 */
package com.dalvoro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

/**
 * The app's version and signing certificate. Made with no context, it answers null.
 */
public class UtilEnvironment {

	private final Context context;

	public UtilEnvironment() {
		this(null);
	}

	public UtilEnvironment(Context context) {
		this.context = context;
	}

	public String getCurrentVersionName() {
		PackageInfo info = getPackageInfo(0);
		return info == null ? null : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public int getCurrentVersionCode() {
		PackageInfo info = getPackageInfo(0);
		// versionCode is the older int field; 0 here means the package information could not be
		// read.
		return info == null ? 0 : info.versionCode;
	}

	public String getAPKSignatureSHA1() {
		return getSignatureDigest("SHA-1");
	}

	public String getAPKSignatureMD5() {
		return getSignatureDigest("MD5");
	}

	/**
	 * Static and needs no context; it returns the platform's primary external storage root.
	 */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * The digest of the first signing certificate as lower-case hex, or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	private String getSignatureDigest(String algorithm) {
		// The signatures field is only filled in when GET_SIGNATURES is requested.
		PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
		Signature[] signatures = info == null ? null : info.signatures;
		if (signatures == null || signatures.length == 0) {
			return null;
		}
		try {
			// Only the first certificate is hashed; an unknown algorithm name makes getInstance
			// throw, and the catch turns that into null.
			return UtilMD5.hex(MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray()));
		} catch (Exception e) {
			return null;
		}
	}

	private PackageInfo getPackageInfo(int flags) {
		if (context == null) {
			return null;
		}
		try {
			// The flags choose which optional fields of PackageInfo are filled; 0 still gives
			// version name and code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

/*
 * Content provider that opens a file from CommonUtils.savePath, named by the last segment of the
 * request URI, in read-only mode. It reports every URI as an APK so the package installer can open
 * it, and UpdateManager builds the matching content URI. The table operations are stubs that
 * return null or 0.
 */
package com.mitevia.jzsq.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.mitevia.jzsq.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载的安装包（缓存目录中）只读地交给系统安装程序
 */
public class ApkProvider extends ContentProvider {
	/**
	 * installApk builds its URI from this constant, so the two always agree.
	 */
	public static final String AUTHORITY = "com.sqt.JBactivity.apk";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(CommonUtils.savePath, uri.getLastPathSegment()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return APK_TYPE;
	}

	// 只提供文件读取，不支持表操作
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

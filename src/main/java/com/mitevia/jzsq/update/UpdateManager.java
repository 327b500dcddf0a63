/*
 * Drives an in-app update. checkUpdateInfo shows a prompt, and its positive button opens a
 * progress dialog and starts a background thread that streams apkUrl into savePath/update.apk. On
 * completion, an install prompt launches the system installer through ApkProvider. Work done on
 * the download thread reaches the views by posting to the main-looper Handler. interceptFlag is
 * the state shared between the cancel button on the UI thread and that download thread. In
 * mandatory mode no dialog offers a way out, and a failed download shows the update prompt again.
 */
package com.mitevia.jzsq.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示更新，下载安装包（带进度），下载完成后提示安装。mode 1 为强制更新
 */
public class UpdateManager {
	private final Context mContext;
	private final String apkUrl;
	private final boolean mandatory;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView tvProgress;
	/**
	 * Written by the cancel button on the UI thread and read by the download loop, so volatile
	 * makes the change visible to the download thread.
	 */
	private volatile boolean interceptFlag = false;

	public UpdateManager(Context context, String path, int mode) {
		this.mContext = context;
		this.apkUrl = path;
		// Only mode 1 is mandatory; any other value lets the user skip the update.
		this.mandatory = mode == 1;
	}

	/** 显示更新提示 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage(mandatory ? "发现新版本，需要更新后才能继续使用" : "发现新版本，是否现在更新？")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		if (!mandatory) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.cu_update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.cu_progress);
		tvProgress = (TextView) v.findViewById(R.id.cu_progress_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(v)
				.setCancelable(false);
		if (!mandatory) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					interceptFlag = true;
				}
			});
		}
		downloadDialog = builder.show();
		// Reset after the dialog is shown and before the thread starts, so a cancel from an
		// earlier attempt does not stop this one at once.
		interceptFlag = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		File apkFile = new File(CommonUtils.savePath, "update.apk");
		try {
			apkFile.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// This is -1 when the server sends no length; progress then stays at 0 for the whole
			// download.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int count = 0;
			int numread;
			// The flag is checked before each read, so a cancel stops the download within one 8 KB
			// chunk. The partial file is left on disk.
			while (!interceptFlag && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// Example: 4096000 of 8192000 bytes gives 50. The long multiply keeps count*100
				// from overflowing an int once count passes about 21 MB.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(progress);
						tvProgress.setText(progress + "%");
					}
				});
			}
			fos.close();
			is.close();
			conn.disconnect();
			// After a cancel, the cancel button has already closed the dialog, and nothing more is
			// shown.
			if (!interceptFlag) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						showInstallDialog(apkFile);
					}
				});
			}
		} catch (Exception e) {
			LogUtil.w("download " + apkUrl, e);
			// Failures from connecting, opening the file or reading all land here. In mandatory
			// mode the update prompt is shown again, so the user cannot continue without updating.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downloadDialog.dismiss();
					ToastUtil.toastShort(mContext, "下载失败，请稍后再试");
					if (mandatory) {
						checkUpdateInfo();
					}
				}
			});
		}
	}

	private void showInstallDialog(final File apkFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("下载完成")
				.setMessage("新版本已下载，是否现在安装？").setCancelable(false)
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installApk(apkFile);
					}
				});
		if (!mandatory) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The content URI resolves through ApkProvider to the same file in savePath. The
		// read-permission flag lets the installer open it.
		intent.setDataAndType(Uri.parse("content://" + ApkProvider.AUTHORITY + "/" + apkFile.getName()),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}

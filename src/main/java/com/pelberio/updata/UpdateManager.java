package com.pelberio.updata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelberio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装新版本：询问后在线程中下载安装包，显示进度，完成后打开安装界面。
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	// 安装包地址，与版本检查(downcheck.asp)在同一服务器
	private static final String apkUrl = "http://update.example/cn/down.asp?id=53";
	private static final String saveFileName = "update.apk";
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private File apkFile;
	private int progress;
	// 取消下载
	private volatile boolean interceptFlag = false;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, R.string.fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	// 提示有新版本
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.update)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	private void showDownloadDialog() {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			Toast.makeText(mContext, R.string.nosdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		apkFile = new File(dir, saveFileName);
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.update)
			.setView(v)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					interceptFlag = true;
				}
			})
			.setCancelable(false)
			.show();
		interceptFlag = false;
		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						progress = (int) (count * 100L / length);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				if (interceptFlag) {
					apkFile.delete(); // 取消时删除未完成的文件
				} else {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				Log.e(TAG, "download " + apkUrl, e);
				apkFile.delete();
				if (!interceptFlag)
					mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	};

	// 打开安装界面
	private void installApk() {
		if (!apkFile.exists())
			return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}

package com.lanmevik.aa.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.lanmevik.aa.framework.base.ConfirmDialog;

/**
 * Offers a new version once a day. "Update" downloads the APK with the system DownloadManager,
 * whose notification shows the progress and opens the installer when done; "later" hands over to
 * the caller's handler (message 2, the bind-phone prompt).
 */
public class UpdateDialog {

    private static final int MSG_NEXT_PROMPT = 2;

    private Context context;

    private String apkUrl;

    private String updateMessage;

    private Handler handler;

    private int dayOfMonth;

    public UpdateDialog(Context context, String apkUrl, String updateMessage, Handler handler, int dayOfMonth) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.updateMessage = updateMessage;
        this.handler = handler;
        this.dayOfMonth = dayOfMonth;
    }

    public void showUpdateDialog() {
        // The day is recorded so the check does not ask again until tomorrow.
        PreferenceUtils.putInt("update_diolag_tip", dayOfMonth, context);
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle("发现新版本");
        dialog.setMessage(updateMessage)
                .setPositiveButton("立即更新", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        download();
                    }
                })
                .setNegativeButton("以后再说", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(MSG_NEXT_PROMPT);
                    }
                })
                .show();
    }

    private void download() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}

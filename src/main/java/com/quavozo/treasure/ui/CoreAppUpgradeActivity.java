/*
 * Shows the pending upgrade and downloads its package. onCreateSupport takes the AppUpgradeInfo
 * out of TmpMemoryData, and download hands a DownloadTask to the network thread. The task posts
 * onDownloadEnd back to the UI thread, which either opens the installer on the saved file or shows
 * an error dialog. The task holds the activity weakly and calls back only while the activity is
 * still available.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.CoreUnkownAppErrorDialog;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.AppUpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.WeakAvailable;
import support.vx.util.IoUtil;
import support.vx.util.http.HttpGetUtil;
import support.vx.util.http.HttpResponseListener;

/**
 * 版本升级：显示新版本的名字和描述，下载安装包到公共临时目录后打开安装。
 * 升级信息由 MainData 通过 TmpMemoryData 的 "extra_upgrade_info" 传入。
 */
public class CoreAppUpgradeActivity extends BaseActivity {

    private AppUpgradeInfo mInfo;
    private TextView mTextStatus;
    private View mBtnDownload;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.core_app_upgrade_activity);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("版本升级");

        // removeIntentObject takes the object out. When it is missing, the page closes before any
        // view is bound, so download can never run with a null mInfo.
        mInfo = ((MainData) MainData.getInstance()).getTmpMemoryData().removeIntentObject(getIntent(), "extra_upgrade_info");
        if (mInfo == null) {
            finish();
            return;
        }
        ((TextView) findViewByID(R.id.upgradeVersionName)).setText("最新版本：" + mInfo.versionName);
        ((TextView) findViewByID(R.id.upgradeDescription)).setText(mInfo.description);
        mTextStatus = findViewByID(R.id.upgradeStatus);
        mBtnDownload = findViewByID(R.id.upgradeBtnDownload);
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void download() {
        // The button stays disabled until onDownloadEnd, so a second download cannot be started
        // while one is running.
        mBtnDownload.setEnabled(false);
        mTextStatus.setText("正在下载...");
        MainData.getInstance().postNetworkRunnable(new DownloadTask(this, mInfo.downUrl));
    }

    private void onDownloadEnd(File file, Exception e) {
        mBtnDownload.setEnabled(true);
        // A null file with no exception also counts as failure; that is what arrives when neither
        // listener callback ran.
        if (e != null || file == null) {
            mTextStatus.setText("下载失败");
            new CoreUnkownAppErrorDialog(this, CoreUnkownAppErrorDialog.ERROR_CODE_UPGRADE_ERROR).show();
            return;
        }
        mTextStatus.setText("下载完成");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 在网络线程下载安装包，结束后回到UI线程；界面已关闭时不再回调
     */
    private static class DownloadTask implements Runnable, HttpResponseListener {

        private final WeakReference<CoreAppUpgradeActivity> mActivity;
        private final String mUrl;
        private File mFile;
        private Exception mException;

        public DownloadTask(CoreAppUpgradeActivity activity, String url) {
            mActivity = new WeakReference<CoreAppUpgradeActivity>(activity);
            mUrl = url;
        }

        @Override
        public void run() {
            CoreAppUpgradeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // The UI runnable below reads mFile and mException, so it relies on this call having
            // delivered onResponse or onException before it returns.
            HttpGetUtil.get(mUrl, null, null, this, new WeakAvailable(activity));
            MainData.getInstance().postUiRunnable(new Runnable() {
                @Override
                public void run() {
                    CoreAppUpgradeActivity activity = mActivity.get();
                    // Both the weak reference and isAvailable must pass. Otherwise the result is
                    // dropped, and any downloaded file stays in the temporary directory.
                    if (activity != null && activity.isAvailable()) {
                        activity.onDownloadEnd(mFile, mException);
                    }
                }
            });
        }

        @Override
        public void onResponse(Map<String, List<String>> headers, int statusCode, InputStream is, long contentLength, Available available) throws Exception {
            // Throwing here leaves mFile null, so a non-200 answer such as 404 ends as a failed
            // download.
            if (statusCode != 200) {
                throw new IOException("HTTP " + statusCode);
            }
            File file = MainData.getInstance().getPublicTmpDirData().createPublicTmpFile("SD卡未识别，不能正确升级。", ".apk");
            FileOutputStream os = new FileOutputStream(file);
            try {
                // If copying throws, the finally block still closes the stream, but mFile stays
                // null, so the partly written file is never handed to the installer.
                IoUtil.copy(is, os, available, null);
            } finally {
                IoUtil.close(os);
            }
            mFile = file;
        }

        @Override
        public void onException(Exception e, Available available) {
            e.printStackTrace();
            // Only the exception is kept. onDownloadEnd treats a non-null one as failure even if a
            // file was set.
            mException = e;
        }
    }
}

/*
 * Upgrade prompt that downloads a new APK over FTP and hands it to the system installer. onCreate
 * reads the ApkInfo passed under apk_info, shows its version name and notes, and hides the cancel
 * button for a forced update. DownloadState drives both the start button's click handling and its
 * label in updateBtn. The FTP progress listener runs on the download thread and forwards progress
 * and completion through mHandler to the main thread. Before installing, hasSameSignatures
 * compares the downloaded archive's signatures with those of the installed app, and the install is
 * skipped when they differ.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.net.entity.ApkInfo;
import com.beldetro.kuaid.net.ftp.FTP;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.view.AnimDownloadProgressButton;

import java.io.File;
import java.util.Arrays;

public class UpgradeActivity extends BaseActivity {
    /**
     * Written from both the download thread and the main thread. Only states 0, 4, 5 and 1 react
     * to a tap on the start button, so taps during a download (state 2) do nothing.
     */
    private int DownloadState = 0;//0、4、5：可下载；1：下载完成，可安装；2：下载中；3：显示继续下载
    private boolean isOk = false;
    private TextView title, content, cancel;
    private AnimDownloadProgressButton start;

    private ApkInfo upgradeInfo;
    private FTP ftp;


    private String apkPath;

    /**
     * Called on the download thread, so progress goes to the main thread as message 1000 with the
     * percent boxed as an Integer. At 100 or more the state becomes 1. updateBtn then only posts
     * 1200, and 1001 follows to start the install.
     */
    FTP.DownLoadProgressListener downLoadProgressListener = new FTP.DownLoadProgressListener() {
        @Override
        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
            mHandler.sendMessage(mHandler.obtainMessage(1000, (int) downProcess));
            if (downProcess >= 100) {
                DownloadState = 1;
                updateBtn();
                mHandler.sendMessage(mHandler.obtainMessage(1001));
            }
        }
    };


    private int progress = 0;
    /**
     * Created during construction on the main thread with no looper argument, so its messages are
     * handled there. The codes are 1000 for progress, 1001 for install, 1002 to close the FTP
     * connection, and 1200 to show the install label.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                progress = (int) msg.obj;
                start.setState(AnimDownloadProgressButton.DOWNLOADING);
                start.setProgressText("下载中", progress);

            } else if (msg.what == 1001) {
                updateApk();

            } else if (msg.what == 1002) {
                // The FTP connection is closed on a separate thread rather than on the main
                // thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ftp != null) {
                            ftp.closeConnect();
                        }
                    }
                });
                thread.start();

            } else if (msg.what == 1200) {
                start.setState(AnimDownloadProgressButton.NORMAL);
                start.setCurrentText("安装");
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not close the prompt, and onKeyDown consumes back. The only way
        // out is the cancel button, which is hidden for a forced update.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_upgrade);
        title = getView(R.id.version_title);
        content = getView(R.id.upgrade_feature);
        cancel = getView(R.id.cancel);
        start = getView(R.id.start);
        // Requires the extras to carry an ApkInfo under apk_info, as SettingActivity puts it; with
        // no extras this line throws.
        upgradeInfo = (ApkInfo) getIntent().getExtras().getSerializable("apk_info");
        if (upgradeInfo.getIsForceUpdate() == 1) {
            cancel.setVisibility(View.GONE);
        } else {
            // While cancel is visible, the start button gets a 55 pixel top margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) start
                    .getLayoutParams();
            params.setMargins(0, 55, 0, 0);
            start.setLayoutParams(params);
            cancel.setVisibility(View.VISIBLE);
        }
        title.setText(upgradeInfo.getVersionName());
        // Each $ in the description becomes a line break, so Fix A$Fix B shows as two lines.
        content.setText(upgradeInfo.getDescription().replace("$", "\n"));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (DownloadState) {
                    case 0:
                    case 4:
                    case 5:
                        DownloadState = 2;
                        downloadApk();
                        break;
                    case 1:
                        updateApk();
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(1002);
                setResult(100);
                finish();
            }
        });
    }

    private void downloadApk() {
        // For example, version name 2.1.0 is saved as KYSingle-2.1.0.apk under the app directory.
        // apkPath is set here, before the thread starts, because updateApk and installApk read it
        // later.
        final String fileName = "KYSingle-" + upgradeInfo.getVersionName() + ".apk";
        isOk = true;

        apkPath = Constant.PaymentKey.APPDIR + File.separator + fileName;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ftp = new FTP();
                    String appServerPath = upgradeInfo.getAppVersionUrl();
                    // downloadSingleFile reports progress through downLoadProgressListener on this
                    // worker thread.
                    ftp.downloadSingleFile(appServerPath, Constant.PaymentKey.APPDIR, fileName, downLoadProgressListener);

                } catch (Exception e) {
                    AppLog.e("FTP Exception: " + e.toString());
                    e.printStackTrace();
                    DownloadState = 4;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            start.setState(AnimDownloadProgressButton.NORMAL);
                            updateBtn();
                        }
                    });
                }
                super.run();
            }
        };
        thread.start();
    }

    private void updateApk() {
        // The signature check runs before either install path; a mismatch only logs and leaves the
        // prompt open.
        if (!hasSameSignatures(new File(apkPath))) {
            AppLog.e("APK signature does not match the installed app: " + apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI passed to another app is rejected, so the APK is sent as a
        // FileProvider content URI with read permission granted. getUriForFile needs this
        // authority to match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.beldetro.kuaid.fileProvider", new File(apkPath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            installApk();
        }
    }

    private void installApk() {
        // The older path checks again that the file exists and has matching signatures before
        // building a file URI.
        File file = new File(apkPath);
        if (file.exists() && hasSameSignatures(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Returns false when the file is missing, cannot be parsed, carries no signatures, or this
     * app's own package is not found. Arrays.equals compares element by element in order, so the
     * archive must hold the same signatures in the same order as the installed app.
     */
    private boolean hasSameSignatures(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {

        // Refreshes the label whenever the screen comes back; for example, when the installer
        // closes with state 1, this posts 1200 to show the install label again.
        updateBtn();
        super.onResume();
    }

    public void updateBtn() {
        switch (DownloadState) {
            case 0://去下载
                start.setCurrentText("立即体验");
                break;
            case 4://去下载
                start.setCurrentText("立即体验");
                break;
            case 5://去下载
                start.setCurrentText("立即体验");
                break;
            case 1://再次安装
                // Posts a message instead of changing the button directly, because this case is
                // also reached from the download thread.
                mHandler.sendEmptyMessage(1200);
                break;
            case 2://下载中
                start.setState(AnimDownloadProgressButton.DOWNLOADING);
                start.setCurrentText("暂停");
                break;
            case 3://取消下载
                start.setCurrentText("继续下载");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in every state, so the key never closes the prompt.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to; a wrong type fails with
     * ClassCastException at that assignment.
     */
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }


}

package com.beldetro.kuaid.net.update;

/**
 * 升级下载的回调类型, 设置界面只持有这个类型的字段; 下载进度实际由 FTP.DownLoadProgressListener 报告。
 */
public interface DownloadCallback {
}

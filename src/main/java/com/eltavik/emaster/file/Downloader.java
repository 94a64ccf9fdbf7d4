package com.eltavik.emaster.file;

/**
 * 网盘下载任务的类型名, 只作为 UiFilemain.downloaders 的值类型; 下载本身由 util.UploadFile 完成.
 */
public class Downloader {
}

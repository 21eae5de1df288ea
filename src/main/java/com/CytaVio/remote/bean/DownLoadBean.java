/*
 * Immutable progress snapshot passed to the UI, with two preformatted size labels for text and two
 * byte counts for driving a progress bar.
 */
package com.CytaVio.remote.bean;

/**
 * 下载进度, 由 DownLoadDialog 在写文件时生成并交给界面刷新。
 * fileSize / downLoadSize 是格式化后的文字(如 "12.3 MB"), 另两个是字节数。
 */
public class DownLoadBean {

	String fileSize;
	String downLoadSize;
	long fileSizeBytes;
	long downloadedBytes;

	public DownLoadBean(String fileSize, String downLoadSize, long fileSizeBytes, long downloadedBytes) {
		this.fileSize = fileSize;
		this.downLoadSize = downLoadSize;
		this.fileSizeBytes = fileSizeBytes;
		this.downloadedBytes = downloadedBytes;
	}

	/**
	 * 下载完成时只带文字。
	 */
	public DownLoadBean(String fileSize, String downLoadSize) {
		// Both byte counts become 0, so a completion bean returns 0 from getFileSizeInt and
		// getProgressInt.
		this(fileSize, downLoadSize, 0, 0);
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getDownLoadSize() {
		return downLoadSize;
	}

	/**
	 * 文件总字节数, 作为进度条的最大值。
	 */
	public int getFileSizeInt() {
		// Narrowed from long; sizes up to Integer.MAX_VALUE bytes pass through unchanged.
		return (int) fileSizeBytes;
	}

	/**
	 * 已下载的字节数。
	 */
	public int getProgressInt() {
		// Paired with getFileSizeInt, e.g. 5 MiB of 20 MiB gives progress 5242880 against a
		// maximum of 20971520.
		return (int) downloadedBytes;
	}

	@Override
	public String toString() {
		return "DownLoadBean{fileSize=" + fileSize + ", downLoadSize=" + downLoadSize
				+ ", fileSizeBytes=" + fileSizeBytes + ", downloadedBytes=" + downloadedBytes + "}";
	}

}

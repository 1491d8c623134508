/*
 * Holds one row of the download table: its subject and its integer state.
 */
package com.talvetro.push.download;

public class DownloadTask {
	public String subject;
	// 4 means the download has finished.
	public int state;
}

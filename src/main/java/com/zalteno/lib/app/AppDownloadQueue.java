/*
 * Runs file downloads on a shared pool of two threads, skipping a URL that is already queued or
 * running. Each task calls AppDownload.downloadFile and posts a success or failure notification
 * carrying url, save_path and hash, plus response_code on failure.
 */
package com.zalteno.lib.app;

import com.zalteno.lib.model.ValueObject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppDownloadQueue {
	final public static String SUCCEED_NOTIFICATION = AppDownloadQueue.class.getName() + "_SUCCEED_NOTIFICATION";
	final public static String FAILED_NOTIFICATION = AppDownloadQueue.class.getName() + "_FAILED_NOTIFICATION";
	
	/**
	 * URLs in flight, compared exactly as given; guarded by the singleton's monitor.
	 */
	static Set<String> _downloading_task = new HashSet<String>();
	static AppDownloadQueue _instance = null;
	ExecutorService _executor;

	private AppDownloadQueue() {
		_executor = Executors.newFixedThreadPool(2);
	}

	/**
	 * Synchronized, so concurrent first calls share a single instance, pool and lock.
	 */
	public static synchronized AppDownloadQueue getInstance() {
		if (_instance == null) {
			_instance = new AppDownloadQueue();
		}
		return _instance;
	}

	public void download(String aUrl, String aSavePath, String aHash) {
		// Uses the same monitor as the removal in the task, so checking and adding a URL happen as
		// one step.
		synchronized (_instance) {
			if (_downloading_task.contains(aUrl))
				return;
			_downloading_task.add(aUrl);
		}
		_executor.execute(new DownloadTask(aUrl, aSavePath, aHash));
	}

	class DownloadTask implements Runnable {
		String _url;
		String _save_path;
		String _hash;

		public DownloadTask(String aUrl, String aSavePath, String aHash) {
			_url = aUrl;
			_save_path = aSavePath;
			_hash = aHash;
		}

		@Override
		public void run() {
			AppDownloadInfo download_info = new AppDownloadInfo();
			ValueObject obj = new ValueObject();
			obj.put("url", _url);
			obj.put("save_path", _save_path);
			obj.put("hash", _hash);
			if (AppDownload.downloadFile(_url, _save_path, _hash, download_info)) {
				AppNotificationCenter.getInstance().postNotification(SUCCEED_NOTIFICATION, obj);
			} else {
				// Stays 0 when no response was received, since the field starts at 0.
				Integer response_code = download_info.responseCode;
				obj.put("response_code", response_code);
				AppNotificationCenter.getInstance().postNotification(FAILED_NOTIFICATION, obj);
			}
			// Releases the URL so a later download call for it is accepted again.
			synchronized (_instance) {
				_downloading_task.remove(_url);
			}
		}
	}
}

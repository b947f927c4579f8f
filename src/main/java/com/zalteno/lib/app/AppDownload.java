/*
 * Fetches a URL either into a file or into a byte array; the file path goes through a sibling .tmp
 * file that replaces the target only after a complete write and an optional MD5 check.
 * downloadFile keeps a per-URL attempt count in a shared map guarded by its own lock, refuses a
 * URL after three unsuccessful attempts, and clears the count on success or through resetRetry. It
 * records each stage, its timing, response data and error text in an optional AppDownloadInfo,
 * overwriting the state as it goes. HTTPS connections whose URL starts with the app's service
 * header are passed to StreamsHttp.trustConnection before use.
 */
package com.zalteno.lib.app;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.service.StreamsHttp;
import com.zalteno.lib.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AppDownload {
	final static int BUFFER_SIZE = 1024;

	/**
	 * Attempt counts keyed by the lowercased URL, so URLs differing only in case share one budget;
	 * the map is also the lock for every access.
	 */
	static Map<String, Integer> _retryTime = new HashMap<String, Integer>();

	/**
	 * Clears all counts, so URLs that reached the limit can be tried again.
	 */
	public static void resetRetry() {
		synchronized (_retryTime) {
			_retryTime.clear();
		}
	}

	/**
	 * Used in finally blocks so that a failing close cannot replace the earlier result or
	 * exception.
	 */
	private static void closeQuietly(Closeable aCloseable) {
		if (aCloseable == null) {
			return;
		}
		try {
			aCloseable.close();
		} catch (Exception e) {
			// ignored
		}
	}

	public static boolean downloadFile(String aUrl, String aSaveFilePath) {
		return downloadFile(aUrl, aSaveFilePath, null);
	}

	public static boolean downloadFile(String aUrl, String aSaveFilePath, String aFileHash) {
		return downloadFile(aUrl, aSaveFilePath, aFileHash, null);
	}

	public static boolean downloadFile(String aUrl, String aSaveFilePath, String aFileHash, AppDownloadInfo aInfoObject) {
		String url_key = aUrl.toLowerCase();

		// The count is raised before the attempt, so any outcome short of success uses it up:
		// calls one to three store 1, 2 and 3, and the fourth returns false with RETRY_OVER
		// without touching the network.
		synchronized (_retryTime) {
			int retry_time = 0;
			if (_retryTime.containsKey(url_key)) {
				retry_time = _retryTime.get(url_key);
			}
			if (retry_time >= 3) {
				if (aInfoObject != null) {
					aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_RETRY_OVER;
				}
				return false;
			}
			_retryTime.put(url_key, ++retry_time);
		}
		if (AppConfig.DEBUG)
			Log.i("AppDownload", "download file:" + aUrl);

		if (aInfoObject != null) {
			aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_START;
			aInfoObject.downloadStartTime = new Date();
		}
		boolean result = false;
		try {
			File file = new File(aSaveFilePath);
			// Bytes go to the .tmp file first so a failed or partial transfer never overwrites an
			// existing target.
			File temp_file = new File(aSaveFilePath + ".tmp");

			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			// A leftover .tmp from an earlier run is removed so new bytes are not mixed with old
			// ones.
			if (temp_file.exists()) {
				temp_file.delete();
			}
			temp_file.createNewFile();
			URL url = new URL(aUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Only connecting gets a 60 second limit; reads use the connection's default.
			connection.setConnectTimeout(60000);
			// The header check runs only for HTTPS connections, and its first call reads the
			// license to build the prefix.
			if (connection instanceof HttpsURLConnection && aUrl.startsWith(AppConfig.getStreamsServiceHeader())) {
				// for streams urls using streams trust certs
				Context context = StreamsApplication.getServiceContext();
				StreamsHttp.trustConnection(context, (HttpsURLConnection) connection);
			}

			int response_code = connection.getResponseCode();
			if (aInfoObject != null) {
				aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_RESPONSE;
				aInfoObject.downloadResponseTime = new Date();
				aInfoObject.responseCode = response_code;
				aInfoObject.responseMessage = connection.getResponseMessage();
			}
			if (response_code == HttpURLConnection.HTTP_OK) {
				String fileName = "";
				String disposition = connection.getHeaderField("Content-Disposition");
				String contentType = connection.getContentType();
				int contentLength = connection.getContentLength();

				if (disposition != null) {
					// extracts file name from header field
					int index = disposition.indexOf("filename=");
					if (index > 0) {
						// Skips the 9 characters of filename= plus an opening quote and drops the
						// last character; for attachment; filename="a.zip" the index is 12, so
						// substring(22, 27) gives a.zip. A header with filename= at index 0 is
						// left unparsed, and the name is only printed.
						fileName = disposition.substring(index + 10, disposition.length() - 1);
					}
				} else {
					// extracts file name from URL
					fileName = url.getFile();
				}

				System.out.println("Content-Type = " + contentType);
				System.out.println("Content-Disposition = " + disposition);
				System.out.println("Content-Length = " + contentLength);
				System.out.println("fileName = " + fileName);

				if (aInfoObject != null) {
					aInfoObject.contentType = contentType;
					aInfoObject.contentLength = contentLength;
				}

				// Becomes true only after the whole body has been copied and both streams closed
				// without error.
				boolean write_result = false;
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					inputStream = connection.getInputStream();
					outputStream = new FileOutputStream(temp_file);
					int bytesRead = -1;
					byte[] buffer = new byte[BUFFER_SIZE];
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
					outputStream.close();
					inputStream.close();
					write_result = true;
					if (aInfoObject != null) {
						aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_DOWNLOADED;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (aInfoObject != null) {
						aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_DOWNLOAD;
						aInfoObject.errorMessage = e.getLocalizedMessage();
					}
				} finally {
					closeQuietly(outputStream);
					closeQuietly(inputStream);
				}
				if (write_result) {
					// The old file is deleted only right before the new one is moved into place. On
					// a hash mismatch the target is kept and the .tmp file is left in place.
					if (aFileHash != null && aFileHash.length() > 0) {
						// Hashes the finished .tmp and compares it case-insensitively with the
						// expected value; a null hash counts as a mismatch.
						String test_file_hash = FileUtil.MD5Hash(temp_file);
						if (test_file_hash != null && test_file_hash.toLowerCase().equals(aFileHash.toLowerCase())) {
							if (file.exists()) {
								file.delete();
							}
							// renameTo reports failure by returning false rather than throwing,
							// which is recorded as MOVE_FILE with both paths.
							result = temp_file.renameTo(file);
							if (!result && aInfoObject != null) {
								aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_MOVE_FILE;
								aInfoObject.errorMessage = temp_file.getPath() + " to " + file.getPath();
							}
						} else if (aInfoObject != null) {
							aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_TEST_HASH;
							aInfoObject.errorMessage = aFileHash.toLowerCase() + "/" + (test_file_hash != null ? test_file_hash.toLowerCase() : null);
						}
					} else {
						// Without an expected hash the downloaded bytes are accepted as they are.
						if (file.exists()) {
							file.delete();
						}
						result = temp_file.renameTo(file);
						if (!result && aInfoObject != null) {
							aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_MOVE_FILE;
							aInfoObject.errorMessage = temp_file.getPath() + " to " + file.getPath();
						}
					}
				} else {
					// After a failed copy the partial .tmp is removed.
					if (temp_file.exists()) {
						temp_file.delete();
					}
				}
			} else {
				// The status code itself was already stored in responseCode above.
				if (aInfoObject != null) {
					aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_RESPONSE;
				}
			}
		} catch (Exception e) {
			// Reached for a malformed URL, file creation or connection errors, and a save path
			// with no parent directory, since getParentFile then returns null; result stays false.
			e.printStackTrace();
			if (aInfoObject != null) {
				aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_FAILED_EXCEPTION;
				aInfoObject.errorMessage = e.getLocalizedMessage();
			}
		}
		// Only success clears the count; every failure path keeps the attempt it used.
		if (result) {
			// download success, remove counter
			synchronized (_retryTime) {
				_retryTime.remove(url_key);
			}

			if (aInfoObject != null) {
				aInfoObject.downloadState = AppDownloadInfo.DOWNLOAD_STATE_SUCCEED;
			}
		}
		// The end time is stamped on both success and failure, but not when the retry limit
		// returned early.
		if (aInfoObject != null) {
			aInfoObject.downloadEndTime = new Date();
		}
		return result;
	}

	/**
	 * Unlike downloadFile, there is no attempt limit, no connect timeout and no info object;
	 * returns the whole body, or null on a non-200 code or any error.
	 */
	public static byte[] downloadData(String aUrl) {
		byte[] result = null;
		try {
			URL url = new URL(aUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection && aUrl.startsWith(AppConfig.getStreamsServiceHeader())) {
				// for streams urls using streams trust certs
				Context context = StreamsApplication.getServiceContext();
				StreamsHttp.trustConnection(context, (HttpsURLConnection) connection);
			}

			int repsonse_code = connection.getResponseCode();
			if (repsonse_code == HttpURLConnection.HTTP_OK) {
				String fileName = "";
				String disposition = connection.getHeaderField("Content-Disposition");
				String contentType = connection.getContentType();
				int contentLength = connection.getContentLength();

				if (disposition != null) {
					// extracts file name from header field
					int index = disposition.indexOf("filename=");
					if (index > 0) {
						fileName = disposition.substring(index + 10, disposition.length() - 1);
					}
				} else {
					// extracts file name from URL
					fileName = url.getFile();
				}

				System.out.println("Content-Type = " + contentType);
				System.out.println("Content-Disposition = " + disposition);
				System.out.println("Content-Length = " + contentLength);
				System.out.println("fileName = " + fileName);

				InputStream inputStream = null;
				try {
					inputStream = connection.getInputStream();

					int bytesRead = -1;
					byte[] buffer = new byte[BUFFER_SIZE];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
					// The whole body is held in memory before being returned.
					result = os.toByteArray();
					os.close();
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				} finally {
					closeQuietly(inputStream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

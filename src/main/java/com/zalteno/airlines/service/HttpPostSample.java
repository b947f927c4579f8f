/*
 * Sends a form-encoded HTTP POST and logs the reply. The five-argument constructor builds the body
 * from URL-encoded parameters and posts it at once, discarding the success flag that doHttpPost
 * returns.
 */
package com.zalteno.airlines.service;

import com.zalteno.airlines.defs.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpPostSample {
	static HttpPostSample _instance = null;

	public HttpPostSample() {};
	
	public HttpPostSample(String language, String username, String session_id,
			String type, String category) {
		String params = "language=" + enc(language) + "&username=" + enc(username)
				+ "&session_id=" + enc(session_id) + "&type=" + enc(type)
				+ "&category=" + enc(category);
		String Service_Path1 = "http://203.0.113.10:8088/myflight/do.php?function=polling";

		doHttpPost( Service_Path1, params);
	}

	/**
	 * Encodes as UTF-8. String.valueOf turns null into the text null, and if encoding fails the
	 * value is sent unencoded.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}
	
	/**
	 * Returns true only for status 200, after reading the whole body and logging it. Any other
	 * status or thrown error returns false, and the connection is disconnected in every case.
	 */
	private static boolean doHttpPost( String aUrl, String aData) {
		String data = null;

		ByteArrayOutputStream bout = null;
		InputStream in = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(aUrl); // 網址
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestProperty("accept-language", "zh-tw");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; Media Center PC 4.0; .NET CLR 2.0.50727)");
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// 寫資料
			OutputStream out = connection.getOutputStream();
			// The output stream is closed even if the write fails, and before the response code is
			// read.
			try {
				out.write(aData.getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}

			// 取資料
			int code = connection.getResponseCode();
			if (code == 200) {
				// 將資料寫入到記憶體
				byte[] read = new byte[1024];
				int readlen;

				bout = new ByteArrayOutputStream();
				in = connection.getInputStream();

				// Reads in chunks of up to 1024 bytes until read returns -1 at the end of the
				// stream.
				while ((readlen = in.read(read)) != -1) {
					bout.write(read, 0, readlen);
				}

				in.close();
				in = null;
				bout.close();

				data = new String(bout.toByteArray(), "UTF-8");
				DebugLogger.println("HTTP response: ");
				DebugLogger.println(data);				
				return true;
			}
			else  {
				DebugLogger.println("ResponseCode " + code);				
			}

		} catch (Throwable ex) {
			System.err.println("Failed to execute HTTP POST from URL \"" + aUrl + "\"! (" + ex.getMessage() + ")");

			// Closes any stream the failure left open, ignoring errors from close.
			if (in != null)
				try { in.close(); } catch (Exception e) {}

			if (bout != null)
				try { bout.close(); } catch (Exception e) {}			
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return false;
	}


}

/*
 * Sends encrypted JSON requests to a remote service over HTTP POST and turns the encrypted reply
 * back into a StreamsResponse. call() adds the license identifiers, and optionally file metadata
 * and the user session, to the request, encrypts it, and passes it to one of two executePost
 * overloads. One sends a url-encoded "content=" body when no file array is given; the other sends
 * a multipart body otherwise. Each executePost stores its live connection in _connection under a
 * lock, so cancel(), which a bound StreamsOperation triggers, can disconnect it. Failures are
 * reported through the public responseLevel and serviceLogResponse fields rather than thrown, and
 * the static callRequestLog methods only store a request for a background task instead of sending
 * it.
 */
package com.zalteno.lib.service;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.R;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppResources;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.database.table.AppRequestLogTable;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.StreamsFile;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.tasks.AppRequestLogLifeTask;
import com.zalteno.util.AndroidUtil;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.lib.utils.PHPBonusUtil;
import com.zalteno.lib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public result fields are reset near the start of each call() that passes the cancel and
 * network checks, and then overwritten as that call proceeds, so they describe only the latest
 * request made on this instance.
 */
public class StreamsService {

	public interface StreamsServiceListenerUploadListener {
		/**
		 * aContentLength is the full body length worked out before sending: the UTF-8 byte count
		 * for the url-encoded form, or the multipart buffer's contentLength().
		 */
		public void onSreamsServiceUploadData(StreamsService aService,
				long aSendLength, long aContentLength);
	}

	public interface StreamsServiceListenerDownloadListener {
		/**
		 * aExpectedLength is the response Content-Length as read by parseContentLength, so it is 0
		 * when the server sends no such header.
		 */
		public void onSreamsServiceDownloadData(StreamsService aService,
				long aReceivedLength, long aExpectedLength);
	}


	/**
	 * Later steps overwrite earlier levels: for example, a timeout sets 5 inside executePost, and
	 * call() then sets 3 because no response could be built.
	 */
	public final static int RESPONSE_LEVEL_NONE = 0;
	public final static int RESPONSE_LEVEL_CONTAINS_CODE_AND_MESSAGE = 1;
	public final static int RESPONSE_LEVEL_CONNECTION_ERROR = 2;
	public final static int RESPONSE_LEVEL_RESPONSE_DATA_ERROR = 3;
	public final static int RESPONSE_LEVEL_RESPONSE_DATA_PROCESS_ERROR = 4;
	public final static int RESPONSE_LEVEL_TIMEOUT = 5;
	public final static int RESPONSE_APP_EXCEPTION = 6;

	private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final HostnameVerifier hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;

	/**
	 * Holds the response body with each line ending in '\r', or null when executePost hit an error
	 * status or an exception.
	 */
	public String responseRaw = null;
	public int responseStatusCode = 0;
	/**
	 * Holds the decrypted reply text, or an empty string when decryption failed or there was
	 * nothing to decrypt.
	 */
	public String jsonRaw = null;

	private String _app_name_id = null;
	private String _app_package_id = null;
	private String _corp_id = null;
	private String _device_app_name = null;

	public int responseLevel = StreamsService.RESPONSE_LEVEL_NONE;

	/**
	 * An empty value means nothing went wrong; at the end of call(), a non-empty value is replaced
	 * by a multi-line report.
	 */
	public String serviceLogResponse = "";
	public String requestTime = "";
	public String responseTime = "";

	/**
	 * Written by executePost and read by cancel(), both inside synchronized(this); it is never
	 * cleared after a request.
	 */
	HttpURLConnection _connection;
	boolean _canceled = false;
	StreamsOperation _operation = null;

	StreamsServiceListenerUploadListener _upload_listener;
	StreamsServiceListenerDownloadListener _download_listener;


	public StreamsService()
	{
		initialService();
	}

	/**
	 * Registering cancel() with the operation lets operation.cancel from another thread disconnect
	 * the request in progress.
	 */
	public StreamsService(StreamsOperation aOperation)
	{
		initialService();
		_operation = aOperation;
		if(_operation != null){
			_operation.setCancelListener(new StreamsOperation.CancelListener(){

				public void onCanceled(StreamsOperation aOperation) {
					cancel();
				}

			});
		}
	}

	/**
	 * 初始化相關定義。
	 */
	private void initialService()
	{
		Context context = StreamsApplication.getAppContext();

		ValueObject license_info = StreamsLicense.readLicense(context);

		// Without a license, all four identifiers stay null.
		if(license_info != null){
			_app_name_id = license_info.getString("app_name_id");
			_app_package_id = license_info.getString("app_package_id");
			_corp_id = license_info.getString("corp_id");
			_device_app_name = license_info.getString("device_app_name");
		}
	}

	/**
	 * 取得App系統名稱。
	 */
	protected String getAppNameId()
	{
		return _app_name_id;
	}

	protected String getAppPackageId()
	{
		return _app_package_id;
	}

	protected String getCropId()
	{
		return _corp_id;
	}

	protected String getDeviceAppName()
	{
		return _device_app_name;
	}


	/**
	 * Accepts either a plain number or a value containing '/', where the part after the first '/'
	 * is used. For example, "bytes 0-99/1234" yields 1234 and "512" yields 512. Null, or a '/'
	 * with nothing after it, yields 0. Non-numeric text throws NumberFormatException, which
	 * executePost's generic Exception catch turns into a connection error.
	 */
	long parseContentLength(String aContentLengthStr)
	{
		long content_length = 0;
		if(aContentLengthStr != null){
			if(aContentLengthStr.contains("/")){
				String[] content_length_components = aContentLengthStr.split("/");
				if(content_length_components.length > 1){
					String content_length_str = content_length_components[1].trim();
					content_length = Long.parseLong(content_length_str);
				}
			}
			else{
				content_length = Long.parseLong(aContentLengthStr);
			}
		}
		return content_length;
	}

	/**
	 * 透過HTTP Protocol POST方式呼叫service，直接帶入參數內容(不傳遞檔案)。
	 *
	 * @param targetURL Service URL
	 * @param aRequestString POST送出參數內容
	 * @return Service回傳文字
	 */
	String executePost(String targetURL, String aRequestString) {
		if(AppConfig.DEBUG) Log.i("streams_service", "request raw:"+aRequestString);


		String post_response = null;
		HttpURLConnection connection = null;

		try {
			//Create connection
			String request = "content="+aRequestString;
			String content_type = DEFAULT_CONTENT_TYPE;
			// The length is counted in UTF-8 bytes, not characters: "content=é" is 10 bytes
			// because é takes two.
			byte[] content_data = request.getBytes("UTF-8");
			final long content_length = (long)content_data.length;

			if(AppConfig.DEBUG) Log.i("streams_service", "content-type:"+content_type);
			if(AppConfig.DEBUG) Log.i("streams_service", "content_length:"+content_length);


			URL url = new URL(targetURL);
			connection = (HttpURLConnection)url.openConnection();
			// HTTPS connections are passed to StreamsHttp.trustConnection before any request
			// property is set or any data is sent.
			if(connection instanceof HttpsURLConnection){
				Context context = StreamsApplication.getServiceContext();
				StreamsHttp.trustConnection(context,(HttpsURLConnection)connection);
			}
			// The connection is published before the body is written, so a cancel() during upload
			// or download can reach it.
			synchronized(this){
				_connection = connection;
			}
			connection.setRequestMethod("POST");


			connection.setRequestProperty("Content-Type", content_type);
			connection.setRequestProperty("Content-Length", "" + Long.toString(content_length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request
			StreamsOutputStream wr = new StreamsOutputStream(connection.getOutputStream());
			// The listener is copied into a final local so the anonymous class can call it; the
			// total it reports is the precomputed content_length.
			if(_upload_listener != null){
				final StreamsServiceListenerUploadListener upload_listener = _upload_listener;
				wr.setListener(new StreamsOutputStream.StreamsOutputStreamListener() {

					public void onDataSend(long aSendLength) {
						upload_listener.onSreamsServiceUploadData(StreamsService.this,aSendLength,content_length);
					}
				});
			}
			wr.write(content_data);
			wr.flush();
			wr.close();


			//Get Response
			final int response_code = connection.getResponseCode();
			final long expected_content_length = parseContentLength(connection.getHeaderField("Content-Length"));

			// Any status below 400, including 3xx, is treated as success and its body is read; for
			// 400 and above the body is skipped and only the status message is recorded.
			if(response_code < 400){
				StreamsInputStream is = new StreamsInputStream(connection.getInputStream());
				if(_download_listener != null){
					final StreamsServiceListenerDownloadListener download_listener = _download_listener;
					is.setListener(new StreamsInputStream.StreamsInputStreamListener() {

						public void onDataReceived(long aReceivedLength) {
							download_listener.onSreamsServiceDownloadData(StreamsService.this,aReceivedLength,expected_content_length);
						}

					});
				}

				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuffer response = new StringBuffer();
				// readLine drops line terminators, so each line is rejoined with '\r': a body
				// "a\nb" becomes "a\rb\r".
				while((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\r');
				}
				rd.close();

				post_response = response.toString();
			}
			else{
				String response_message = connection.getResponseMessage();
				responseLevel = StreamsService.RESPONSE_LEVEL_CONNECTION_ERROR;
				serviceLogResponse = "Connection error code:"+response_code+"  message:"+response_message;
			}

			connection.disconnect();
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_LEVEL_TIMEOUT;
			serviceLogResponse = "Timeout: " + StringUtils.getThrowableString(e);
		}
		catch (IOException e) {
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_LEVEL_CONNECTION_ERROR;
			serviceLogResponse = "Connection I/O Exception: " + StringUtils.getThrowableString(e);
		}
		catch(Exception e) {
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_LEVEL_CONNECTION_ERROR;
			serviceLogResponse= "Connection Exception: " + StringUtils.getThrowableString(e);
		}
		catch(Throwable e) {
			// Reached only by Errors and other non-Exception throwables, which get the separate
			// RESPONSE_APP_EXCEPTION level.
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_APP_EXCEPTION;
			serviceLogResponse= "Connection Exception: " + StringUtils.getThrowableString(e);
		}
		finally{
			if(connection != null){
				connection.disconnect();
			}
		}

		return post_response;
	}

	/**
	 * 透過HTTP Protocol POST方式呼叫service，直接使用StreamsMultiPartBuffer內存放的POST參數與檔案，送出後Service回傳資料。
	 * @param targetURL Service URL
	 * @param aPartBuffer 呼叫POST時所需資料
	 * @return Service回傳文字
	 */
	String executePost(String targetURL, StreamsMultiPartBuffer aPartBuffer) {
		String post_response = null;
		HttpURLConnection connection = null;

		try {
			//Create connection
			String content_type = String.format("multipart/form-data; charset=UTF-8; boundary=%s", aPartBuffer.boundry());
			// This value is sent as the Content-Length header, so it must equal the number of
			// bytes writeToStream later writes.
			final long content_length = aPartBuffer.contentLength();
			if(AppConfig.DEBUG) Log.i("streams_service", "content-type:"+content_type);
			if(AppConfig.DEBUG) Log.i("streams_service", "content_length:"+content_length);


			URL url = new URL(targetURL);
			connection = (HttpURLConnection)url.openConnection();
			if(connection instanceof HttpsURLConnection){
				Context context = StreamsApplication.getAppContext();
				StreamsHttp.trustConnection(context,(HttpsURLConnection)connection);
			}
			synchronized(this){
				_connection = connection;
			}
			connection.setRequestMethod("POST");


			connection.setRequestProperty("Content-Type", content_type);
			connection.setRequestProperty("Content-Length", "" + Long.toString(content_length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);


			//Send request
			StreamsOutputStream wr = new StreamsOutputStream(connection.getOutputStream());
			if(_upload_listener != null){
				final StreamsServiceListenerUploadListener upload_listener = _upload_listener;
				wr.setListener(new StreamsOutputStream.StreamsOutputStreamListener() {

					public void onDataSend(long aSendLength) {
						upload_listener.onSreamsServiceUploadData(StreamsService.this,aSendLength,content_length);
					}
				});
			}
			// The buffer writes through wr, so the upload listener sees the multipart bytes as
			// they go out.
			aPartBuffer.writeToStream(wr);
			wr.flush();
			wr.close();


			//Get Response
			final int response_code = connection.getResponseCode();
			final long expected_content_length = parseContentLength(connection.getHeaderField("Content-Length"));

			if(response_code < 400){
				StreamsInputStream is = new StreamsInputStream(connection.getInputStream());
				if(_download_listener != null){
					final StreamsServiceListenerDownloadListener download_listener = _download_listener;
					is.setListener(new StreamsInputStream.StreamsInputStreamListener() {

						public void onDataReceived(long aReceivedLength) {
							download_listener.onSreamsServiceDownloadData(StreamsService.this,aReceivedLength,expected_content_length);
						}

					});
				}

				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuffer response = new StringBuffer();
				while((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\r');
				}
				rd.close();

				post_response = response.toString();
				is.close();
			}
			else{
				String response_message = connection.getResponseMessage();
				responseLevel = StreamsService.RESPONSE_LEVEL_CONNECTION_ERROR;
				serviceLogResponse = "Connection error code:"+response_code+"  message:"+response_message;
			}

			connection.disconnect();
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_LEVEL_TIMEOUT;
			serviceLogResponse = "Timeout";
		}
		catch (IOException e) {
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_LEVEL_CONNECTION_ERROR;
			serviceLogResponse = "Connection I/O Exception:"+e.getLocalizedMessage();
		}
		catch(Exception e) {
			e.printStackTrace();
			post_response = null;
			responseLevel = StreamsService.RESPONSE_LEVEL_CONNECTION_ERROR;
			serviceLogResponse= "Connection Exception:"+e.getLocalizedMessage();
		}
		finally{
			if(connection != null){
				connection.disconnect();
			}
		}

		return post_response;
	}



	/**
	 * 呼叫Streams Service。
	 * @param aUrl Service URL
	 * @param aRequestContent Request參數
	 * @return Service回傳資料
	 */
	public StreamsResponse call(String aUrl, JSONObject aRequestContent)
	{
		// Sends without a user session and without retrying after a session failure.
		return call(aUrl,aRequestContent,(File[])null,false,false);
	}

	/**
	 * 呼叫Streams Service，含檔案傳送功能。
	 * @param aUrl  Service URL
	 * @param aRequestContent Request參數
	 * @param aFileList  傳遞檔案
	 * @return Service回傳資料
	 */
	public StreamsResponse call(String aUrl, JSONObject aRequestContent,File[] aFileList)
	{
		return call(aUrl,aRequestContent,aFileList,false,false);
	}


	/**
	 * 呼叫Streams Service，需使用登入資訊。
	 * @param aUrl  Service URL
	 * @param aRequestContent Request參數
	 * @return Service回傳資料
	 */
	public StreamsResponse callSession(String aUrl, JSONObject aRequestContent)
	{
		// Sets both flags, so a 4002 reply leads to one fresh login and one retry.
		return call(aUrl,aRequestContent,(File[])null,true,true);
	}

	/**
	 * 呼叫Streams Service，需使用登入資訊。含檔案傳送功能。
	 * @param aUrl  Service URL
	 * @param aRequestContent Request參數
	 * @param aFileList  傳遞檔案
	 * @return Service回傳資料
	 */
	public StreamsResponse callSession(String aUrl, JSONObject aRequestContent,File[] aFileList)
	{
		return call(aUrl,aRequestContent,aFileList,true,true);
	}

	/**
	 * 呼叫Streams Service，使用登入資訊, 含檔案傳送功能, 若Session失敗, 可以自動登入再次呼叫。
	 * @param aUrl  Service URL
	 * @param aRequestContent Request參數
	 * @param aFileList  傳遞檔案
	 * @param relogin  Session失敗時，是否需再次重新登入。
	 * @param needSession 是否使用登入資訊。
	 * @return Service回傳資料
	 */
	StreamsResponse call(String aUrl, JSONObject aRequestContent,File[] aFileList,boolean relogin,boolean needSession)
	{
		// Builds and sends the request, then decodes the reply. Every path returns a non-null
		// StreamsResponse, with "result" false and an "error_message" when anything fails. When
		// needSession and relogin are both true and the server answers 4002, the session is
		// cleared and the whole call is repeated once with relogin false, which limits the
		// recursion to a single retry.
		StreamsResponse response;

		// Returns early, before anything is sent or added to aRequestContent, if the operation was
		// canceled already.
		if((_operation != null) && _operation.isCanceled()){
			responseLevel = StreamsService.RESPONSE_LEVEL_NONE;
			response = new StreamsResponse();
			try {
				response.put("result", false);
				response.put("error_message", "Service canceled");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return response;
		}

		Context context = StreamsApplication.getAppContext();

		// The network check is skipped when no context is available.
		if(context!=null && !AndroidUtil.isNetworkAvailable(context)){

			response= new StreamsResponse();
			try {
				response.put("result", false);
				response.put("error_message", context.getString(R.string.networkUnavailable));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return response;
		}


		// The result fields are reset only from here on, so the early returns above leave values
		// from the previous call in place.
		requestTime = AppConfig.now();

		responseTime = "";
		responseLevel = StreamsService.RESPONSE_LEVEL_NONE;
		serviceLogResponse = "";
		_canceled = false;


		String service_url = aUrl;
		// Values not starting with "http" are treated as relative and resolved by AppConfig;
		// "https" URLs also match the prefix and are used as given.
		if(!service_url.startsWith("http")){
			service_url = AppConfig.getStreamsServiceUrl(service_url);
		}
		try {
			// This changes the caller's JSONObject; a relogin retry passes the same object back
			// in, so these keys are written again.
			aRequestContent.put("app_name_id", _app_name_id);
			aRequestContent.put("app_package_id", _app_package_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// If hashing any file throws IOException, request_file_info is left out entirely and
			// the request is still sent.
			if((aFileList != null) && (aFileList.length > 0)){
				JSONObject request_file_info = getRequestFileInfo(aFileList);
				if(request_file_info != null){
					aRequestContent.put("request_file_info", request_file_info);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}


		// getUserSession may log in when the stored session is empty. The session is then read
		// again, and if it is still empty, a 4002 response is returned without sending anything.
		if(needSession){//如果此service需要session
			getUserSession();
			String user_session = AppService.getUserSession();
			if(user_session.length() == 0){//如果session已經過期
				response = new StreamsResponse();
				try {
					response.put("result", false);
					response.put("error_code", 4002);
					response.put("error_message", context.getString(R.string.user_session_expired));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return response;
			}
			try {
				aRequestContent.put("user_session", user_session);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		// The session and file info are added before this step, so they are inside the encrypted
		// payload.
		String encrypt_content = CPSUtil.encryptData(aRequestContent.toString());


		// In debug builds the payload is decrypted again only to log it next to the request.
		if(AppConfig.DEBUG) {
			String test_str = CPSUtil.decryptData(encrypt_content);

			Log.i("streams_service", "service test_str:"+test_str);
			Log.i("streams_service", "service connect:"+aUrl);
			Log.i("streams_service", "service request:"+aRequestContent);
			Log.i("streams_service", "service request raw:"+encrypt_content);
			Log.i("streams_service", "_app_name_id:"+_app_name_id);
			Log.i("streams_service", "_app_package_id:"+_app_package_id);
		}



		// Only a null array takes the url-encoded path; an empty array still produces a multipart
		// body with just the "content" part.
		if(aFileList == null){
			responseRaw = executePost(service_url,encrypt_content);
		}
		else{
			StreamsMultiPartBuffer part_buffer = new StreamsMultiPartBuffer();
			part_buffer.addValuePart("content", encrypt_content);
			if(aFileList != null){
				for (Object file_obj : aFileList) {
					// StreamsFile entries use their own key name as the part name, falling back to
					// the file name; plain Files always use the file name. Files that don't exist
					// are skipped.
					if(file_obj instanceof StreamsFile){
						StreamsFile file = (StreamsFile)file_obj;
						if(file.exists()){
							String key_name = file.getKeyName();
							if((key_name == null) || (key_name.length() == 0)){
								key_name = file.getName();
							}
							part_buffer.addFilePart(key_name, file);
						}
					}
					else if(file_obj instanceof File){
						File file = (File)file_obj;
						if(file.exists()){
							part_buffer.addFilePart(file.getName(), file);
						}
					}
				}
			}
			responseRaw = executePost(service_url,part_buffer);
		}


		// A cancel during the request usually leaves responseRaw null; this check reports "Service
		// canceled" instead of letting that fall through to a data error.
		if((_operation != null) && _operation.isCanceled()){
			responseLevel = StreamsService.RESPONSE_LEVEL_NONE;
			response = new StreamsResponse();
			try {
				response.put("result", false);
				response.put("error_message", "Service canceled");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}


		response = null;
		String warnning_str = null;
		if(responseRaw != null){
			if(AppConfig.DEBUG) Log.i("streams_service", "responseRaw:"+responseRaw);


			String response_str = responseRaw;


			response_str = PHPBonusUtil.replaceUTF8BOMHeader(response_str);


			// Everything before the last "content=" marker is kept as warning text and the rest is
			// decrypted. For example, "Notice: x content=ABC" gives the warning "Notice: x " and
			// the payload "ABC". Without the marker, the whole string is decrypted.
			int header_index = response_str.lastIndexOf("content=");
			if(header_index != -1){
				warnning_str = response_str.substring(0, header_index);
				response_str = response_str.substring(header_index+8);
			}


			// Maps '-' and '_' back to '+' and '/', converting the URL-safe Base64 alphabet to the
			// standard one before decryption.
			response_str = response_str.replace('-', '+').replace('_', '/');


			String decrypt_content = "";
			if(response_str.length()>0){
				try{
					decrypt_content = CPSUtil.decryptData(response_str);
				}
				catch(Exception e){
					e.printStackTrace();
					decrypt_content = "";
				}
			}
			//else decrypt_content shall be "".



			jsonRaw = decrypt_content;
			if(AppConfig.DEBUG) Log.i("streams_service", "url:"+aUrl);
			if(AppConfig.DEBUG) Log.i("streams_service", "response raw:"+response_str);
			if(AppConfig.DEBUG) Log.i("streams_service", "warnning:"+warnning_str);
			if(AppConfig.DEBUG) Log.i("streams_service", "response:"+decrypt_content);




			// An empty decryption result and a JSON parse failure both set
			// RESPONSE_LEVEL_RESPONSE_DATA_PROCESS_ERROR, with different log messages.
			if((decrypt_content != null) && (decrypt_content.length() > 0)){
				try {
					response = new StreamsResponse(decrypt_content);
				} catch (JSONException e) {
					e.printStackTrace();
					response = null;
					responseLevel = StreamsService.RESPONSE_LEVEL_RESPONSE_DATA_PROCESS_ERROR;
					serviceLogResponse = "Service回傳資料Parse錯誤:"+e.getLocalizedMessage();
				}
			}
			else{
				responseLevel = StreamsService.RESPONSE_LEVEL_RESPONSE_DATA_PROCESS_ERROR;
				serviceLogResponse = "Service回傳資料解密錯誤:"+response_str;
			}
		}

		// Reached when there was no body, or decryption or parsing failed. The level becomes
		// RESPONSE_LEVEL_RESPONSE_DATA_ERROR even if an earlier step set a more specific one,
		// while serviceLogResponse keeps the earlier message, such as "Timeout".
		if(response == null){
			responseLevel = StreamsService.RESPONSE_LEVEL_RESPONSE_DATA_ERROR;
			//不知道原因所以無法得知該如何處理此錯誤

			response = new StreamsResponse();

			try {
				response.put("result", false);
				response.put("error_code", "0");
				response.put("error_message", AppResources.getString("unknown_msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			// On a 4002 with relogin, the stored session is cleared so the recursive call's
			// getUserSession logs in again; the retry's response then replaces this one.
			if(needSession && !response.getBoolean("result") && response.getInt("error_code") == 4002){//如果是session需要
				if(relogin){//如果是需要自動重新登入且重新登入第一次
					AppService.setUserSession("");
					response = call(aUrl,aRequestContent,aFileList,false,true);
				}
			}
		}


		//error log
		if(response.getBoolean("result") != true){
			// An error_code of 0, as in the fallback response above, keeps the earlier level and
			// message; any other code overwrites them with the server's code and message.
			int error_code = response.getInt("error_code");
			String error_message = response.getString("error_message");


			if(AppConfig.DEBUG){
				Log.i("streams_service error", "***** error *****");
				Log.i("streams_service error", "url:"+aUrl);
				Log.i("streams_service error", "request:"+aRequestContent);
				Log.i("streams_service error", "warnning:"+warnning_str);
				Log.i("streams_service error", "serviceLogResponse:"+serviceLogResponse);
				Log.i("streams_service error", "response raw:"+responseRaw);
				Log.i("streams_service error", "response:"+response);
				Log.i("streams_service error", "error_code:"+error_code);
				Log.i("streams_service error", "error_message:"+error_message);
			}


			if(error_code != 0){
				responseLevel = StreamsService.RESPONSE_LEVEL_CONTAINS_CODE_AND_MESSAGE;
				serviceLogResponse = "Service回傳錯誤:error code="+error_code+" , error message="+error_message;
			}

			// Every failed response that reaches this point, including a final 4002 after the
			// retry, is passed to AppService's error handler.
			AppService.handleStreamsServiceErrorResponse(response);
		}



		responseTime = AppConfig.now();

		//紀錄log
		if(serviceLogResponse.length() > 0){//代表有狀況發生 需要進行Log紀錄

			StringBuffer report = new StringBuffer();
			report.append(String.format("* Status:%s\n", serviceLogResponse));
			report.append(String.format("* Request:%s\n", aRequestContent.toString()));
			report.append(String.format("* Response:%s\n", response.toString()));
			report.append(String.format("* Files:%s\n", fileList(aFileList)));
			report.append(String.format("* Warnning:%s\n", warnning_str));
			report.append(String.format("* Response Raw:%s\n", responseRaw));

			serviceLogResponse = report.toString();
		}



		return response;
	}

	/**
	 * Returns the file paths as a JSON array string, or "[]" when the array is null.
	 */
	String fileList(File[] aFileList){
		JSONArray buffer = new JSONArray();
		if(aFileList != null){
			for (File file : aFileList) {
				buffer.put(file.getPath());
			}
		}
		return buffer.toString();
	}

	/**
	 * 取得登入資訊
	 */
	void getUserSession()
	{
		String user_session = AppService.getUserSession();


		//若無session
		if(user_session.length() == 0){
			AppService.getMemberServiceAdapter().memberLogin();
		}
	}


	public static void callRequestLogSession(String aUrl, JSONObject aRequestContent)
	{
		callRequestLogSession(aUrl,aRequestContent,null);
	}

	/**
	 * Sets an empty user_session placeholder and stores the request for later instead of sending
	 * it now.
	 */
	public static void callRequestLogSession(String aUrl, JSONObject aRequestContent,File[] aFileList)
	{
		try {
			aRequestContent.put("user_session", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callRequestLog(aUrl,aRequestContent,aFileList);
	}

	public static void callRequestLog(String aUrl, JSONObject aRequestContent)
	{
		callRequestLog(aUrl,aRequestContent,null);
	}

	/**
	 * Nothing is sent here: the request is saved to AppRequestLogTable and the life task named by
	 * AppRequestLogLifeTask is restarted.
	 */
	public static void callRequestLog(String aUrl,JSONObject aRequestContent ,Object[] aFileList)
	{
		AppRequestLogTable.saveRequest(aUrl, aRequestContent ,aFileList);
		AppService.restartLifeTask(AppRequestLogLifeTask.class.getName());
	}


	/**
	 * Disconnects whichever connection executePost stored last, under the same lock used to store
	 * it. Because _connection is never cleared, a cancel after a request has finished disconnects
	 * that finished connection.
	 */
	public void cancel(){
		synchronized(this){
			if(_connection != null){
				_connection.disconnect();
			}
		}
		_canceled = true;
	}


	public void setUploadListener(StreamsServiceListenerUploadListener aListener)
	{
		_upload_listener = aListener;
	}

	public void setDownloadListener(StreamsServiceListenerDownloadListener aListener)
	{
		_download_listener = aListener;
	}


	/**
	 * Keys are file names without their extension, so "a.jpg" and "a.png" share the key "a" and
	 * the later file's MD5 replaces the earlier one. file_total still counts every array entry,
	 * file_original_size sums each File.length(), and the pack fields are sent as empty strings.
	 */
	private JSONObject getRequestFileInfo(File[] aFile) throws IOException, JSONException{
		JSONObject request_file_info = new JSONObject();

		JSONObject file_hash = new JSONObject();
		int size = aFile.length;

		long file_original_size = 0;
		for (int i = 0; i < size; i++) {
			File file = aFile[i];
			String file_name  = file.getName();

			String key = StringUtils.removePathExtension(file_name);
			String value = FileUtil.MD5Hash(file);

			file_hash.put(key, value);

			file_original_size += file.length();
		}
		request_file_info.put("file_hash", file_hash);
		request_file_info.put("file_total", size);

		request_file_info.put("file_pack_hash", "");
		request_file_info.put("file_pack_size", "");
		request_file_info.put("file_original_size", file_original_size);
		request_file_info.put("file_pack_type", "");

		return request_file_info;
	}


}

/*
 * Posts form-encoded requests over HTTP or HTTPS and controls how TLS server certificates and host
 * names are checked. For URLs under the Streams service header, excutePost loads a bundled CA
 * certificate into a class-wide cache. It then gives that one connection a trust manager tied to
 * that CA and a host check against the configured service domain. trustAll instead installs
 * process-wide defaults that delegate to the platform trust store and host name verifier. Every
 * rejected server check clears the cached certificate, and the next check loads it again.
 */
package com.zalteno.lib.service;

import android.content.Context;
import android.util.Log;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.StreamsApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class StreamsHttp {
	private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
	/**
	 * Shared CA cache, accessed only under synchronized(StreamsHttp.class); null means not yet
	 * loaded, failed to parse, or cleared after a rejected check.
	 */
	private static X509Certificate _streamsCaCertificate = null;
	/**
	 * Captured during class initialisation, before trustAll can replace the default, so
	 * StreamsHostNameVerifierAll delegates to the platform verifier rather than to itself.
	 */
	private static final HostnameVerifier _platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * A null KeyStore makes the factory use the platform's default trust store. The first
	 * X509TrustManager it offers is returned. Setup errors are rethrown as CertificateException,
	 * so checkServerTrusted callers see a single exception type.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("no default trust manager");
	}
	
	/**
	 * 清除快取的 CA 憑證
	 */
	private static void cleanStreamsCaCertification() {
		synchronized(StreamsHttp.class) {
			_streamsCaCertificate = null;
		}				
	}	
	/**
	 * Lazily loads the CA certificate and returns it; later calls return the cached object. The
	 * lock is reentrant, so the trust manager can call this from inside its own synchronized
	 * block. A parse failure returns null and leaves the cache empty for the next attempt.
	 */
	private static X509Certificate setStreamsCaCertification(Context aContext) {
		synchronized(StreamsHttp.class) {
			// 讓憑證可以 Reuse
			if (_streamsCaCertificate == null) {
				try {
					String file_name = "streams_ssl_live";
					if (AppConfig.DEBUG) {
						file_name = "streams_ssl_test";
					}
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					// The raw resource is looked up by name at runtime, so DEBUG builds read
					// streams_ssl_test and other builds read streams_ssl_live from the app's own
					// package.
					int resource_id = aContext.getResources().getIdentifier(file_name, "raw", aContext.getPackageName());
					InputStream finStream = aContext.getResources().openRawResource(resource_id);
					try {
						_streamsCaCertificate = (X509Certificate) cf.generateCertificate(finStream);
					} finally {
						try {
							// Close errors are ignored because the certificate has already been
							// parsed, or a parse exception is already on its way out.
							finStream.close();
						} catch (IOException e) {
						}
					}
				} catch (CertificateException e) {
					e.printStackTrace();
					_streamsCaCertificate = null;
				}
			}
			return _streamsCaCertificate;
		}
	}
	/**
	 * Per-connection trust manager installed by trustStreamsSSL; client checks are a no-op.
	 */
	static TrustManager[] _trustStreamsCert = new TrustManager[] { 
	    new X509TrustManager() {
	        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	            return null;
	        }
	        
	        /**
	         * 這方法不做 Client 端的驗證，只做 Server 的授權
	         */
	        public void checkClientTrusted(X509Certificate[] certs, String authType) {
	        }
	        
	        // Only certs[0], the server's own certificate, is examined. For example, a server
	        // certificate issued by the bundled CA fails the equality test, passes verify against
	        // the CA public key, and then in a release build must also be within its validity
	        // dates.
	        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	            if (certs == null || certs.length == 0) {
	            	cleanStreamsCaCertification();
	                // These two argument checks throw IllegalArgumentException rather than
	                // CertificateException, after clearing the cache.
	                throw new IllegalArgumentException("null or zero-length certificate chain");
	            }
	            if (authType == null || authType.length() == 0) {
	            	cleanStreamsCaCertification();
	                throw new IllegalArgumentException("null or zero-length authentication type");
	            }
	            
	            X509Certificate ca_cert = null;
	        	// Reading and lazily reloading the cache under the same lock as
	        	// cleanStreamsCaCertification keeps a concurrent failed check from nulling it
	        	// between the read and the null test.
	        	synchronized(StreamsHttp.class) {
		            // 讓憑證可以 Reuse
		            ca_cert = _streamsCaCertificate;
		            if (ca_cert == null) {
		            	// A trust manager has no Context of its own, so the application's service
		            	// context is used; this is the path that reloads the CA after a failure
		            	// cleared it.
		            	ca_cert = setStreamsCaCertification(StreamsApplication.getServiceContext());
		            }
		            if (ca_cert == null) {
		            	cleanStreamsCaCertification();
		            	throw new IllegalArgumentException("no ca certificate found.");
		            }
	        	}
	        	
	            // 伺服器憑證必須是 CA 憑證本身，或由 CA 憑證簽發
	            if (!certs[0].equals(ca_cert)) {
		            // The equals test above compares the encoded forms of the two certificates, so
		            // a server presenting the CA certificate itself skips signature verification.
		            try {
		            	// 有可能 check 失敗，因此在 try 捕抓起來
		            	// ca有效性比對，此處為檢視自己拿的憑證是否是 Streams CA 授權憑證的子憑證
		                certs[0].verify(ca_cert.getPublicKey());
		            } catch (Exception e) {
		            	cleanStreamsCaCertification();
		            	throw new CertificateException("Certificate not trusted", e); // 未被信任
		            }
	            }
				
	 			// 非除錯模式下，拒絕已過期的憑證
	 			if ( ! AppConfig.DEBUG ) {
		            try {
		            	// 有可能 check 失敗，因此在 try 捕抓起來
		                certs[0].checkValidity();
		            } catch (Exception e) {
		            	cleanStreamsCaCertification();
		            	throw new CertificateException("Certificate not trusted. It has expired", e); // 未被信任
		            }
	 			}
	        }
	    } 
	};
	/**
	 * Trust manager used by trustAll: after the same argument checks, it fetches a platform trust
	 * manager for each check and defers to it, clearing the Streams CA cache before rethrowing any
	 * rejection.
	 */
	static TrustManager[] _trustStreamsCertAll = new TrustManager[] { 
		new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			    return null;
			}
			
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}
			
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			    if (certs == null || certs.length == 0) {
			    	cleanStreamsCaCertification();
			        throw new IllegalArgumentException("null or zero-length certificate chain");
			    }
			    if (authType == null || authType.length() == 0) {
			    	cleanStreamsCaCertification();
			        throw new IllegalArgumentException("null or zero-length authentication type");
			    }
	            try {
	            	platformTrustManager().checkServerTrusted(certs, authType);
	            } catch (CertificateException e) {
	            	cleanStreamsCaCertification();
	            	throw e;
	            }
			}
		} 
	};
	
	/**
	 * Builds a fresh TLS context for each connection, so the pinned trust manager affects only
	 * this connection and not the process defaults.
	 */
	static void trustStreamsSSL(HttpsURLConnection aConnection) {
		try {
			aConnection.setHostnameVerifier(new StreamsHostNameVerifier());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, _trustStreamsCert, new SecureRandom());
			aConnection.setSSLSocketFactory(context.getSocketFactory());
		} catch (Exception ex) {
		}
	}
	/**
	 * Changes the process-wide HttpsURLConnection defaults, so every connection created afterwards
	 * uses them unless it sets its own factory and verifier, as excutePost does for Streams URLs.
	 */
	public static void trustAll() {
		try {
			HttpsURLConnection.setDefaultHostnameVerifier(new StreamsHostNameVerifierAll());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, _trustStreamsCertAll, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception ex) {
		}
	}
	
	/**
	 * HttpPost 呼叫的單次使用
	 */
	public static String excutePost(Context aContext, String targetURL, String aRequestString) { 			
	    // Never throws: any Throwable, including the IOException getInputStream raises for an HTTP
	    // error status, is caught and its stack trace text is returned in place of the response
	    // body.
	    HttpURLConnection connection = null; 
	    String msg = "";
	    try { 
	    	if (AppConfig.DEBUG) {
	    		Log.i("streams_service", "request raw:" + aRequestString);
	    	}
		    // The whole request is the single form field content; Content-Length is its UTF-8 byte
		    // count, e.g. "content=ab" gives 10.
		    String request = "content=" + aRequestString;
	    	String content_type = DEFAULT_CONTENT_TYPE;
	    	byte[] textbuffer = request.getBytes("UTF-8");
	    	String content_length = "" + Long.toString(textbuffer.length);
			
	    	if (AppConfig.DEBUG) {
	    		Log.i("streams_service", "content-type:" + content_type);
		    	Log.i("streams_service", "content_length:" + content_length);
	    	}
	    	
	    	URL url = new URL(targetURL);
	    	connection = (HttpURLConnection) url.openConnection();
	    	// Only HTTPS URLs starting with the Streams service header get the CA check and
	    	// service-domain host check; other HTTPS URLs keep the current defaults, which
	    	// trustAll may have replaced.
	    	if (connection instanceof HttpsURLConnection) { 
	    		// 判斷是否需要這個 SSL 連線授權
	    		if (targetURL.startsWith(AppConfig.getStreamsServiceHeader())) {
		    		// The aContext parameter is not used here; the CA is loaded through the
		    		// application's service context.
		    		Context context = StreamsApplication.getServiceContext();
		    		// 要給授權就呼叫這個，否則不起作用
			    	trustConnection(context, (HttpsURLConnection) connection);	    			
	    		}
	    	}
	    	connection.setRequestMethod("POST"); 
	    	connection.setRequestProperty("Content-Type", content_type);
	        connection.setRequestProperty("Content-Length", content_length);
	        connection.setRequestProperty("Content-Language", "en-US");  
	        
	        connection.setUseCaches(false);
	        connection.setDoInput(true);
	        connection.setDoOutput(true); 
	        //Send request
	        DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
	        wr.write(textbuffer);
	        wr.flush();
	        wr.close();
	        
	        // Get Response	    
	        InputStream is = connection.getInputStream();
	        // No charset is given, so the platform default is used, which on Android is UTF-8.
	        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	        String line;
	        StringBuffer response = new StringBuffer();
	        // readLine strips line terminators and each line is re-terminated with '\r', so a body
	        // of "a\nb" comes back as "a\rb\r".
	        while ((line = rd.readLine()) != null) {
	        	response.append(line);
	        	response.append('\r');
	        }
	        rd.close();
	        msg = response.toString();
	    } catch (Throwable e) {
	    	Writer writer = new StringWriter();
	    	PrintWriter printWriter = new PrintWriter(writer);
	    	e.printStackTrace(printWriter);
	    	msg = writer.toString();
	    } finally {
	      // Runs on both success and failure, releasing the connection whether or not a response
	      // was read.
	      if(connection != null) {
	        connection.disconnect(); 
	      }
	    }	  
	    return msg;
	  }
	/**
	 * Fills the CA cache before installing the trust manager, so the first handshake normally
	 * finds it loaded; the returned certificate is not needed because checkServerTrusted reads the
	 * cache itself.
	 */
	public static void trustConnection(Context aContext, HttpsURLConnection aConnection) {
		setStreamsCaCertification(aContext);
		trustStreamsSSL(aConnection);
	}
	
	/**
	 * Accepts only an exact, case-sensitive match with AppConfig.getServiceDomain(), so a
	 * subdomain of the service domain is rejected; any exception yields false.
	 */
	public static class StreamsHostNameVerifier implements HostnameVerifier { 
		public boolean verify(String hostname, SSLSession session) {
			boolean result = false;
			String service_domain = AppConfig.getServiceDomain();
			try {
				if (hostname.equals(service_domain)) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return result;
		}
	}
	/**
	 * Returns false when no platform verifier was captured at class load.
	 */
	public static class StreamsHostNameVerifierAll implements HostnameVerifier { 
		public boolean verify(String hostname, SSLSession session) {
		    return _platformHostnameVerifier != null && _platformHostnameVerifier.verify(hostname, session);
		}
	}

}

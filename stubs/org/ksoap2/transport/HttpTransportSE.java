/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (outside code that no registry serves):
 * posts a SOAP envelope to a URL over HttpURLConnection, so the JVM's proxy settings
 * (http.proxyHost, http.proxyPort) apply, and reads the reply back into the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String _url;
	private final int _timeout;

	/** aTimeout in milliseconds; 0 waits without limit. */
	public HttpTransportSE(String aUrl, int aTimeout) {
		_url = aUrl;
		_timeout = aTimeout;
	}

	public void call(String aSoapAction, SoapEnvelope aEnvelope) throws IOException, XmlPullParserException {
		byte[] request = aEnvelope.toXml().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
		try {
			connection.setConnectTimeout(_timeout);
			connection.setReadTimeout(_timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + aSoapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			// A SOAP fault comes with status 500 and is read from the error stream.
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + _url);
			}
			try {
				aEnvelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}

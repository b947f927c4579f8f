/*
 * Stand-in for the airline's SOAP web services (the *.asmx endpoints the app names: HMWS04 ... HMWS44)
 * and its mobile flight status page (FlightStatusMo.aspx), which can't be had here: a small HTTP
 * server on a free 127.0.0.1 port that computes its answers from the data files in data/ beside it.
 *
 * How the app reaches it: start() sets the JVM's proxy setting (http.proxyHost, http.proxyPort) to the
 * server, so the app's URLs stay as they are and their hosts are never resolved; the request line
 * carries the absolute URL and the server reads its path. A client that ignores the proxy setting
 * (httpclient's DefaultHttpClient) resolves the host it names through the JVM's hosts file
 * (jdk.net.hosts.file) to 127.0.0.1; listen() then serves on the port its URL names as well. stop()
 * ends the server and clears the setting.
 *
 * Dispatch: the last segment of the path names the service (".../HM/HMWS29.asmx" and ".../hm/hmws29.asmx"
 * are both HMWS29, ".../FlightStatusMo.aspx" is FLIGHTSTATUSMO). FAMILIES below maps each service to its
 * family, and handler() the family to its handler in this package (flights: FlightsHandler, member:
 * MemberHandler, booking: BookingHandler, version: VersionHandler), made once per server run. A GET
 * calls a service with the parameters of its query and gets the handler's text as it is, or fetches
 * a picture (*.png) of data/.
 *
 * A handler gets the call as a Request: the service, the method (getXMLData, TNAFlightStatus, ...), its
 * namespace and its parameters by local name; for getXMLData, xmlData() gives the parsed <Collection>
 * document. It returns the text of the method's result element (for getXMLData the inner XML, which
 * the server escapes), and reads its data with loadData("<family>.properties" or any other file in
 * data/). An exception thrown by a handler becomes a SOAP fault carrying its message. The member and
 * booking families share records(): the one store of members, bookings and tickets.
 */
package com.zalteno.stubs.ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AirlineWebServices {

	/** One family of services; see the top of this file. */
	public interface Handler {
		String answer(Request aRequest) throws Exception;
	}

	/** A SOAP call as the server received it. */
	public static final class Request {
		public final String service;
		public final String namespace;
		public final String method;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String aService, String aNamespace, String aMethod) {
			service = aService;
			namespace = aNamespace;
			method = aMethod;
		}

		public String param(String aName) {
			String value = params.get(aName);
			return value == null ? "" : value;
		}

		/** The xmlData parameter of a getXMLData call, parsed: its root element. */
		public Element xmlData() throws Exception {
			return parse(param("xmlData").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final String[][] FAMILIES = {
		{ "Flights", "HMWS09 HMWS10 HMWS30 HMWS31 FLIGHTSTATUSMO" },
		{ "Member", "HMWS04 HMWS05 HMWS06 HMWS21 HMWS22 HMWS32 HMWS33 HMWS41 HMWS42" },
		{ "Booking", "HMWS34 HMWS35 HMWS36 HMWS37 HMWS38 HMWS39 HMWS40 HMWS43 HMWS44" },
		{ "Version", "HMWS29" },
	};

	/** The airline's zone, which the data's times are in and "now" and "today" are taken in (the app's zone too). */
	static final ZoneId ZONE = ZoneId.of("Asia/Taipei");

	private static HttpServer _server = null;
	private static HttpServer _named_port = null;
	private static Properties _records = null;
	private static final Map<String, Handler> _handlers = new HashMap<String, Handler>();

	/** Starts the server (once) and points the JVM's HTTP proxy setting at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (_server == null) {
			_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			_server.createContext("/", AirlineWebServices::exchange);
			_server.start();
		}
		int port = _server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Serves on 127.0.0.1:aPort as well, the port a URL reached through the hosts file names, until stop(). */
	public static synchronized void listen(int aPort) throws IOException {
		start();
		if (_named_port == null) {
			_named_port = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
			_named_port.createContext("/", AirlineWebServices::exchange);
			_named_port.start();
		}
	}

	/** The servers stop outside the lock: HttpServer.stop waits for an exchange in flight, which may wait for it. */
	public static void stop() {
		HttpServer named_port = _named_port, server = _server;
		if (named_port != null) {
			named_port.stop(0);
		}
		if (server != null) {
			server.stop(0);
		}
		synchronized (AirlineWebServices.class) {
			_named_port = null;
			if (server != null) {
				_server = null;
				_handlers.clear();
				_records = null;
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}
	}

	/** A data file from data/ beside this class. */
	public static Properties loadData(String aFileName) throws IOException {
		Properties data = new Properties();
		InputStream in = AirlineWebServices.class.getResourceAsStream("data/" + aFileName);
		if (in == null) {
			throw new IOException("No data file " + aFileName);
		}
		try {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * The one store of members, bookings, segments and tickets that the member and booking families
	 * read: data/member.properties, to which BookingHandler adds the bookings made while the server runs.
	 */
	static synchronized Properties records() throws IOException {
		if (_records == null) {
			_records = loadData("member.properties");
		}
		return _records;
	}

	/** The text of aParent's first child element named aName (any case), or "". */
	public static String text(Element aParent, String aName) {
		for (Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equalsIgnoreCase(aName)) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}

	/** The element aName holding aValue, escaped. */
	public static String tag(String aName, String aValue) {
		return "<" + aName + ">" + escape(aValue) + "</" + aName + ">";
	}

	/** aText with the characters XML reserves escaped. */
	public static String escape(String aText) {
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void exchange(HttpExchange aExchange) throws IOException {
		String path = aExchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String service = name.replaceFirst("(?i)\\.as[mp]x$", "").toUpperCase(Locale.ROOT);
		if ("GET".equals(aExchange.getRequestMethod())) {
			get(aExchange, name, service);
			return;
		}
		String envelope_ns = "http://schemas.xmlsoap.org/soap/envelope/";
		int status = 200;
		String body;
		try {
			Element root = parse(aExchange.getRequestBody().readAllBytes());
			envelope_ns = root.getNamespaceURI();
			Element call = firstElement(firstElement(root, "Body"), null);
			Request request = new Request(service, call.getNamespaceURI(), call.getLocalName());
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					request.params.put(n.getLocalName(), n.getTextContent());
				}
			}
			String action = aExchange.getRequestHeaders().getFirst("SOAPAction");
			if (action != null && !action.replace("\"", "").equals(request.namespace + request.method)) {
				throw new Exception("Server did not recognize the value of HTTP Header SOAPAction: " + action);
			}
			String result = handler(service).answer(request);
			body = "<" + request.method + "Response xmlns=\"" + escape(request.namespace) + "\"><" + request.method + "Result>"
					+ escape(result) + "</" + request.method + "Result></" + request.method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		send(aExchange, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ envelope_ns + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/** A GET: a picture of data/ by its name, or the service with its query's parameters answering its text as it is. */
	private static void get(HttpExchange aExchange, String aName, String aService) throws IOException {
		if (aName.toLowerCase(Locale.ROOT).endsWith(".png")) {
			InputStream in = AirlineWebServices.class.getResourceAsStream("data/" + aName);
			if (in == null) {
				send(aExchange, 404, "text/plain; charset=utf-8", ("No picture " + aName).getBytes(StandardCharsets.UTF_8));
				return;
			}
			try {
				send(aExchange, 200, "image/png", in.readAllBytes());
			} finally {
				in.close();
			}
			return;
		}
		int status = 200;
		String body;
		try {
			Request request = new Request(aService, "", "GET");
			String query = aExchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] p = pair.split("=", 2);
				request.params.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
			}
			body = handler(aService).answer(request);
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e.getMessage());
		}
		send(aExchange, status, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange aExchange, int aStatus, String aType, byte[] aReply) throws IOException {
		aExchange.getResponseHeaders().set("Content-Type", aType);
		aExchange.sendResponseHeaders(aStatus, aReply.length);
		OutputStream out = aExchange.getResponseBody();
		out.write(aReply);
		out.close();
	}

	private static synchronized Handler handler(String aService) throws Exception {
		for (String[] family : FAMILIES) {
			if ((" " + family[1] + " ").contains(" " + aService + " ")) {
				Handler handler = _handlers.get(family[0]);
				if (handler == null) {
					switch (family[0]) {
					case "Flights": handler = new FlightsHandler(); break;
					case "Member": handler = new MemberHandler(); break;
					case "Booking": handler = new BookingHandler(); break;
					default: handler = new VersionHandler(); break;
					}
					_handlers.put(family[0], handler);
				}
				return handler;
			}
		}
		throw new Exception("Unknown service " + aService);
	}

	private static Element parse(byte[] aXml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(aXml)).getDocumentElement();
	}

	private static Element firstElement(Element aParent, String aLocalName) throws Exception {
		for (Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (aLocalName == null || aLocalName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new Exception("Malformed SOAP request: no " + (aLocalName == null ? "call" : aLocalName));
	}
}

package iec.utils.xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import iec.utils.ULog;

/**
 * Talks to the store's server. Every url the code holds (http://ias-server.example/..., http://nov.vendor.example/...,
 * http://themes.example/...) is sent to serverBase instead, keeping its path; serverBase comes from the manifest
 * meta-data "iec.ias.server" (set by IAS_Config.initIAS).
 */
public class XMLParser {
	/** e.g. "http://127.0.0.1:18765"; null until set, and then nothing is sent. */
	public static String serverBase;

	public static final int TIMEOUT = 20000;

	/**
	 * @return url with its scheme and host replaced by serverBase (path and query kept); url itself when serverBase is
	 *         not set
	 */
	public static String toServer(String url) {
		if (url == null || serverBase == null || serverBase.length() == 0) {
			return url;
		}
		String base = serverBase.endsWith("/") ? serverBase.substring(0, serverBase.length() - 1) : serverBase;
		try {
			URI u = new URI(url);
			String path = u.getRawPath() == null ? "" : u.getRawPath();
			if (u.getRawQuery() != null) {
				path += "?" + u.getRawQuery();
			}
			return base + path;
		} catch (Exception e) {
			return url;
		}
	}

	/**
	 * POSTs xml to the server's path of url.
	 * 
	 * @return the answer's body, "" on any failure (never null)
	 */
	public static String sendXML(String url, String xml) {
		if (serverBase == null || serverBase.length() == 0) {
			ULog.debug("XMLParser: no server set, not sending to " + url);
			return "";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			byte[] body = xml.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			ULog.debug("XMLParser: " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Parses xml into handler; on a malformed answer the handler keeps what it read (status not success). */
	public static void parse(String xml, XMLHandler handler) {
		if (xml == null || xml.length() == 0) {
			return;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			ULog.debug("XMLParser: parse failed: " + e);
		}
	}
}

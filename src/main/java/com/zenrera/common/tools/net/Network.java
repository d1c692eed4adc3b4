package com.zenrera.common.tools.net;

import android.content.Context;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Plain HTTP GET transport for the API classes built on it. A whole answer is read into memory
 * before it is handed on, so a broken read surfaces here as NetworkException and the returned
 * stream can no longer fail.
 */
public class Network {
	/**
	 * A slow connect fails after 15 s, and a stalled read after 30 s. Both arrive as IOException
	 * and become NetworkException.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	protected final Context mContext;

	public Network(Context context) {
		mContext = context;
	}

	/**
	 * GETs url with the given request headers (may be null). When responseHeaders is not null it
	 * receives the answer's header fields, first value of each (for example "Date"). A 401 answer
	 * throws LoginException, any other status outside 2xx HttpException.
	 */
	public InputStream getStream(String url, Map<String, String> requestHeaders, Map<String, String> responseHeaders)
			throws ClientException, NetworkException, HttpException {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
		} catch (MalformedURLException e) {
			throw new ClientException("Bad url: " + url, e);
		} catch (IOException e) {
			throw new NetworkException("Can not connect: " + url, e);
		}
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			if (requestHeaders != null) {
				for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// This sends the request and waits for the status. A failure here is an IOException
			// and is reported as NetworkException.
			int status = connection.getResponseCode();
			if (responseHeaders != null) {
				for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
					// HttpURLConnection reports the status line under a null key, so it is skipped
					// here, along with fields that have no value.
					if (field.getKey() != null && !field.getValue().isEmpty()) {
						// Entries are added to the caller's map, and existing keys are
						// overwritten. A repeated header keeps only its first value.
						responseHeaders.put(field.getKey(), field.getValue().get(0));
					}
				}
			}
			// Checked before the 2xx test so that 401 gets its own subclass. responseHeaders is
			// filled in either case.
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new LoginException("Unauthorized");
			}
			if (status < 200 || status > 299) {
				throw new HttpException(status, connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// The body is copied in full so the connection can be disconnected in finally
				// before the caller reads anything.
				return new ByteArrayInputStream(out.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new NetworkException("Request failed: " + url, e);
		} finally {
			// Runs on every path, including the throws above. The returned stream no longer needs
			// the connection.
			connection.disconnect();
		}
	}

	/**
	 * GETs an XML document and returns its root element, whose child nodes are the document's
	 * top-level entries.
	 */
	public Node getXml(String url, Map<String, String> requestHeaders)
			throws ClientException, NetworkException, HttpException, AnswerException {
		InputStream stream = getStream(url, requestHeaders, null);
		try {
			// The stream is in memory, so an IOException here comes from parsing, not from the
			// network.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
		} catch (ParserConfigurationException e) {
			// The server did answer, so every parser failure becomes AnswerException rather than
			// NetworkException.
			throw new AnswerException("Invalid xml answer", e);
		} catch (SAXException e) {
			throw new AnswerException("Invalid xml answer", e);
		} catch (IOException e) {
			throw new AnswerException("Invalid xml answer", e);
		}
	}
}

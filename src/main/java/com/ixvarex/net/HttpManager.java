/*
 * Performs a blocking HTTP request with HttpURLConnection and returns the whole response body
 * decoded as UTF-8. Parameters are URL-encoded into one query string, which is appended to the URL
 * unless the method is exactly "POST", in which case it is written as the request body. Malformed
 * URLs and I/O failures are printed and rethrown as QumiException with status -1.
 */
package com.ixvarex.net;

import com.ixvarex.exception.QumiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpManager {
	private static final String HTTPMETHOD_GET      = "GET"; 
	private static final String HTTPMETHOD_POST     = "POST";
	/**
	 * Timeouts in milliseconds: 5 seconds to connect, 20 seconds between reads.
	 */
	private static final int SET_CONNECTION_TIMEOUT = 5000;
	private static final int SET_SOCKET_TIMEOUT     = 20000;
	public static String openUrl(String url, Parameters params,String method,String file) throws QumiException { 
		String result = "";
		try { 
			// The parameters go in the query of a GET and in the body of a POST.
			String query = "";
			if (params != null) {
				// Order follows HashMap iteration, so it is unspecified; for example {q: "a b"}
				// becomes q=a+b.
				for (Map.Entry<String, String> param : params.entrySet()) {
					query += (query.length() == 0 ? "" : "&") + URLEncoder.encode(param.getKey(), "UTF-8")
							+ "=" + URLEncoder.encode(param.getValue(), "UTF-8");
				}
			}
			if (!HTTPMETHOD_POST.equals(method) && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			URL getUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();	
			connection.setConnectTimeout(SET_CONNECTION_TIMEOUT); 
			connection.setReadTimeout(SET_SOCKET_TIMEOUT);                                                                                                                                                                                                                                         
			if (HTTPMETHOD_POST.equals(method)) {
				connection.setRequestMethod(HTTPMETHOD_POST);
				connection.setDoOutput(true);
				connection.getOutputStream().write(query.getBytes("UTF-8"));
			}
			connection.connect();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream sbuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int readBytes = 0;
			// The whole body is buffered before decoding, so multi-byte UTF-8 characters split
			// across 512-byte reads stay intact.
			while ((readBytes = is.read(buffer)) != -1) {
				sbuffer.write(buffer, 0, readBytes);
			}
			is.close();
			result = new String(sbuffer.toByteArray(),"UTF-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new QumiException(e.toString(), -1);
		} catch (IOException e) {
			e.printStackTrace();
			throw new QumiException(e.toString(), -1);
		}
		return    result;	
	}
}

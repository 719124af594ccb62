package com.ixvarex.net;

import com.ixvarex.exception.QumiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpManager {
	private static final String HTTPMETHOD_GET      = "GET"; 
	private static final String HTTPMETHOD_POST     = "POST";
	private static final int SET_CONNECTION_TIMEOUT = 5000;
	private static final int SET_SOCKET_TIMEOUT     = 20000;
	public static String openUrl(String url, Parameters params,String method,String file) throws QumiException { 
		String result = "";
		try { 
			URL getUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();	
			connection.setConnectTimeout(SET_CONNECTION_TIMEOUT); 
			connection.setReadTimeout(SET_SOCKET_TIMEOUT);                                                                                                                                                                                                                                         
			connection.connect();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream sbuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int readBytes = 0;
			while ((readBytes = is.read(buffer)) != -1) {
				sbuffer.write(buffer, 0, readBytes);
			}
			result = new String(sbuffer.toByteArray(),"UTF-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return    result;	
	}
}

package com.alroto.xutil;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP client for one XHttpClientThread attempt: the given user agent and connection and read
 * timeouts; close() releases its connections.
 */
public class XHttpClient extends DefaultHttpClient
{
	private XHttpClient(HttpParams params)
	{
		super(params);
	}

	/**
	 * Both timeouts are in milliseconds; zero means wait without limit.
	 */
	public static XHttpClient newInstance(String userAgent, int connTimeoutMs, int readTimeoutMs)
	{
		HttpParams	params	= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeoutMs);
		// Socket read timeout: how long a read may wait between packets once connected.
		HttpConnectionParams.setSoTimeout(params, readTimeoutMs);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new XHttpClient(params);
	}

	public void close()
	{
		// Shuts the connection manager down, so this client cannot send again afterwards.
		getConnectionManager().shutdown();
	}
}

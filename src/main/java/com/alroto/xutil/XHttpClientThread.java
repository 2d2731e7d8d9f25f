/*
 * Runs one HTTP request described by an XHttpConn on its own thread and writes the outcome back
 * into that object. Each attempt sends either a POST with form fields parsed from the parameter
 * string or a GET with them appended to the URL, and on status 200 collects the UTF-8 body and
 * hands it to an XXmlParser. After at most two attempts an unresolved result becomes
 * XHTTP_OPEN_FAIL, and the connection's handler gets a message.
 */
package com.alroto.xutil;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class XHttpClientThread extends Thread
{
	static final String	XHTTP_ENCODING	= "utf-8";

	//
	// Web 연결
	//	  
	public static final int TIME_OUT_CONN		= 1000 * 10;		// 연결 타임아웃
	public static final int TIME_OUT_READ		= 1000 * 30;		// 읽기 타임아웃
	public static final int READER_BUFFER_SIZE	= 8196;				// 리더 읽는 버퍼사이즈

	XHttpConn			m_Conn;

	/**
	 * Created by the first constructor call and shared by all instances; it only feeds the user
	 * agent string.
	 */
	static private Random m_Random	= null;
	
	public XHttpClientThread(XHttpConn conn)
	{
		if (m_Random == null)
		{
			m_Random	= new Random();
		}
		m_Conn	= conn;
	}

	@Override public void run()
	{
		// An empty or null URL records XHTTP_PARAM_URL_ERROR and returns before any message is
		// sent or the thread reference is cleared.
		if (m_Conn.m_strUrl == null || m_Conn.m_strUrl.length() == 0)
		{
			m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_PARAM_URL_ERROR;
			return;
		}
		else
		{
			m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_UNKNOWN;
		}

		// A second attempt runs only when the first left the counter alone: a non-200 status, an
		// empty body, an IllegalArgumentException or a URISyntaxException.
		final int	nMaxTrying	= 2;		// 일단 2번만 시도해본다.
		int nTryCount = 0;
		while (nTryCount < nMaxTrying)
		{
			nTryCount++;
			// Two random ints in hex, so a draw of -1 prints as FFFFFFFF, giving agents like
			// xr_FFFFFFFF_1F.
			String	strAgent = String.format(
					"xr_%X_%X",
					m_Random.nextInt(), m_Random.nextInt() );
			
			XRedirectHandler	redirectHandler	= new XRedirectHandler();
			
			XHttpClient	httpClient	= XHttpClient.newInstance(strAgent, TIME_OUT_CONN, TIME_OUT_READ);    	
			httpClient.setRedirectHandler(redirectHandler);
			
			try
			{
				HttpUriRequest	httpReq		= null;
				HttpGet			httpGet		= null;
				HttpPost		httpPost	= null;
				if (m_Conn.m_bIsPostMethod == true)
				{
					String	url				= new String(m_Conn.m_strUrl);
					httpPost				= new HttpPost(url);
					httpReq					= httpPost;

					ArrayList<NameValuePair>	nameValuePairs	= null;
					String	strReqParam	= m_Conn.m_strParam;
					// Splits on '&' then on the first '=': "a=1&b&c=x=y" yields (a,1) and (c,x=y)
					// while b is dropped; the list exists, possibly empty, whenever the string is
					// non-empty.
					while (strReqParam != null && strReqParam.length() > 0)
					{
						if (nameValuePairs == null)
						{
							nameValuePairs	= new ArrayList<NameValuePair>();
						}

						int nFound = strReqParam.indexOf('&');
						String	strParamItem = strReqParam;
						if (nFound != -1)
						{
							strParamItem	= strReqParam.substring(0, nFound);
							strReqParam		= strReqParam.substring(nFound + 1);
						}
						else
						{
							strReqParam		= "";
						}
						
						nFound = strParamItem.indexOf('=');
						if (nFound != -1)
						{
							String	strName		= strParamItem.substring(0, nFound);
							String	strValue	= strParamItem.substring(nFound + 1);
							nameValuePairs.add(new BasicNameValuePair(strName, strValue));
						}
					}
					if (nameValuePairs != null) // 파라미터 있으면
					{
						UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity
								(nameValuePairs, XHTTP_ENCODING);
						httpPost.setEntity(entityRequest);
					}
				}
				else
				{
					// Only spaces and pipes are escaped, so "q=a b|c" becomes "q=a%20b%7Cc"; any
					// other character the URI constructor rejects lands in the URISyntaxException
					// branch.
					String	strReq	= m_Conn.m_strParam;
					if (strReq != null && strReq.length() > 0)
					{
						strReq	= strReq.replace(" ", "%20");
						strReq	= strReq.replace("|", "%7C");
					}
					else
					{
						strReq	= "";
					}
					
					String	url	= null;
					if (strReq != null && strReq.length() > 0)
					{
						url			= new String(m_Conn.m_strUrl + "?" + strReq);
					}
					else
					{
						url			= new String(m_Conn.m_strUrl);
					}

					httpGet		= new HttpGet(new URI(url));
					httpReq		= httpGet;
				}
				
				// 실제 요청
				try
				{
					HttpResponse	httpResponse	= httpClient.execute(httpReq);

					int status = httpResponse.getStatusLine().getStatusCode();  
					// Any other status leaves the result at XHTTP_UNKNOWN, so the loop tries
					// again.
					if (status == HttpURLConnection.HTTP_OK) // 성공
					{
						// Get hold of the response entity   
						HttpEntity	entity = httpResponse.getEntity();

						InputStream iStream	= entity.getContent();  
						try
						{
							InputStreamReader	isr				= new InputStreamReader(iStream, XHTTP_ENCODING);
							BufferedReader		bufferedReader	= new BufferedReader(isr, READER_BUFFER_SIZE);
							String	strLine	= bufferedReader.readLine(); 
							// Only a body with at least one line counts as success and ends the
							// retries.
							if (strLine != null)
							{
								nTryCount					= nMaxTrying;
								m_Conn.m_nWebOpenResult		= XHttpConn.XHTTP_200_OK;
								m_Conn.m_strResultBodyText	= "";
							}

							while(strLine != null) 
							{
								// Each line gets a trailing newline and each <br> becomes one, so
								// "a<br>b" is stored as a, newline, b, newline.
								strLine	= strLine.replace("<br>", "\n");
								m_Conn.m_strResultBodyText += strLine + "\n";
								strLine = bufferedReader.readLine();  
							}
							bufferedReader.close();  
						}
						catch (IOException e)
						{
							// A failed read keeps the lines already appended and marks the result
							// as an exception.
							nTryCount				= nMaxTrying;	// 마지막으로 멈춘다.~!
							
							e.printStackTrace();
							m_Conn.m_strException	= e.getMessage();
							m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_EXCEPTION_ERROR;
						}
						iStream.close();

						m_Conn.m_XmlParser		= new XXmlParser(
								m_Conn.m_strResultBodyText, m_Conn.m_strRootName, m_Conn.m_bRootHasChild);
					}
				}
				catch (ClientProtocolException e)
				{
					nTryCount				= nMaxTrying;	// 마지막으로 멈춘다.~!
					
					m_Conn.m_strException	= e.getMessage();
					m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_EXCEPTION_ERROR;
					e.printStackTrace();
				}
				catch (IOException e)
				{
					nTryCount				= nMaxTrying;	// 마지막으로 멈춘다.~!
					
					m_Conn.m_strException	= e.getMessage();
					m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_EXCEPTION_ERROR;
					e.printStackTrace();
				}
			}
			catch (UnsupportedEncodingException e)
			{
				nTryCount				= nMaxTrying;	// 마지막으로 멈춘다.~!
				
				m_Conn.m_strException	= "Unsupported encoding error!";
				m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_OPEN_FAIL;
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				// These two change neither the counter nor the result, so another attempt follows.
				e.printStackTrace();
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Each attempt has its own client, closed here whether or not it threw.
				httpClient.close();
			}
		}
		
		// Still unknown after the attempts means no attempt produced a usable answer, so the
		// result becomes XHTTP_OPEN_FAIL with a message for the user.
		if (m_Conn.m_nWebOpenResult == XHttpConn.XHTTP_UNKNOWN)
		{
			m_Conn.m_strException	= "인터넷 연결을 확인하여 주십시오.";
			m_Conn.m_nWebOpenResult	= XHttpConn.XHTTP_OPEN_FAIL;
		}

		if (m_Conn.m_ResultHandler != null)
		{
			// what carries the request type, arg1 the result code and obj the connection itself;
			// cancelConn nulls the handler, so a cancelled request sends nothing.
			Message	msg	= m_Conn.m_ResultHandler.obtainMessage();
			
			msg.what	= m_Conn.m_nRequestType;
			msg.arg1	= m_Conn.m_nWebOpenResult;
			msg.obj		= m_Conn;
			m_Conn.m_ResultHandler.sendMessage(msg);
		}

		m_Conn.m_connectionThread	= null;			// 완료 후 스레드를 해제
	}
}

/*
 * Tests XHttpConn against a local server. Its /list context records each request's method, raw
 * query and body in m_strRequest and replies with a fixed XML document: two item records plus a
 * total. open() starts a request whose record element is item, joins the connection thread, then
 * idles the main looper so the result message reaches m_Handler. A path ending in /slow blocks
 * until m_Release opens, so a request can be cancelled while in flight. The last test checks
 * XHandler's delayed timeout message.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XHttpConnTest
{
	HttpServer m_Server;
	String m_strRequest;
	String m_strUrl;
	CountDownLatch m_Release = new CountDownLatch(1);
	List<Message> m_Messages = new ArrayList<Message>();
	XHandler m_Handler = new XHandler()
	{
		@Override public void handleMessage(Message msg)
		{
			// The looper recycles a message once handleMessage returns, so a copy is kept for
			// later asserts.
			m_Messages.add(Message.obtain(msg));
		}
	};

	@Before public void startServer() throws Exception
	{
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer matches contexts by path prefix, so /list/slow is served here as well.
		m_Server.createContext("/list", exchange ->
		{
			try
			{
				if (exchange.getRequestURI().getPath().endsWith("/slow")) m_Release.await();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			m_strRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body;
			// The memo's br tag is left unclosed. The parser turns it into a newline, as
			// postSendsFormFieldsAndParsesReply asserts.
			byte[] reply = ("<list><total>2</total><item><name>one</name><memo>x<br>y</memo></item>"
					+ "<item><name>two</name></item></list>").getBytes("utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		m_Server.start();
		m_strUrl = "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/list";
	}

	@After public void stopServer()
	{
		m_Release.countDown();
		m_Server.stop(0);
	}

	XHttpConn open(boolean bPost, String strUrl) throws Exception
	{
		XHttpConn conn = new XHttpConn();
		// The request type comes back as the result message's what.
		conn.m_nRequestType = 7;
		conn.m_bIsPostMethod = bPost;
		assertTrue(conn.openUrl(m_Handler, "item", strUrl, "a=1&b=2"));
		// Joining the thread makes sure the result message has been posted before the looper is
		// idled.
		conn.m_connectionThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return conn;
	}

	@Test public void postSendsFormFieldsAndParsesReply() throws Exception
	{
		XHttpConn conn = open(true, m_strUrl);

		// A POST carries the fields in its body and has no query, so the raw query reads null.
		assertEquals("POST null a=1&b=2", m_strRequest);
		assertEquals(1, m_Messages.size());
		Message msg = m_Messages.get(0);
		assertEquals(7, msg.what);
		assertEquals(XHttpConn.XHTTP_200_OK, msg.arg1);
		assertSame(conn, msg.obj);
		// The parser makes each item a record and keeps total, which sits outside the records, as
		// an other value.
		XResultList list = conn.m_XmlParser.getResultList();
		assertEquals(2, list.size());
		assertEquals("one", list.get(0).get("name"));
		assertEquals("x\ny", list.get(0).get("memo"));
		assertEquals("two", list.get(1).get("name"));
		assertEquals("2", list.getOtherValue("total"));
	}

	@Test public void getSendsTheQueryString() throws Exception
	{
		XHttpConn conn = open(false, m_strUrl);

		// A GET appends the fields as the query and sends an empty body.
		assertEquals("GET a=1&b=2 ", m_strRequest);
		assertEquals(XHttpConn.XHTTP_200_OK, m_Messages.get(0).arg1);
		assertEquals(2, conn.m_XmlParser.getResultList().size());
	}

	@Test public void emptyUrlAndServerDownGiveErrors() throws Exception
	{
		// openUrl still returns true for an empty URL, but the error is only recorded in
		// m_nWebOpenResult and no message is posted.
		XHttpConn conn = open(true, "");
		assertEquals(XHttpConn.XHTTP_PARAM_URL_ERROR, conn.m_nWebOpenResult);
		assertEquals(0, m_Messages.size());	// reported only in the conn

		// With the server stopped the connection fails, and the handler gets an exception-error
		// message that carries the conn.
		m_Server.stop(0);
		conn = open(true, m_strUrl);
		assertEquals(XHttpConn.XHTTP_EXCEPTION_ERROR, m_Messages.get(0).arg1);
		assertSame(conn, m_Messages.get(0).obj);
	}

	@Test public void cancelConnSendsNoMessage() throws Exception
	{
		XHttpConn conn = new XHttpConn();
		conn.openUrl(m_Handler, "item", m_strUrl + "/slow", "");
		Thread thread = conn.m_connectionThread;
		// The cancel comes while the server holds the request open. After release the request
		// completes and records 200, yet no message reaches the handler.
		conn.cancelConn();
		m_Release.countDown();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(XHttpConn.XHTTP_200_OK, conn.m_nWebOpenResult);
		assertEquals(0, m_Messages.size());
	}

	@Test public void timeoutMessageArrivesAfterTheDelayUnlessRemoved()
	{
		m_Handler.postTimeoutMsg(500);
		// The timeout message arrives after exactly 500 ms of simulated time, not 1 ms sooner, and
		// its what is RESULT_TIME_OUT.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, m_Messages.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(XHandler.RESULT_TIME_OUT, m_Messages.get(0).what);

		m_Handler.postTimeoutMsg();
		// Removing the timeout before DEFAULT_TIME_OUT passes means only the earlier message is
		// ever received.
		m_Handler.removeTimeoutMsg();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(XHandler.DEFAULT_TIME_OUT));
		assertEquals(1, m_Messages.size());
	}
}

/*
 * Tests XFileDownloader against a local HttpServer on a free port. The server serves three fixed
 * paths, and any path under /slow blocks until m_Release opens, so a download can be held in
 * flight. The tests cover the static file helpers, what synchronous downloadFile returns and
 * leaves on disk for good, existing, empty and unreachable sources, and asynchronous
 * downloadFileFromWeb, which shares one download between callers of the same URL. setUp clears
 * XManager's statics first, because the downloader runs in a fresh application for each test.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XFileDownloaderTest
{
	Context m_Context = RuntimeEnvironment.getApplication();
	HttpServer m_Server;
	String m_strBase;
	File m_Dir;
	CountDownLatch m_Release = new CountDownLatch(1);

	void serve(String strPath, String strBody)
	{
		m_Server.createContext(strPath, exchange ->
		{
			try
			{
				// Only /slow requests wait on the latch; the other paths answer at once.
				if (strPath.startsWith("/slow")) m_Release.await();
			}
			catch (InterruptedException e)
			{
				// The handler interface cannot throw InterruptedException, so it is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
			// A length of -1 tells HttpServer that no body follows, which is how the empty file is
			// served. The other bodies are ASCII, so the character count equals the byte count.
			exchange.sendResponseHeaders(200, strBody.isEmpty() ? -1 : strBody.length());
			OutputStream out = exchange.getResponseBody();
			out.write(strBody.getBytes());
			out.close();
		});
	}

	@Before public void setUp() throws Exception
	{
		XManagerTest.resetManager();
		// Port 0 lets the system choose a free port, which is read back for m_strBase.
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/files/data.txt", "hello");
		serve("/files/empty.txt", "");
		serve("/slow/late.txt", "late");
		m_Server.start();
		m_strBase = "http://127.0.0.1:" + m_Server.getAddress().getPort();
		// The target directory is not created here; the first download test writes into it without
		// creating it first.
		m_Dir = new File(m_Context.getFilesDir(), "down");
	}

	@After public void stopServer()
	{
		// Opening the latch before stopping lets any /slow handler that is still blocked finish.
		m_Release.countDown();
		m_Server.stop(0);
	}

	String read(String strName) throws Exception
	{
		return new String(Files.readAllBytes(new File(m_Dir, strName).toPath()));
	}

	@Test public void fileHelpers() throws Exception
	{
		// Escaping uses lowercase hex, as in %7c for the bar. getLastPart keeps the text after the
		// last slash.
		assertEquals("a%20b%7cc", XFileDownloader.getPersentEscapesString("a b|c"));
		assertEquals("y.png", XFileDownloader.getLastPart("http://host/x/y.png"));

		File src = new File(m_Context.getFilesDir(), "src.bin");
		Files.write(src.toPath(), new byte[1000]);
		String strDest = src.getPath() + ".copy";
		assertTrue(XFileDownloader.isExist(src.getPath()));
		assertFalse(XFileDownloader.isExist(strDest));
		// copyFile returns the number of bytes copied. A missing source returns 0, as the last
		// assert shows.
		assertEquals(1000, XFileDownloader.copyFile(src.getPath(), strDest));
		assertTrue(XFileDownloader.isExist(strDest));
		assertEquals(1000, new File(strDest).length());

		assertEquals(0, XFileDownloader.copyFile(src.getPath() + ".missing", strDest));
	}

	@Test public void downloadFileSavesUnderTheLastPart() throws Exception
	{
		assertTrue(XFileDownloader.downloadFile(m_Context, m_strBase + "/files/data.txt", m_Dir.getPath(), true));
		assertEquals("hello", read("data.txt"));
		// A successful download leaves nothing behind in the cache directory.
		assertEquals(0, m_Context.getCacheDir().list().length);
	}

	@Test public void downloadFileKeepsOrRefusesOnOverwriteEmptyBodyAndBadUrl() throws Exception
	{
		m_Dir.mkdirs();
		Files.write(new File(m_Dir, "data.txt").toPath(), "old".getBytes());
		// With overwrite off and the file already present, the call still reports success but
		// keeps the old contents.
		assertTrue(XFileDownloader.downloadFile(m_Context, m_strBase + "/files/data.txt", m_Dir.getPath(), false));
		assertEquals("old", read("data.txt"));

		// An empty body, a string that is not a URL, and a path the server does not serve all
		// return false. None of them leaves a file in the target directory or the cache.
		assertFalse(XFileDownloader.downloadFile(m_Context, m_strBase + "/files/empty.txt", m_Dir.getPath(), true));
		assertFalse(new File(m_Dir, "empty.txt").exists());
		assertFalse(XFileDownloader.downloadFile(m_Context, "no such url", m_Dir.getPath(), true));
		assertFalse(XFileDownloader.downloadFile(m_Context, m_strBase + "/files/none.txt", m_Dir.getPath(), true));
		assertEquals(0, m_Context.getCacheDir().list().length);
	}

	@Test public void downloadFileFromWebMessagesWhenDoneAndSharesOneDownload() throws Exception
	{
		List<Integer> received = new ArrayList<Integer>();
		XHandler handler = new XHandler()
		{
			@Override public void handleMessage(Message msg)
			{
				received.add(msg.what);
			}
		};
		String strUrl = m_strBase + "/slow/late.txt";
		XFileDownloader first = XFileDownloader.downloadFileFromWeb(m_Context, strUrl, m_Dir.getPath(), true, handler, 41);
		// Both calls come while /slow is blocked, so the second caller joins the first download
		// and gets the same object back.
		XFileDownloader second = XFileDownloader.downloadFileFromWeb(m_Context, strUrl, m_Dir.getPath(), true, handler, 42);
		assertSame(first, second);

		m_Release.countDown();
		// Polls for up to 5 s (500 × 10 ms), idling the main looper each time so that the posted
		// completion messages reach the handler. The two message codes arrive in the order the
		// callers registered.
		for (int i = 0; i < 500 && received.size() < 2; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of(41, 42), received);
		assertEquals("late", read("late.txt"));
	}
}

package com.alroto.xutil;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.Random;

/**
 * Downloads a URL into a cache temp file, then copies it into a local folder; instances are
 * tracked in a static list so the same URL and path share one download.
 */
public class XFileDownloader
{
	// 특수 문자 처리
	public static String getPersentEscapesString(String strText)
	{
		// Null or empty input is returned unchanged. Only space and '|' are escaped, so "a b|c"
		// becomes "a%20b%7cc"; other characters pass through as given.
		if (strText == null || strText.length() == 0) return strText;
		strText	= strText.replace(" ", "%20");
		strText	= strText.replace("|", "%7c");
		return strText;
	}
	
	// URL 에서 파일 이름만 구함
	public static String getLastPart(String strUrl)
	{
		String	strLast	= getPersentEscapesString(strUrl);
		int nFound = strLast.lastIndexOf("/");
		if (nFound != -1)
		{
			strLast	= strLast.substring(nFound + 1);
		}
		return strLast;
	}

	
	// 해당 파일이 있는지 검사
	public static boolean isExist(String strFile)
	{
		if (strFile == null || strFile.length() == 0) return false;
		// The path is escaped like a URL before the check, so a local name containing a space is
		// looked up in its "%20" form.
		strFile = getPersentEscapesString(strFile);
		File curFile = new File(strFile);
		if (curFile.exists())
		{
			return true;
		}
		return false;
	}


	// 파일 복사
	public static long copyFile(String strSrc, String strDest)
	{
		// Returns the number of bytes copied, or 0 on any failure, so 0 cannot tell an empty
		// source apart from an error.
		long nTransferred	= 0;
		try
		{
			File	srcFile		= new File(strSrc);
			File	destFile	= new File(strDest);
			// An existing destination is removed first, so it is replaced even when the copy then
			// fails.
			if (destFile.exists() == true)
			{
				destFile.delete();
			}

			// Both streams are closed when the block ends, also when the destination cannot be
			// opened.
			try (FileInputStream	inputStream		= new FileInputStream(srcFile);
				FileOutputStream	outputStream	= new FileOutputStream(destFile))
			{
				nTransferred = copyFile(inputStream, outputStream);

				outputStream.flush();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return 0;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return 0;
		}
		return nTransferred;
	}

	public static long copyFile(FileInputStream inputStream, FileOutputStream outputStream)
	{
		long nTransferred		= 0;
		try
		{
			FileChannel	fcIn	= inputStream.getChannel();
			FileChannel	fcOut	= outputStream.getChannel();

			// The loop repeats because transferTo may move fewer bytes than asked; the running
			// total is used as the start position on each pass.
			long nSize	= fcIn.size();
			while (nTransferred < nSize)
			{
				nTransferred += fcIn.transferTo(nTransferred, nSize, fcOut);
			}
			fcOut.close();
			fcIn.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return 0;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return 0;
		}
		return nTransferred;
    }
	
    
    /**
     * Returns true on success, and also when the destination already exists and bOverwrite is
     * false, even though the download still ran. Returns false when no Context is available, on an
     * empty body, or on a URL or I/O error.
     */
    public static boolean downloadFile(Context context, String strFileUrl, String strLocalDir, boolean bOverwrite)
    {
    	File	tempFile	= null;
    	try
		{
    		if (context == null)
    		{
    			context	= XManager.getContext();
    		}

    		if (context == null)
    		{
    			return false;
    		}
    		strFileUrl	= getPersentEscapesString(strFileUrl);
    		
			URL myFileUrl = new URL(strFileUrl);
			URLConnection conn = myFileUrl.openConnection();
			conn.connect();

			InputStream	urlInputStream	= conn.getInputStream(); 
			if (urlInputStream == null)
			{
				Log.e("", "Unable to create for FileUrl:"+strFileUrl);
			}

			// The name mixes a random 0 to 9999 value with the last six digits of the clock, so
			// parallel downloads rarely hit the same cache file.
			String	strTempFileName	= "temp_" + (new Random().nextInt(10000)) + "_" + (System.currentTimeMillis() % 1000000) +".tmp";
			tempFile		= new File(context.getCacheDir(), strTempFileName);
			if (tempFile.exists() == true)
			{
				tempFile.delete();
			}

			long	nTotalSize	= 0;
			// Both streams are closed when the block ends, also when a read or write throws.
			try (urlInputStream; FileOutputStream	tempOutputStream	=new FileOutputStream(tempFile))
			{
				byte[]	buf			= new byte[1024*16];
				int nRead = urlInputStream.read(buf);
				// The loop stops on read() returning -1 at end of stream; nTotalSize counts the bytes
				// written to the temp file.
				while (nRead > 0)
				{
					nTotalSize += nRead;
					tempOutputStream.write(buf, 0, nRead);
					nRead = urlInputStream.read(buf);
				}
			}
			
			String strFileName = getLastPart(strFileUrl);
			// A trailing '/' is added so the folder and file name join into one path.
			if (strLocalDir.endsWith("/") == false)
			{
				strLocalDir = strLocalDir + "/";
			}

			File	destFileDir	= new File(strLocalDir);
			destFileDir.mkdirs();
			
			File destFile = new File(strLocalDir + strFileName);
			if (destFile.exists() == true)
			{
				if (bOverwrite == false)
				{
					return true;
				}
				else
				{
					destFile.delete();
				}
			}

			// The size check comes after any delete of the old file, so with bOverwrite true an
			// empty body leaves no destination file.
			if (nTotalSize == 0)
			{
				return false;
			}

			try (FileInputStream	inputStream		= new FileInputStream(tempFile);
				FileOutputStream	outputStream	= new FileOutputStream(destFile))
			{
				FileChannel	fcIn	= inputStream.getChannel();
				FileChannel	fcOut	= outputStream.getChannel();

				long	nTransferred	= 0;
				long	nSize			= fcIn.size();
				while (nTransferred < nSize)
				{
					nTransferred += fcIn.transferTo(nTransferred, nSize, fcOut);
				}
				fcOut.close();
				fcIn.close();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// The temp file is removed on every return once it has been named.
			if (tempFile != null)
			{
				tempFile.delete();
			}
		}
		return true;
    }
	
    
	// 파일 다운로드 관리
    public XHandler	m_ResultHandler	= null;			// 다운로드 완료 후 결과 받아갈 핸들러
    public int		m_nResultMsgId	= 0;
    private String	m_strLinkUrl	= null;
    private String	m_strLocalPath	= null;
    private boolean	m_bOverwrite	= true;

    
    private void startDownload()
    {
    	m_Thread	= new XFileDownloadThread();
    	m_Thread.start();
    }

    
    /**
     * Runs the download off the calling thread, removes its instance from the shared list, then,
     * only on success, sends the message to every caller that asked for this download.
     */
    class XFileDownloadThread extends Thread
    {
        @Override public void run()
        {
        	boolean	bDownload	= false;
        	
        	bDownload	= downloadFile(null, m_strLinkUrl, m_strLocalPath, m_bOverwrite);

    		// 다 끝났으니 리스트에서 제거한다.
    		// The instance is only removed if the list lock is taken within the wait limit;
    		// otherwise it stays listed and later equal requests reuse it with no new download.
    		if (waitStartListObject() == true)
    		{
    			m_DownloadList.remove(XFileDownloader.this);
    			waitEndListObject();
    		}

        	if (bDownload == true)
        	{
        		updateUIPhoto();
        	}
        }

        void updateUIPhoto()
        {
        	for (Message msg: m_WaitingMsgList)
        	{
        		msg.sendToTarget();
        	}
        	if (m_ResultHandler != null)
        	{
        		m_ResultHandler.sendEmptyMessage(m_nResultMsgId);
        	}
        }
    }

    private	XFileDownloadThread	m_Thread	= null;
    // Messages of earlier callers of the same download, sent before m_ResultHandler's message.
    private	LinkedList<Message>	m_WaitingMsgList	= new LinkedList<Message>();

    
    // 현재 다운로드하고 있는 파일 목록을 관리
    private	static	LinkedList<XFileDownloader>	m_DownloadList	= null;
	private	static	volatile boolean			m_bListIsInUse		= false;
    
	/**
	 * Spin lock over the static list: polls every 20 ms for up to 5000 ms (5000 / 20 = 250 tries)
	 * and returns false if still busy. The first call creates the list and takes the lock at once.
	 * It is synchronized so the check and the set, and the list creation, happen in one thread
	 * at a time; waitEndListObject needs no monitor, so a waiting caller never blocks it.
	 */
	private static synchronized boolean waitStartListObject()
	{
		if (m_DownloadList == null)
		{
			m_DownloadList	= new LinkedList<XFileDownloader>();
			m_bListIsInUse	= true;
			return true;
		}

		final int	nMaxWaitTime	= 5000;
		final int	nWaitTime		= 20;
		final int	nMaxWaitCount	= nMaxWaitTime / nWaitTime;
		
		int nWaitCount	= 0;
		while (m_bListIsInUse == true)
		{
			if (nWaitCount >= nMaxWaitCount)
			{
				break;
			}

			try
			{
				nWaitCount++;
				Thread.sleep(nWaitTime);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		if(m_bListIsInUse == true)
		{
			return false;
		}

		m_bListIsInUse	= true;
		return true;
	}

	private static void waitEndListObject()
	{
		// Must follow every successful waitStartListObject, or the next caller waits the full 5
		// seconds and fails.
		m_bListIsInUse	= false;
	}

	// 외부에서 호출하는 함수
	public static XFileDownloader downloadFileFromWeb(Context context, String strLinkUrl, String	strLocalPath, boolean bOverwrite, XHandler resultHandler, int nResultMsgId)
	{
		XFileDownloader newDownloader = null;
		XManager.setContext(context);	// the download thread takes its context from XManager
		
		if (waitStartListObject() == false) return null;
		
		for (XFileDownloader downloader: m_DownloadList)
		{
			if (downloader == null) continue;
			if (downloader.m_strLinkUrl == null) continue;
			if (downloader.m_strLocalPath == null) continue;
			
			if (downloader.m_strLinkUrl.equals(strLinkUrl) == false) continue;
			if (downloader.m_strLocalPath.equals(strLocalPath) == false) continue;
				
			// 이미 있으므로 여기에 핸들러만 더 물려준다.
			// The earlier caller's message is kept, and all is set before the lock is released.
			if (downloader.m_ResultHandler != null && (downloader.m_ResultHandler != resultHandler || downloader.m_nResultMsgId != nResultMsgId))
			{
				downloader.m_WaitingMsgList.add(Message.obtain(downloader.m_ResultHandler, downloader.m_nResultMsgId));
			}
			downloader.m_ResultHandler	= resultHandler;
			downloader.m_nResultMsgId	= nResultMsgId;
			waitEndListObject();
			return downloader;
		}
		
		// 새로 만들어서 더해준다.
		newDownloader 	= new XFileDownloader();
		// The fields are set before the lock is released, so a matching request finds them.
		m_DownloadList.add(newDownloader);

		newDownloader.m_strLinkUrl		= strLinkUrl;
		newDownloader.m_strLocalPath		= strLocalPath;
		newDownloader.m_bOverwrite		= bOverwrite;
		newDownloader.m_ResultHandler	= resultHandler;
		newDownloader.m_nResultMsgId	= nResultMsgId;
		waitEndListObject();
		newDownloader.startDownload();
		
		return newDownloader;
	}

}

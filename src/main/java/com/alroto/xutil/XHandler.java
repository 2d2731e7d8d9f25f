/*
 * Adds timeout helpers to an Android Handler: postTimeoutMsg queues an empty message whose what is
 * RESULT_TIME_OUT (-1), by default after 60000 ms, and removeTimeoutMsg drops any such message
 * still queued.
 */
package com.alroto.xutil;

import android.os.Handler;
import android.os.Message;

public class XHandler extends Handler
{
	public	int	m_nTypeFlag	= 0;		// 해당 핸들러의 종류를 구분하려면...
	
	public void postTimeoutMsg()
	{
		postTimeoutMsg(DEFAULT_TIME_OUT);
	}

	public void postTimeoutMsg(long nDelayMS)
	{
		// 타임아웃 메시지 넣는다.
		sendEmptyMessageDelayed(RESULT_TIME_OUT, nDelayMS);
	}

	public void removeTimeoutMsg()
	{
		removeMessages(RESULT_TIME_OUT);
	}

	/**
	 * Clears a pending timeout message before the object is finalized.
	 */
	@Override protected void finalize() throws Throwable
	{
		removeTimeoutMsg();		// 혹시 달려 있는 타임 아웃 메시지를 지운다.
		super.finalize();
	}
    @Override public void handleMessage(Message msg)
    {
    	super.handleMessage(msg);
    }

    public final static		int	RESULT_TIME_OUT		= -1;
    public final static int DEFAULT_TIME_OUT	= 1000 * 60;
}

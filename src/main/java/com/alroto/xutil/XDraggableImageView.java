/*
 * Image view that the user can drag with one finger and that fires a long click after a two-second
 * press without movement. A down event records the touch point and schedules a delayed handler
 * message. A move past the tolerance cancels that message and shifts the view so the touch point
 * lands at its centre, and lifting the finger cancels it as well. m_bGoingOnLongClick is checked
 * again when the message arrives, so a move or up that came first suppresses the long click.
 */
package com.alroto.xutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class XDraggableImageView extends ImageView {
    public void init() {
    }

    public XDraggableImageView(Context context)
    {
        super(context);

        setFocusable(true);
    }

    public XDraggableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public XDraggableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private float m_fStartX = 0;
    private float m_fStartY = 0;
    static final int TOUCH_TOLERANCE = 4; // 4값보다 커야 움직임을 인식함 

    // for long click event
    public static final int MSG_FOR_LONG_CLICK = 2001;
    
    boolean m_bGoingOnLongClick = false;
    /**
     * The handler is bound to the looper of the thread that constructs the view, so handleMessage
     * and performLongClick run there.
     */
    Handler m_Handler = new Handler() { 
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == MSG_FOR_LONG_CLICK) {
    			if(m_bGoingOnLongClick) {
    				performLongClick();
    			}
    		}
    	}
    };
    
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        // The action is not masked, so pointer events from a second finger match no case and are
        // simply consumed.
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	m_fStartX = x;
	        	m_fStartY = y;
	        	
	        	// Long click action
	        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
	        	m_bGoingOnLongClick = true;
	    		// Clearing earlier messages first means only the latest press can trigger a long
	    		// click.
	    		m_Handler.sendEmptyMessageDelayed(MSG_FOR_LONG_CLICK, 2000);
	            break;
	            
	        case MotionEvent.ACTION_UP: 
	        	m_bGoingOnLongClick = false;
	        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
	        	
	        	clearStartPoint();
				invalidate();
	            break;
	        
	        case MotionEvent.ACTION_MOVE:
	        	if(processNavi(x, y)) {
	        		// Long click action
		        	m_bGoingOnLongClick = false;
		        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
		        	
	        		setUserNavi(x, y);
					invalidate();
	        	}
	            break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }
    
    private boolean processNavi(float x, float y) {
    	float tx = x - m_fStartX;
    	float ty = y - m_fStartY;
    	
    	// The test is strict and per axis: a shift of exactly 4 px on both axes does not count,
    	// 4.5 px on either does.
    	if( (Math.abs(tx) > TOUCH_TOLERANCE) ||
			 Math.abs(ty) > TOUCH_TOLERANCE) {
    		return true;
    	}
    	return false;
    }

    private void setUserNavi(float x, float y) {
    	// get current position
    	m_fStartX = x;
    	m_fStartY = y;
    	// Touch coordinates are local to the view, so the offset moves the touched point to the
    	// centre; e.g. width 100 and x 70 give tx 20, and the view moves 20 px right.
    	int tx = (int) (x - getWidth()/2);
    	int ty = (int) (y - getHeight()/2);
    	
    	this.layout(getLeft()+ tx, 
    				getTop() + ty, 
    				getRight() + tx,
    				getBottom() + ty);
    }
    
    /**
     * Resets the start point after a gesture ends; the next down event sets it again.
     */
    private void clearStartPoint() {
    	m_fStartY = 0;
    	m_fStartX = 0;
    }
}

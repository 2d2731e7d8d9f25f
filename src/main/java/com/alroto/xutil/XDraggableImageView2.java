/*
 * Image view that can be dragged with one finger, pinch-resized with two, and long-clicked after a
 * two-second still press. Touch handling is a small state machine in m_nMode: a down event starts
 * DRAG, a second finger with enough spread switches to ZOOM, and any finger lifting returns to
 * NONE until the next down. Drag moves the view so the touch point becomes its centre. Zoom damps
 * the pinch ratio, bounds the size to half and double the first measured size, and keeps the view
 * centred. Every move or pinch past the tolerance cancels the pending long-click message.
 */
package com.alroto.xutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressLint("HandlerLeak")
public class XDraggableImageView2 extends ImageView {
    public void init() {
    }

    public XDraggableImageView2(Context context) {
        super(context);
        
        setFocusable(true);
        init();
    }

    public XDraggableImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XDraggableImageView2(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private float m_fFirstWidth = 0;
    private float m_fFirstHeight = 0;
	/**
	 * Reference point for the drag tolerance test; processMove updates it after each move.
	 */
	private PointF m_pointTouchStart = new PointF();
	/**
	 * Finger spread when the second pointer went down; it is not updated while zooming, so each
	 * pinch move compares against that starting spread.
	 */
	private float m_fOldDist = 1f;
    
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Current gesture state: NONE, DRAG or ZOOM.
	 */
	private int m_nMode = NONE;
	
	
	static final float TOUCH_TOLERANCE = 4; // 4값보다 커야 움직임을 인식함 

	// for long click event
	public static final int MSG_FOR_LONG_CLICK = 2001;

	boolean m_bGoingOnLongClick = false;
	
	@SuppressLint("HandlerLeak")
	Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FOR_LONG_CLICK) {
				if (m_bGoingOnLongClick) {
					performLongClick();
				}
			}
		}
	};
	
	public boolean onTouchEvent(MotionEvent event) {
		float fCurX = event.getX();
		float fCurY = event.getY();

		// Masking strips the pointer index, so second-finger down and up events are recognised.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			m_pointTouchStart.set(fCurX, fCurY);
			m_nMode = DRAG;
			
        	// Long click action
        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
        	m_bGoingOnLongClick = true;
    		m_Handler.sendEmptyMessageDelayed(MSG_FOR_LONG_CLICK, 2000);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.i("fovent", "ACTION_POINTER_DOWN");

			// Long click action
        	m_bGoingOnLongClick = false;
        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
        	
			m_fOldDist = checkSpacing(event);
			Log.i("fovent", "m_fOldDist = " + m_fOldDist);

			// Two fingers closer than the tolerance leave the mode at DRAG, and no zoom happens
			// for that pinch.
			if (m_fOldDist > TOUCH_TOLERANCE) {
				m_nMode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_UP:
		// Lifting any finger ends both drag and zoom; moves are ignored until a new down event.
		case MotionEvent.ACTION_POINTER_UP:

			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("fovent", "ACTION_UP");
			} else {
				Log.i("fovent", "ACTION_POINTER_UP");
			}
			
			m_nMode = NONE;

			// Long click action
        	m_bGoingOnLongClick = false;
        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
        	
			clearPoints();
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE: 
			if (m_nMode == DRAG) {
				// Compared with the last applied position, so each step of a drag must exceed the
				// tolerance on its own.
				if(checkTolerance(fCurX, fCurY)) {

					// Long click action
		            m_bGoingOnLongClick = false;
		        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
		        	
					processMove(fCurX, fCurY);
					invalidate();
				}
			} else if (m_nMode == ZOOM) {
				// pinch zooming
				float fNewDist = checkSpacing(event);
				
				if (fNewDist > TOUCH_TOLERANCE ) {

					// Long click action
		        	m_bGoingOnLongClick = false;
		        	m_Handler.removeMessages(MSG_FOR_LONG_CLICK);
		        	
					// Ratio of the current spread to the spread at pinch start, e.g. 150 / 100
					// gives 1.5.
					float fScale = fNewDist / m_fOldDist;
					processScale(fScale);
					invalidate();
				}
			}
			
			break;
		}
		
		return true;
	}
	
	private void midScalePoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	private float checkSpacing(MotionEvent event) {
		// Euclidean distance between the first two pointers; it needs two pointers in the event,
		// which holds in ZOOM mode.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	private boolean checkTolerance(float fCurX, float fCurY) {
		float tx = Math.abs(fCurX - m_pointTouchStart.x);
		float ty = Math.abs(fCurY - m_pointTouchStart.y);
    	
		if( (tx > TOUCH_TOLERANCE) ||
			 ty > TOUCH_TOLERANCE) {
    		return true;
    	}
    	return false;
	}
	
	private void processMove(float fCurX, float fCurY) {
		// The first size seen is kept as the baseline for the zoom bounds; zero is read as not yet
		// measured.
		if(m_fFirstWidth == 0 || m_fFirstHeight == 0) {
			m_fFirstWidth = getWidth();
			m_fFirstHeight = getHeight();
		}

		int tx = (int) (fCurX - getWidth() / 2);
		int ty = (int) (fCurY - getHeight() / 2);

		layout(getLeft() + tx, getTop() + ty,
				getRight() + tx, getBottom() + ty);

		m_pointTouchStart.x = fCurX;
		m_pointTouchStart.y = fCurY;
	}
	
	private void processScale(float fScale) {
		if(m_fFirstWidth == 0 || m_fFirstHeight == 0) {
			m_fFirstWidth = getWidth();
			m_fFirstHeight = getHeight();
		}
		
		// 1에서 10%씩 업/다운 되도록 제한한다. 
		float scaleRate = 0.1f;
		// Damping example: a ratio of 1.5 becomes 1.05 and 0.5 becomes 0.95, so each move changes
		// the size by at most a tenth of the pinch ratio's distance from 1.
		if(fScale > 1) {
			fScale = (fScale - 1) * scaleRate + 1;
		} else {
			fScale = 1 - (1 - fScale) * scaleRate;
		}
		
 		float fWidth = getWidth();
 		float fHeight = getHeight();

        FrameLayout.LayoutParams param = null;
        int nWidth = getWidth();
        int nHeight = getHeight();
        int nLeft = getLeft();
        int nTop = getTop();
        
        // 크기 변경 
        float fScaledX = fWidth * fScale;
        float fScaledY = fHeight * fScale;
        // A step that would leave the range from half to double the baseline is dropped entirely;
        // e.g. with a 200 px baseline the width must stay within 100 to 400 px.
        if( (fScaledX < m_fFirstWidth/2) || (fScaledX > m_fFirstWidth*2) ) return;
        if( (fScaledY < m_fFirstHeight/2) || (fScaledY > m_fFirstHeight*2) ) return;
    	// New layout params keep the scaled size for later layout passes, while the layout call
    	// below applies it at once.
    	param = new FrameLayout.LayoutParams((int)(fScaledX), (int)(fScaledY));
        setLayoutParams(param);
        
        // 가운데 위치 
        nLeft += (int)((nWidth -fScaledX)/2);
        nTop += (int)((nHeight-fScaledY)/2);
        layout(nLeft, nTop, nLeft + (int)fScaledX, nTop + (int)fScaledY);
	}
	
	private void clearPoints() {
	}
}

/*
 * Tests three draggable views by feeding synthetic MotionEvents straight into a 100×100 view
 * inside a FrameLayout and advancing the main looper's clock. dragAndLongClick checks three things
 * for each view: a move inside its tolerance leaves the view in place and still lets the long
 * click fire after the hold time; a larger move shifts the view by the pointer's delta; and a down
 * followed by an up before the hold time fires no long click. The pinch test also checks that the
 * zoomable view grows around its centre and stops growing at twice its first size.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XDraggableViewTest
{
	Context m_Context = RuntimeEnvironment.getApplication();
	int m_nLongClicks = 0;

	/** Sends one event whose pointers stand at the given x, y pairs. */
	static void touch(View view, int nAction, float... xy)
	{
		// The values come in x, y pairs, so one pointer needs two values. An odd trailing value is
		// ignored.
		int nCount = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[nCount];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[nCount];
		for (int i = 0; i < nCount; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer ids run from 0 to count minus 1, and the down and event times are both 0.
		// Calling onTouchEvent directly skips the parent's touch dispatch.
		view.onTouchEvent(MotionEvent.obtain(0, 0, nAction, nCount, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	View inFrame(View view)
	{
		FrameLayout frame = new FrameLayout(m_Context);
		frame.addView(view, new FrameLayout.LayoutParams(100, 100));
		// Laying the view out gives it real bounds, so getLeft, getTop and getWidth mean something
		// before the first drag.
		view.layout(0, 0, 100, 100);
		// The listener counts each long click and returns true, which marks the click as consumed.
		view.setOnLongClickListener(v -> ++m_nLongClicks > 0);
		return view;
	}

	void idleFor(long nMs)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nMs));
	}

	/** A move within the tolerance keeps the view and the long click; past it, the view's centre follows. */
	void dragAndLongClick(View view, int nTolerance, long nHoldMs)
	{
		inFrame(view);
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		// With the image view's tolerance of 4, the pointer moves to (54, 46). That is still a
		// press, not a drag.
		touch(view, MotionEvent.ACTION_MOVE, 50 + nTolerance, 50 - nTolerance);
		assertEquals(0, view.getLeft());
		// The long click must not fire 10 ms before the hold time and must have fired by the hold
		// time: 2000 ms for the image views, 1000 ms for the text view.
		idleFor(nHoldMs - 10);
		assertEquals(0, m_nLongClicks);
		idleFor(10);
		assertEquals(1, m_nLongClicks);

		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		// The pointer moves from (50, 50) to (70, 40), a delta of +20 and -10. The view's left and
		// top shift by the same amounts, and its size stays 100.
		touch(view, MotionEvent.ACTION_MOVE, 70, 40);
		assertEquals(20, view.getLeft());
		assertEquals(-10, view.getTop());
		assertEquals(100, view.getWidth());
		// Idling past the hold time after a drag adds no long click; the count checked at the end
		// is still 1.
		idleFor(nHoldMs);

		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_UP, 50, 50);
		// A down then an up before the hold time cancels the pending long click, so the count
		// stays 1.
		idleFor(nHoldMs);
		assertEquals(1, m_nLongClicks);
	}

	@Test public void imageViewDragsAndLongClicks()
	{
		dragAndLongClick(new XDraggableImageView(m_Context), 4, 2000);
	}

	@Test public void textViewDragsAndLongClicks()
	{
		dragAndLongClick(new XDraggableTextView(m_Context), 5, 1000);
	}

	@Test public void pinchZoomViewDragsAndScalesWithinLimits()
	{
		dragAndLongClick(new XDraggableImageView2(m_Context), 4, 2000);

		XDraggableImageView2 view = (XDraggableImageView2) inFrame(new XDraggableImageView2(m_Context));
		touch(view, MotionEvent.ACTION_DOWN, 40, 50);
		// The second pointer lands 20 px from the first. That distance is the base for the pinch
		// ratio.
		touch(view, MotionEvent.ACTION_POINTER_DOWN, 40, 50, 60, 50);
		touch(view, MotionEvent.ACTION_MOVE, 30, 50, 70, 50);	// pinch ratio 2: a tenth of it, 1.1
		assertEquals(110, view.getWidth());
		assertEquals(110, view.getHeight());
		// The 10 px of growth is split evenly on both sides, so left moves to -5 and the centre
		// stays at 50. The layout params are updated as well.
		assertEquals(-5, view.getLeft());
		assertEquals(110, view.getLayoutParams().width);

		// Repeating the same move scales the current width by 1.1 again and truncates the result.
		// For example, 133 × 1.1 = 146.3 becomes 146, and 146 × 1.1 = 160.6 becomes 160.
		int[] nWidths = { 121, 133, 146, 160, 176, 193, 193 };	// 212 would pass double the first size
		for (int nWidth : nWidths)
		{
			touch(view, MotionEvent.ACTION_MOVE, 30, 50, 70, 50);
			assertEquals(nWidth, view.getWidth());
		}

		touch(view, MotionEvent.ACTION_POINTER_UP, 30, 50, 70, 50);
		touch(view, MotionEvent.ACTION_MOVE, 90, 90);	// lifting a finger ends the zoom and the drag
		assertEquals(193, view.getWidth());
	}
}

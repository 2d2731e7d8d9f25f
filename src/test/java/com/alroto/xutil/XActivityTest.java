/*
 * Robolectric tests for XActivity that check what its helpers do on screen. They cover a static
 * list of live activities that closeAllActivity finishes, a single wait dialog, alert dialogs
 * whose confirm button closes them, and long toasts with fixed messages. Each test starts from
 * setUp, which empties that list so activities left over from earlier tests are not counted, then
 * builds one activity through its full lifecycle.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XActivityTest
{
	ActivityController<XActivity> m_Controller;
	XActivity m_Activity;

	@Before public void setUp()
	{
		XActivity.closeAllActivity(null);	// the list is static: start empty
		// setup() runs create, start and resume, so the activity is registered in the list before
		// any test uses it.
		m_Controller = Robolectric.buildActivity(XActivity.class).setup();
		m_Activity = m_Controller.get();
	}

	@Test public void closeAllActivityFinishesOlderOnesAndDestroyedLeaveTheList()
	{
		XActivity a = m_Activity;
		XActivity b = Robolectric.setupActivity(XActivity.class);
		ActivityController<XActivity> c = Robolectric.buildActivity(XActivity.class).setup();
		XActivity d = Robolectric.setupActivity(XActivity.class);

		// Activities are created in the order a, b, c, d. Passing b finishes only a, the one
		// created before it; b and the later c and d stay open.
		XActivity.closeAllActivity(b);
		assertTrue(a.isFinishing());
		assertFalse(b.isFinishing() || c.get().isFinishing() || d.isFinishing());

		// Destroying c takes it out of the list. The null call below therefore finishes b and d
		// but never touches c.
		c.destroy();
		XActivity.closeAllActivity(null);
		assertTrue(b.isFinishing() && d.isFinishing());
		assertFalse(c.get().isFinishing());
	}

	@Test public void waitDialogShowsOnceAndCancels()
	{
		// An empty message falls back to the default text checked below.
		m_Activity.showWait("");
		ProgressDialog dlg = m_Activity.m_dlgWait;
		assertTrue(dlg.isShowing());
		assertEquals("Wait for a seconds...", shadowOf(dlg).getMessage());

		// A second call while the dialog shows keeps the same instance instead of stacking a new
		// one.
		m_Activity.showWait("other");
		assertSame(dlg, m_Activity.m_dlgWait);

		m_Activity.cancelWait();
		assertFalse(dlg.isShowing());

		m_Activity.showWait("Loading");
		dlg = m_Activity.m_dlgWait;
		assertEquals("Loading", shadowOf(dlg).getMessage());
		// The back key closes the dialog, which shows that the wait dialog is cancelable.
		dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dlg.isShowing());
	}

	@Test public void alertButtonDismissesAndAlertAndFinishFinishes()
	{
		AlertDialog dlg = m_Activity.showAlert("hello");
		assertEquals("hello", shadowOf(dlg).getMessage());
		// The positive button carries a fixed label rather than the platform's own text.
		assertEquals("확인", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so the dismiss, and the finish
		// later on, have happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		assertFalse(m_Activity.isFinishing());

		// The same button click now also finishes the activity, unlike the plain alert above.
		dlg = m_Activity.showAlertAndFinish("bye");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
		assertTrue(m_Activity.isFinishing());
	}

	@Test public void toastsShowTheirTextLong()
	{
		m_Activity.showToast("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// Every toast helper uses LENGTH_LONG. The two fixed-message helpers below reuse showToast
		// with their own text.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		m_Activity.toastRequestFail();
		assertEquals("요청이 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		m_Activity.toastResultIsEmpty();
		assertEquals("검색된 결과가 없습니다.", ShadowToast.getTextOfLatestToast());
	}
}

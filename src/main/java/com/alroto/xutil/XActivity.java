/*
 * Base activity that keeps a static, process-wide list of live instances and offers shared
 * wait-dialog, alert and toast helpers. Each instance adds itself in onCreate and removes itself
 * in onDestroy. closeAllActivity finishes the older entries while keeping a chosen activity and
 * every entry added after it. All three list methods bracket their work with useUIListStart and
 * useUIListEnd, a flag-based lock that must always be released, including on early returns. The
 * wait dialog is held per instance in m_dlgWait, so cancelWait, the back key and onDestroy can all
 * close the same dialog.
 */
package com.alroto.xutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.LinkedList;

public class XActivity extends Activity {

    // Tricky skill to handle UIList
    private static volatile boolean m_bUseUIList = false; 
    /**
     * Spins in 100 ms steps until the flag is clear, then sets it. It is synchronized so only one
     * thread at a time checks and sets the flag; useUIListEnd needs no monitor.
     */
    private static synchronized void useUIListStart() {
        // An interrupt is only printed and the loop keeps waiting, so the flag is always set on
        // return.
        while(m_bUseUIList) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        m_bUseUIList = true;
    }
    /**
     * Takes no monitor, so it can clear the flag while another thread is still spinning inside
     * useUIListStart, which sees the change through the volatile field.
     */
    private static void useUIListEnd() {
        m_bUseUIList = false;
    }
    /**
     * Registered activities in registration order, oldest first and newest last; it is guarded
     * only by the flag, not by synchronized blocks.
     */
    private static LinkedList<XActivity> m_UIList = new LinkedList<XActivity>();
    public static void addActivity(XActivity activity) {
        useUIListStart();
        // Duplicates are ignored, so registering the same activity twice still leaves one entry.
        int nIndex = m_UIList.indexOf(activity);
        if (nIndex == -1) {
            m_UIList.add(activity);
        }
        useUIListEnd();
        return;
    }

    public static void removeActivity(XActivity activity) {
        useUIListStart();
        // Removing an activity that is not listed changes nothing.
        int nIndex = m_UIList.indexOf(activity);
        if (nIndex != -1) {
            m_UIList.remove(activity);
        }
        useUIListEnd();
        return;
    }

    /**
     * Finishes listed activities. With null, every listed one is finished and the list ends empty;
     * otherwise the given activity and those registered after it survive.
     */
    public static void closeAllActivity(XActivity lastActivityForExcept) {
        useUIListStart();
        try {
            LinkedList<XActivity> lastList = new LinkedList<XActivity>();
            XActivity lastActivity = null;
            // Walks back from the newest entry, moving items into lastList with addFirst so their
            // order is kept. An argument that is not in the list leaves the list as it is and
            // finishes nothing.
            if (lastActivityForExcept != null && m_UIList.contains(lastActivityForExcept) == false) {
                // This return leaves before the release at the end of the method, so the flag has
                // to be cleared here.
                useUIListEnd();
                return;
            }
            if (m_UIList.size() > 0 && lastActivityForExcept != null) {
                lastActivity = m_UIList.getLast();
                while (lastActivity != null
                        && lastActivity != lastActivityForExcept) {
                    lastList.addFirst(lastActivity);
                    m_UIList.removeLast();
                    lastActivity = m_UIList.getLast();
                }
                lastList.addFirst(lastActivity); // add last activty for except
                m_UIList.removeLast();
            }

            // Example: with [A, B, X, C, D] and X as argument, lastList becomes [X, C, D], A and B
            // are finished, and the list is left as [X, C, D].
            for (XActivity activity : m_UIList) {
                if (activity == null) { continue; }
                // Activities already finishing are skipped, so finish is not called on them twice.
                if (activity.isFinishing()) { continue; }
                activity.finish();
            }
            m_UIList.clear();
            if(lastList != null && lastList.size() > 0) {
                m_UIList.addAll(lastList);
            }

        }catch(Exception e) { 
            // Any failure is printed and the method goes on to release the flag below.
            e.printStackTrace();
        }
        useUIListEnd();
        return;
    }
    
    // Handling on _onCreate_() 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registration runs after super.onCreate, so every created instance is listed until its
        // onDestroy runs.
        XActivity.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        XActivity.removeActivity(this);
        cancelWait(); // a showing wait dialog would leak its window
        super.onDestroy();
    }
    
    //====================================================================================    
    // Handling Dialog
    ProgressDialog m_dlgWait = null;
    /**
     * Null or empty text is replaced by a default message; the dialog has an empty title and
     * indeterminate progress and is shown at once.
     */
    private static ProgressDialog showWait(Activity curActivity, String strText) {
        if (strText == null || strText.length() == 0) {
            strText = "Wait for a seconds...";
        }
        return ProgressDialog.show(curActivity, "", strText, true);
    }
    public void showWait(String strText) {
        // Only one wait dialog per activity; a second call while one is showing keeps the first
        // dialog and its text.
        if (m_dlgWait != null && m_dlgWait.isShowing()) {
            return; // Already showing
        }
        m_dlgWait = showWait(this, strText);
        // The back key dismisses through cancelWait so m_dlgWait is also cleared; returning false
        // lets the dialog go on to handle the key as usual.
        m_dlgWait.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelWait();
                }
                return false;
            }
        });
    }
    public void cancelWait() {
        if(m_dlgWait != null && m_dlgWait.isShowing()) {
            m_dlgWait.dismiss();
        }
        // Cleared even when the dialog was already closed, so the next showWait always builds a
        // new one.
        m_dlgWait = null;
    }
    /**
     * Shows a one-button message box and returns it already showing, so the caller can still
     * dismiss it.
     */
    public AlertDialog showAlert(String strMsg) {
        // Message Box 생성하기 
        AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
        
        // Dialog Text 설정하기
        dlgAlert.setMessage(strMsg);
        
        // 버튼 설정하기 
        dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE, "확인", 
        		new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dlg, int which) {
    				dlg.dismiss();
    			} });
        dlgAlert.show();
        
        return dlgAlert;
    }
    public AlertDialog showAlertAndFinish(String strMsg) {
        // Message Box 생성하기 
        AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
        
        // Dialog Text 설정하기
        dlgAlert.setMessage(strMsg);
        
        // 버튼 설정하기 
        dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE, "확인", 
		   new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			} });
        
        // finish runs on every dismissal of this dialog, whether through the button or otherwise,
        // so closing the message always ends the activity.
        dlgAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
        
        dlgAlert.show();
        
        return dlgAlert;
    }
    
    //=====================================================================
    // Handling Toast message
    public void showToast(String strMsg) {
    	// Each toast helper shows its text for the long duration on this activity's context.
    	Toast.makeText(this, strMsg, Toast.LENGTH_LONG).show();
    }
    public void toastRequestFail() {
        Toast.makeText(this, "요청이 실패하였습니다.", Toast.LENGTH_LONG).show();
    }
    public void toastResultIsEmpty() {
        Toast.makeText(this, "검색된 결과가 없습니다.", Toast.LENGTH_LONG).show();
    }
}

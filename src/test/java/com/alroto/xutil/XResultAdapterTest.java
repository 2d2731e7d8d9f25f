/*
 * Checks that XResultAdapter shows each record's value for its key in both the row view and the
 * drop-down view, and shows empty text when a record lacks the key.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XResultAdapterTest
{
	@Test public void rowsShowTheirValueForTheKeyAndMissingShowsEmpty()
	{
		Context context = RuntimeEnvironment.getApplication();
		XResultList list = new XResultList();
		for (String strName : new String[] { "a", "b", null })
		{
			XResultMap map = new XResultMap();
			// The third record has only an id, so it has no value under name.
			map.put(strName == null ? "id" : "name", strName);
			list.add(map);
		}
		XResultAdapter adapter = new XResultAdapter(context, android.R.layout.simple_list_item_1,
				android.R.id.text1, "name", list);
		// The drop-down layout and text view id are set separately from the row layout; both views
		// are then checked against the same expected text.
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
		FrameLayout parent = new FrameLayout(context);

		String[] strExpected = { "a", "b", "" };
		for (int i = 0; i < strExpected.length; i++)
		{
			TextView view = (TextView) adapter.getView(i, null, parent);
			assertEquals(strExpected[i], view.getText().toString());
			view = (TextView) adapter.getDropDownView(i, null, parent);
			assertEquals(strExpected[i], view.getText().toString());
		}
	}
}

/*
 * Shows a list of result maps in list or spinner views, one text per row, taken from each map
 * under the key given at construction. Both the normal and the drop-down view go through bindView
 * once a layout and a TextView id are both known; if either is 0 the stock ArrayAdapter view is
 * used instead.
 */
package com.alroto.xutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class XResultAdapter extends ArrayAdapter<XResultMap>
{
	String m_strKey = null;

	int m_nLayout = 0;
	int m_nTextViewId = 0;
	/**
	 * 0 means setDropDownViewResource has not been called, which sends getDropDownView to the
	 * stock implementation.
	 */
	int m_nDropDownViewLayout = 0;
	int m_nDropDownTextViewId = 0;
	Context m_Context = null;
	LayoutInflater m_LayoutInflater = null;

	XResultList m_ResultList = null;

	public XResultAdapter(final Context context, final int resource, final int textViewResourceId,
			final String strKey, final XResultList list)
	{
		super(context, resource, textViewResourceId, list);
		m_strKey = strKey;
		m_Context = context;
		m_nLayout = resource;
		m_nTextViewId = textViewResourceId;
		m_ResultList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (m_nLayout == 0 || m_nTextViewId == 0)
			return super.getView(position, convertView, parent);

		return bindView(position, convertView, parent, m_nLayout, m_nTextViewId);
	}

	/**
	 * The base class also receives the layout, so its fallback path uses it too.
	 */
	public void setDropDownViewResource(final int resource, final int textViewResourceId)
	{
		super.setDropDownViewResource(resource);

		m_nDropDownViewLayout = resource;
		m_nDropDownTextViewId = textViewResourceId;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (m_nDropDownViewLayout == 0 || m_nDropDownTextViewId == 0)
		{
			return super.getDropDownView(position, convertView, parent);
		}

		return bindView(position, convertView, parent, m_nDropDownViewLayout, m_nDropDownTextViewId);
	}

	/**
	 * Reuses convertView when given and inflates otherwise, caching the inflater after the first
	 * use. If the child id is not found, the view is returned untouched; a null row or a missing
	 * key shows "".
	 */
	protected View bindView(int position, View convertView, ViewGroup parent, int nLayout, int nChild)
	{
		if (convertView == null)
		{
			if (m_LayoutInflater == null)
				m_LayoutInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = m_LayoutInflater.inflate(nLayout, null);
		}

		if (convertView == null)
			return null;

		TextView tvLabel = convertView.findViewById(nChild);

		if (tvLabel == null)
			return convertView;

		// set view text
		String strValue = null;
		if (m_ResultList != null)
		{
			strValue = m_ResultList.get(position) != null ? m_ResultList.get(position).get(m_strKey) : null;
		}
		if (strValue == null)
			strValue = "";
		tvLabel.setText(strValue);

		return convertView;
	}
}

/*
 * Holds the rows of a result as a list of XResultMap, plus a separate map of extra string values
 * that do not belong to any row. The extra map is written after the list during serialization and
 * read back in the same order.
 */
package com.alroto.xutil;

import java.io.Serializable;

public class XResultList extends java.util.ArrayList<XResultMap> implements Serializable
{
	/**
	 * Keeping this constant lets objects saved to files still deserialize after the class changes.
	 */
	private static final long serialVersionUID = 1603542237404287909L;

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
	{
		out.defaultWriteObject();
		out.writeObject(m_OtherValueMap);
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		m_OtherValueMap = (XResultMap) in.readObject();
	}

	public String toString()
	{
		String strOtherValueMapText = "null";
		if (m_OtherValueMap != null)
		{
			strOtherValueMapText = m_OtherValueMap.toString();
		}
		return "[other values = " + strOtherValueMapText + "]\n" + super.toString() + "\n";
	}

	private XResultMap m_OtherValueMap = null;

	public String getOtherValue(final String strParamKey)
	{
		// Returns null when no extra values exist, when the map is empty, or when the key is
		// missing.
		if (m_OtherValueMap == null || m_OtherValueMap.size() == 0)
		{
			return null;
		}
		return m_OtherValueMap.get(strParamKey);
	}

	public void setOtherValue(final String strParamKey, final String strParamValue)
	{
		// Null or empty keys are dropped; the map is created on first use.
		if (strParamKey == null || strParamKey.length() == 0)
		{
			return;
		}

		if (m_OtherValueMap == null)
		{
			m_OtherValueMap = new XResultMap();
		}

		m_OtherValueMap.put(strParamKey, strParamValue);
	}

}

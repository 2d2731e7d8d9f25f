/*
 * A row of string key/value pairs, with a separate public name and value for the row itself. Both
 * fields are serialized after the map's entries and printed ahead of them by toString.
 */
package com.alroto.xutil;

import java.io.Serializable;
import java.util.HashMap;

public class XResultMap extends HashMap<String, String> implements Serializable
{
	private static final long serialVersionUID = 3224368106685404204L;

	public String m_strName = null;
	public String m_strValue = null;

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
	{
		out.defaultWriteObject();
		out.writeObject(m_strName);
		out.writeObject(m_strValue);
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		// The reads must follow the write order in writeObject, name before value, or the two
		// fields swap.
		in.defaultReadObject();
		m_strName = (String) in.readObject();
		m_strValue = (String) in.readObject();
	}

	public String toString()
	{
		String strDesc = "\n{root name = " + m_strName;
		strDesc += ", root value = " + m_strValue + "}, \n";
		strDesc += super.toString();
		strDesc += "\n";

		return strDesc;
	}

}

package com.alroto.xutil;

import java.lang.reflect.Field;

public class XManagerTest
{
	/** XManager keeps the context and preferences in statics, which outlive a test's application. */
	static void resetManager() throws Exception
	{
		XManager.m_AppContext = null;
		Field prefs = XManager.class.getDeclaredField("m_AppPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}
}

/*
 * Tests XManager's static facade: typed preferences before and after setContext, an encrypted
 * string preference, resources and system services taken from the context, and serialising objects
 * to files. XManager keeps its context and preferences in statics that outlive each test's
 * application, so resetManager clears both before every test; XFileDownloaderTest calls it too.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XManagerTest
{
	Context m_Context = RuntimeEnvironment.getApplication();

	/** XManager keeps the context and preferences in statics, which outlive a test's application. */
	static void resetManager() throws Exception
	{
		// The context field can be assigned directly. The preferences field is private, so it is
		// cleared through reflection below.
		XManager.m_AppContext = null;
		Field prefs = XManager.class.getDeclaredField("m_AppPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	@Before public void setUp() throws Exception
	{
		resetManager();
	}

	@Test public void preferencesRoundTripAndClean()
	{
		XManager.setContext(m_Context);
		XManager.setPrefString("s", "text");
		XManager.setPrefInt("i", 7);
		// 1L << 40 is outside the int range, so reading it back checks that the long is not
		// truncated.
		XManager.setPrefLong("l", 1L << 40);
		XManager.setPrefBoolean("b", true);
		assertEquals("text", XManager.getPrefString("s", null));
		assertEquals(7, XManager.getPrefInt("i", 0));
		assertEquals(1L << 40, XManager.getPrefLong("l", 0));
		assertTrue(XManager.getPrefBoolean("b", false));

		// Once cleaned, every key falls back to the default passed to its getter.
		XManager.cleanAppPreference();
		assertEquals("none", XManager.getPrefString("s", "none"));
		assertEquals(0, XManager.getPrefInt("i", 0));
		assertFalse(XManager.getPrefBoolean("b", false));
	}

	@Test public void gettersGiveTheDefaultBeforeAContext()
	{
		// Without a context the setter leaves nothing readable, and every getter, the decrypting
		// one included, returns its default.
		XManager.setPrefString("s", "text");
		assertEquals("d", XManager.getPrefString("s", "d"));
		assertEquals(3, XManager.getPrefInt("i", 3));
		assertEquals(4L, XManager.getPrefLong("l", 4L));
		assertTrue(XManager.getPrefBoolean("b", true));
		assertEquals("d", XManager.getPrefStringS("s", "d"));
	}

	@Test public void encryptedPreferenceIsNotStoredPlain()
	{
		Provider bc = Security.getProvider("BC");
		Security.removeProvider("BC");
		Security.insertProviderAt(bc, 1);	// first, as on Android
		try
		{
			XManager.setContext(m_Context);
			XManager.setPrefStringS("secret", "p@ss word");
			// The plain getter reads back the stored form, which must differ from the input and
			// not be empty. The S getter decrypts it back to the original text.
			String strStored = XManager.getPrefString("secret", null);
			assertNotEquals("p@ss word", strStored);
			assertFalse(strStored.isEmpty());
			assertEquals("p@ss word", XManager.getPrefStringS("secret", null));
		}
		finally
		{
			// finally puts BC back at the end of the provider list, whatever the assertions above
			// did.
			Security.removeProvider("BC");
			Security.addProvider(bc);
		}
	}

	@Test public void stringsAndServicesComeFromTheContext()
	{
		XManager.setContext(m_Context);
		// Resources resolve through the context passed to setContext, here the framework's OK
		// string.
		assertEquals("OK", XManager.getString(android.R.string.ok));
		assertTrue(XManager.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager);
	}

	@Test public void objectFilesRoundTripAndMissingGivesNull()
	{
		XManager.setContext(m_Context);
		XResultList list = new XResultList();
		list.setOtherValue("total", "1");
		XResultMap map = new XResultMap();
		map.put("id", "9");
		map.m_strName = "row";
		map.m_strValue = "v";
		list.add(map);
		// saveObjectToFile writes through the stored context, while loadObjectFromFile takes the
		// context as an argument.
		XManager.saveObjectToFile(list, "list.obj");

		XResultList loaded = (XResultList) XManager.loadObjectFromFile(m_Context, "list.obj");
		// Besides list equality, the other values and each map's m_strName and m_strValue must
		// survive the round trip.
		assertEquals(list, loaded);
		assertEquals("1", loaded.getOtherValue("total"));
		assertEquals("row", loaded.get(0).m_strName);
		assertEquals("v", loaded.get(0).m_strValue);

		// A file that does not exist yields null rather than an exception.
		assertNull(XManager.loadObjectFromFile(m_Context, "missing.obj"));
	}
}

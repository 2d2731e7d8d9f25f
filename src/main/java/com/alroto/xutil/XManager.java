/*
 * Keeps one application Context and its default SharedPreferences in static fields, shared by
 * every method here. A first call to setContext or initAppPreference fills them; before that, the
 * typed getters return the caller's default and the setters do nothing. The S-suffixed string
 * methods pass values through password-based encryption and Base64 before storing and after
 * reading. Objects can also be written to and read back from app-private files with Java
 * serialization.
 */
package com.alroto.xutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class XManager
{
	public static final String PREF_UTF8 = "utf-8";

	// 密码与盐，用于加密偏好设置中的字符串
    public static final char[] SEKRIT1 = "com.alroto.xutil.type1".toCharArray();
    /**
     * encrypt and decrypt both build their key and parameters from these two arrays with an
     * iteration count of 20, so changing either makes values stored earlier by setPrefStringS fail
     * to decrypt.
     */
    public static final byte[] SEKRIT2 = "com.alroto.xutil.type2".getBytes();

	/**
	 * Methods here assign this field only while it is null, so the first context that arrives is
	 * the one kept.
	 */
	protected static Context m_AppContext = null;

	/**
	 * A null context is ignored, and so is every call after the first. getApplicationContext keeps
	 * a process-lifetime context rather than the caller's own.
	 */
	public static void setContext(final Context context)
	{
		if (context == null)
		{
			return;
		}

		if (m_AppContext == null)
		{
			m_AppContext = context.getApplicationContext();

			initAppPreference(m_AppContext);
		}
	}

	public static Context getContext()
	{
		return m_AppContext;
	}

	/**
	 * Created lazily from m_AppContext by initAppPreference or getAppPreferences; it stays null
	 * until a context is known.
	 */
	private static SharedPreferences m_AppPreferences = null;

	/**
	 * The argument is used only when no context is stored yet; otherwise the stored one supplies
	 * the preferences.
	 */
	public static void initAppPreference(final Context context)
	{
		if (m_AppContext == null)
		{
			m_AppContext = context.getApplicationContext();
		}

		if (m_AppPreferences == null)
		{
			m_AppPreferences = PreferenceManager.getDefaultSharedPreferences(m_AppContext);
		}
	}

	/**
	 * Removes every key with a synchronous commit; it does nothing before the preferences exist.
	 */
	public static void cleanAppPreference()
	{
		if (m_AppPreferences == null)
		{
			return;
		}
		SharedPreferences.Editor spEdit = m_AppPreferences.edit();
		spEdit.clear();
		spEdit.commit();
	}

	/**
	 * Returns null only when no context has been set; otherwise it creates the preferences on
	 * first use.
	 */
	public static SharedPreferences getAppPreferences()
	{
		if (m_AppPreferences == null)
		{
			if (m_AppContext != null)
			{
				m_AppPreferences = PreferenceManager.getDefaultSharedPreferences(m_AppContext);
			}
		}

		return m_AppPreferences;
	}

	/**
	 * This overload can supply the context itself through initAppPreference, for callers that
	 * never called setContext.
	 */
	public static SharedPreferences getAppPreferences(final Context context)
	{
		if (m_AppPreferences == null)
		{
			initAppPreference(context);
		}

		return m_AppPreferences;
	}

	/**
	 * Each getter checks the context rather than the preferences, because once a context exists
	 * getAppPreferences creates them and cannot return null.
	 */
	public static String getPrefString(String strKey, String strDefault)
	{
		if (m_AppContext == null)
		{
			return strDefault;
		}
		return getAppPreferences().getString(strKey, strDefault);
	}

	public static int getPrefInt(String strKey, int defValue)
	{
		if (m_AppContext == null)
		{
			return defValue;
		}
		return getAppPreferences().getInt(strKey, defValue);
	}

	public static long getPrefLong(String strKey, long defValue)
	{
		if (m_AppContext == null)
		{
			return defValue;
		}
		return getAppPreferences().getLong(strKey, defValue);
	}

	public static boolean getPrefBoolean(String strKey, boolean defValue)
	{
		if (m_AppContext == null)
		{
			return defValue;
		}
		return getAppPreferences().getBoolean(strKey, defValue);
	}

	/**
	 * commit writes synchronously, so the value is on disk when this returns; its boolean result
	 * is not checked.
	 */
	public static void setPrefString(String strKey, String strValue)
	{
		if (m_AppContext == null)
		{
			return;
		}
		if (m_AppPreferences == null)
		{
			initAppPreference(m_AppContext);
		}
		SharedPreferences.Editor spEdit = m_AppPreferences.edit();
		spEdit.putString(strKey, strValue);
		spEdit.commit();
	}

	/**
	 * The call inside the condition also creates the preferences, so m_AppPreferences is non-null
	 * when the editor is taken.
	 */
	public static void setPrefInt(String strKey, int nValue)
	{
		if (m_AppContext == null || getAppPreferences() == null)
		{
			return;
		}
		SharedPreferences.Editor spEdit = m_AppPreferences.edit();
		spEdit.putInt(strKey, nValue);
		spEdit.commit();
	}

	public static void setPrefLong(String strKey, long nValue)
	{
		if (m_AppContext == null || getAppPreferences() == null)
		{
			return;
		}
		SharedPreferences.Editor spEdit = m_AppPreferences.edit();
		spEdit.putLong(strKey, nValue);
		spEdit.commit();
	}

	public static void setPrefBoolean(String strKey, boolean nValue)
	{
		if (m_AppContext == null || getAppPreferences() == null)
		{
			return;
		}
		SharedPreferences.Editor spEdit = m_AppPreferences.edit();
		spEdit.putBoolean(strKey, nValue);
		spEdit.commit();
	}

	public static void setPrefStringS(String strKey, String strValue)
	{
		if (m_AppContext == null)
		{
			return;
		}
		if (m_AppPreferences == null)
		{
			initAppPreference(m_AppContext);
		}
		SharedPreferences.Editor spEdit = m_AppPreferences.edit();
		// A null or empty value is stored as an empty string, and a value that fails to encrypt is
		// stored unchanged.
		spEdit.putString(strKey, encrypt(strValue));
		spEdit.commit();
	}

	public static String getPrefStringS(String strKey, String strDefault)
	{
		if (m_AppContext == null)
		{
			return strDefault;
		}
		// When the key is absent, strDefault itself goes through decrypt: an empty default comes
		// back as "", and a default that fails decryption is returned unchanged by decrypt's
		// catch.
		String strValue = getAppPreferences().getString(strKey, strDefault);
		if (strValue != null)
		{
			strValue = decrypt(strValue);
		}
		else
		{
			strValue = strDefault;
		}

		return strValue;
	}

    private static String SECRIT_ALGORITHM = "PBEWithMD5AndDES";

    /**
     * Flow: UTF-8 bytes, then a PBE key from SEKRIT1, SEKRIT2 and 20 iterations, then a cipher in
     * encrypt mode, then Base64 without line breaks so the result is a single line.
     */
    protected static String encrypt(final String strSourceData)
    {
        try
        {
            // 1. 获得原始数据
            if (strSourceData == null || strSourceData.length() == 0)
            {
                return "";
            }
            byte[] bSourceData = strSourceData.getBytes("utf-8");
            if (bSourceData == null || bSourceData.length == 0)
            {
                return "";
            }
            // 2. 通过PBEKeySpec获得密钥
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(SECRIT_ALGORITHM);
            PBEKeySpec keySpec = new PBEKeySpec(SEKRIT1);
            PBEParameterSpec paramSpec = new PBEParameterSpec(SEKRIT2, 20);
            SecretKey key = keyFactory.generateSecret(keySpec);
            // 3. 根据密钥，生成能解析指定算法的Cipher实例
            Cipher pbeCipher = Cipher.getInstance(SECRIT_ALGORITHM);
            // 4. 初始化Cipher实例，设置为加密模式
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            byte[] encData = pbeCipher.doFinal(bSourceData);
            if (encData == null || encData.length == 0)
            {
                return "";
            }
            // Base 64
            return new String(Base64.encode(encData, Base64.NO_WRAP), "utf-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception; the caller then gets the plain input back.
        return strSourceData;
    }

    /**
     * Mirrors encrypt step for step, with the same password, salt and count; invalid Base64 or a
     * failed doFinal lands in the catch.
     */
    protected static String decrypt(final String strEncData)
    {
        try
        {
            // 1. 获得原始数据
            if (strEncData == null || strEncData.length() == 0)
            {
                return "";
            }
            byte[] bEncData = Base64.decode(strEncData, Base64.NO_WRAP);
            if (bEncData == null || bEncData.length == 0)
            {
                return "";
            }
            // 2. 通过PBEKeySpec获得密钥
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(SECRIT_ALGORITHM);
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT1));
            PBEParameterSpec paramSpec = new PBEParameterSpec(SEKRIT2, 20);
            // 3. 根据密钥，生成能解析指定算法的Cipher实例
            Cipher pbeCipher = Cipher.getInstance(SECRIT_ALGORITHM);
            // 4. 初始化Cipher实例，设置为解密模式
            pbeCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            byte[] decData = pbeCipher.doFinal(bEncData);
            if (decData == null || decData.length == 0)
            {
                return "";
            }
            return new String(decData, "utf-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // After a failure the input string is returned as it was.
        return strEncData;
    }

	/**
	 * Needs a context set earlier; it is read from m_AppContext without a null check.
	 */
	public static String getString(int nResId)
	{
		return m_AppContext.getString(nResId);
	}

	/**
	 * The given context is stored only when none is held, so the lookup always goes through the
	 * application context.
	 */
	public static Object getSystemService(final Context context, final String strServiceName)
	{
		if (m_AppContext == null && context == null)
			return null;
		if (m_AppContext == null)
			setContext(context);
		return m_AppContext.getSystemService(strServiceName);
	}

	public static Object getSystemService(final String strServiceName)
	{
		if (m_AppContext == null)
			return null;
		return m_AppContext.getSystemService(strServiceName);
	}

	/**
	 * Records the context first, then reads one serialized object from the app's private file. Any
	 * failure is printed and yields null, so the caller must check for null and cast the result
	 * itself.
	 */
	public static Object loadObjectFromFile(final Context context, final String strFileName)
	{
		setContext(context);

		if (getContext() == null)
		{
			return null;
		}
		try
		{
			FileInputStream fis = getContext().openFileInput(strFileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			Object obj = is.readObject();
			is.close();
			return obj;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serialization errors such as a non-serializable object are IOExceptions; they are printed
	 * and the method returns normally.
	 */
	public static void saveObjectToFile(Object saveObject, final String strFileName)
	{
		try
		{
			// Private mode overwrites any existing file; getContext() must already be set or this
			// throws.
			FileOutputStream fos = getContext().openFileOutput(strFileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(saveObject);
			os.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}

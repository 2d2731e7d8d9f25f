package com.alroto.xutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class XUtilFunc {

	/**
	 * Splits strText into lines no wider than breakWidth pixels as measured by textPaint, joined
	 * with newlines.
	 */
	public static String breakText(Paint textPaint, String strText, int breakWidth){
		StringBuilder sb = new StringBuilder();

		int endValue = 0;
		do{
			// Measures forward from the start of the remaining text and returns how many
			// characters fit within breakWidth. The loop stops once none fit, so any text left
			// that is too wide for even one character is silently dropped.
			endValue = textPaint.breakText(strText, true, breakWidth, null);			
			if(endValue>0){
				sb.append(strText.substring(0, endValue)).append("\n");
				strText = strText.substring(endValue);					
			}
		} while(endValue > 0);
	
		// Every chunk gets a trailing newline, so dropping the last character removes only the
		// final one. If breakText returns 0 on the first pass (empty text or zero width), sb is
		// empty and an empty string is returned.
		if (sb.length() == 0) {
			return "";
		}
		return sb.toString().substring(0,sb.length()-1);
	}
	
	public static final int REQUEST_CODE_FOR_CHECK_GPS = 20101;
	/**
	 * 
	 * @param curActivity - activity used to show the toast and to startActivityForResult
	 * @param bGoForSetting - open the location settings when GPS is off
	 * @return true if GPS is enabled
	 */
	public static boolean checkGPS(Activity curActivity, boolean bGoForSetting) {
		LocationManager lm = (LocationManager) curActivity.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPS) {
			return true;
		}
		Toast.makeText(curActivity, "GPS 사용을 체크해주세요 .", Toast.LENGTH_LONG).show();
		if (bGoForSetting) {
			curActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_FOR_CHECK_GPS);
		}
		return false;
	}
	
	/**
	 * GPS 좌표로 찾은 두 지점 사이의 거리 계산
	 */
	public static double GPSDistance(double P1_latitude,double P1_longitude,double P2_latitude,double P2_longitude)
	{
	    // Identical points return 0 directly. Otherwise sinSigma is 0 and atan2(0, 1) gives 0,
	    // which already works, but this avoids the rest of the arithmetic.
	    if(P1_latitude == P2_latitude && P1_longitude == P2_longitude){
	      return 0.;
	    }

	    double lat1 = P1_latitude * Math.PI / 180.;
	    double lng1 = P1_longitude * Math.PI / 180.;

	    double lat2 = P2_latitude * Math.PI / 180.;
	    double lng2 = P2_longitude * Math.PI / 180.;

	    double a = 6378137, b = 6356752.31414091, f = 0.0033528107; // WGS-84 ellipsoid
	    double L = lng2 - lng1;
	    double tanU1 = (1-f) * Math.tan(lat1);
	    double u1 = Math.atan(tanU1), sinU1 = Math.sin(u1), cosU1 = Math.cos(u1);
	    double tanU2 = (1-f) * Math.tan(lat2);
	    double u2 = Math.atan(tanU2), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);

	    // single pass of Vincenty's formula, lambda is not iterated
	    double lambda = L;
	    double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
	    double sinSqSigma = (cosU2*sinLambda) * (cosU2*sinLambda) +  (cosU1*sinU2-sinU1*cosU2*cosLambda) * (cosU1*sinU2-sinU1*cosU2*cosLambda);
	    double sinSigma = Math.sqrt(sinSqSigma);

	    double cosSigma = sinU1*sinU2 + cosU1*cosU2*cosLambda;

	    double sinAlpha = 0;
	    if( 0 == sinSqSigma ){
	      sinAlpha = 0;
	    }else{
	      sinAlpha = cosU1*cosU2*sinLambda / sinSigma;
	    }

	    // Equals 1 - sinAlpha^2. It is 0 only for an equatorial line, and then cos2SigmaM is set
	    // to 0 so the division is skipped.
	    double cosSqAlpha = Math.cos(Math.asin(sinAlpha))*Math.cos(Math.asin(sinAlpha));

	    double cos2SigmaM = 0;
	    if( 0 == cosSqAlpha ){
	      cos2SigmaM = 0;
	    }else{
	      cos2SigmaM = cosSigma - 2*sinU1*sinU2/cosSqAlpha;
	    }

	    double uSq = cosSqAlpha * (a*a - b*b) / (b*b);
	    double A = 1 + uSq/16384*(4096+uSq*(-768+uSq*(320-175*uSq)));
	    double B = uSq/1024 * (256+uSq*(-128+uSq*(74-47*uSq)));
	    double deltaSigma = B*sinSigma*(cos2SigmaM+B/4*(cosSigma*(-1+2*cos2SigmaM*cos2SigmaM)-
	        B/6*cos2SigmaM*(-3+4*sinSqSigma)*(-3+4*cos2SigmaM*cos2SigmaM)));
	    // Result is in metres because it is scaled by the semi-minor axis b.
	    double distance = b*A*(Math.atan2(sinSigma, cosSigma)-deltaSigma);

	    return distance;
	}
	
	/**
	 * 방위각 
	 */
    public static short GPSBearingP1toP2(double P1_latitude, double P1_longitude, double P2_latitude, double P2_longitude) {
    	
    	double Cur_Lat_radian = P1_latitude * (3.141592/180);
    	double Cur_Lon_radian = P1_longitude * (3.141592/180);
    	double Dest_Lat_radian = P2_latitude * (3.141592/180);
    	double Dest_Lon_radian = P2_longitude * (3.141592/180);
				 
    	double radian_distance = 0 ;
    	// Spherical central angle between the points. acos of a rounding result just above 1 gives
    	// NaN, and identical points give a distance of 0, which makes the next division 0/0.
    	radian_distance = Math.acos(Math.sin(Cur_Lat_radian) * Math.sin(Dest_Lat_radian) + Math.cos(Cur_Lat_radian) * Math.cos(Dest_Lat_radian) * Math.cos(Cur_Lon_radian - Dest_Lon_radian)) ;
    	double radian_bearing = Math.acos((Math.sin(Dest_Lat_radian) - Math.sin(Cur_Lat_radian) * Math.cos(radian_distance)) / (Math.cos(Cur_Lat_radian) * Math.sin(radian_distance))) ;
    	double true_bearing = 0 ;
    	// acos only covers 0 to 180 degrees, so a westward destination (negative sin of the
    	// longitude difference) is mirrored to 360 minus the angle.
    	if ( Math.sin(Dest_Lon_radian - Cur_Lon_radian) < 0 )
    	{
    		true_bearing = radian_bearing *(180/3.141592) ;
    		true_bearing = 360 - true_bearing ;
    	} else {
    		true_bearing = radian_bearing * (180/3.141592) ;
    	}
    	// Truncates toward zero, so 359.9 becomes 359. A NaN bearing casts to 0.
    	return (short) true_bearing ;
    }
	
	private static Ringtone m_Ringtone = null;
	private static volatile Thread m_VolumeThread = null;

	/**
	 * Any previous ringtone and vibration are stopped first, so only one m_Ringtone exists at a
	 * time. A previous volume thread is woken and waited for, so it restores the ring volume
	 * before the next one saves it. Nothing plays when no ringtone can be opened.
	 */
	public static void startRingtone(final Context context) {
		stopRingtone();
		if (m_VolumeThread != null) {
			m_VolumeThread.interrupt();
			try {
				m_VolumeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String sUriRingtone = Settings.System.DEFAULT_RINGTONE_URI.toString(); 
		if (TextUtils.isEmpty(sUriRingtone) == false) {
			m_Ringtone = RingtoneManager.getRingtone(context, Uri.parse(sUriRingtone));
			if (m_Ringtone == null) {
				return;
			}
			m_Ringtone.setStreamType(AudioManager.STREAM_RING);
			m_Ringtone.play();
			
			// Raises the ring stream to 80% of its maximum while playing, for example a maximum of
			// 7 gives (int)5.6 = 5. It then polls once a second and restores the saved volume when
			// the ringtone stops or m_Ringtone is cleared by stopRingtone.
			m_VolumeThread = new Thread() {
				@Override
				public void run() {
				    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					int nCurVolume = am.getStreamVolume(AudioManager.STREAM_RING);

					int nMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
					int nRingVolume = (int)(nMaxVolume*0.8f);
					am.setStreamVolume(AudioManager.STREAM_RING, nRingVolume, 0);

					while(m_Ringtone != null) {
						try {
	                        sleep(1000);
                        } catch (InterruptedException e) {
	                        e.printStackTrace();
                        }

						Ringtone ringtone = m_Ringtone;
						if (ringtone != null && ringtone.isPlaying() == false) {
							break;
						}
					}

					am.setStreamVolume(AudioManager.STREAM_RING, nCurVolume, 0);
				}
			};
			m_VolumeThread.start();
		}
	}

	public static void stopRingtone() {
		// Also cancels any ongoing vibration, even when no ringtone was playing.
		if (m_Vibrator != null) {
			m_Vibrator.cancel();
		}

		// Clearing m_Ringtone is also the signal that ends the volume thread started in
		// startRingtone.
		if (m_Ringtone != null && m_Ringtone.isPlaying() == true) {
			m_Ringtone.stop();
		}
		m_Ringtone = null;
	}

	static final long vibratePattern_Ring[] = new long[] { 0, 1000, 1000 };
	public static final long vibratePattern_Connection[] = new long[] { 200, 200, 100, 200, 100, 200 };
	static final long vibratePattern_Normal = 500;
	static final long vibratePattern_Noti = 500;
	private static Vibrator m_Vibrator = null;

	public static void vibrateSimple(Context context, long nMS) {
		if (m_Vibrator == null) {
			m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		m_Vibrator.vibrate(nMS);
	}

	/**
	 * nRepeat is the index in pattern to repeat from; -1 plays the pattern once.
	 */
	public static void vibrateRepeat(Context context, long[] pattern, int nRepeat) {
		if (m_Vibrator == null) {
			m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		m_Vibrator.vibrate(pattern, nRepeat);
	}


	private static volatile boolean m_bStartVibrateOrSoundMode = false;
	private static volatile Thread m_VibrateOrSoundThread = null;
	/**
	 * Vibrates for 1 s every 2 s, up to nRepeat times, with the ringtone playing, until
	 * stopVibrateOrSound clears the flag. The flag is checked only between sleeps, so stopping can
	 * take up to 2 s. A later start replaces the running thread, which then ends without stopping
	 * the new ringtone.
	 */
	public static void startVibrateOrSound(final Context context, final int nRepeat) {
		m_bStartVibrateOrSoundMode = true;
		m_VibrateOrSoundThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					startRingtone(context);
					for (int nCount=0; nCount < nRepeat && m_bStartVibrateOrSoundMode && m_VibrateOrSoundThread == Thread.currentThread(); nCount++) {
						vibrateSimple(context, 1000);
						Thread.sleep(2000);
					}
					if (m_VibrateOrSoundThread == Thread.currentThread()) {
						m_bStartVibrateOrSoundMode = false;
						stopRingtone();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		m_VibrateOrSoundThread.start();
	}
	
	public static void stopVibrateOrSound() {
		m_bStartVibrateOrSoundMode = false;
	}

	public static void notifyBySoundSetting(Context context) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = am.getRingerMode();
		int vtRinger = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

		//ringerMode == RINGER_MODE_SILENT 이면 진정 무음 이다. 아무것도 안한다.		
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			vibrateSimple(context, vibratePattern_Noti);
		} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			NotificationManager notiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			//무조건 notification wave 를 사용한다.
			notification.defaults |= Notification.DEFAULT_SOUND;
			//sound mode 에서는 vibration 은 따로 체크해서 진동해준다.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Always uses id 0, so each call replaces the previous notification from this app.
			notiMgr.notify(0, notification);
		}

		//기본적으로 vibrate setting 을 체크해서 진동해준다.
		if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			if (vtRinger == AudioManager.VIBRATE_SETTING_ON) {
				vibrateSimple(context, vibratePattern_Noti);
			}
		}
	}
	
	/**
	 * 최상위 Activity 의 className 이 주어진 className 인지 확인한다.
	 */
	public static boolean isTopActivityClass(Context context, String strClassName) {
		ActivityManager	activityManager	= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry, the foreground task, is needed to compare its top activity.
		List<ActivityManager.RunningTaskInfo> infoList = activityManager.getRunningTasks(1); 
		if(infoList!=null && infoList.size()>0) 
		{
			ActivityManager.RunningTaskInfo runningTaskInfo = infoList.get(0); 
			String topActivityName = runningTaskInfo.topActivity.getClassName();
			
			if(topActivityName.equals(strClassName)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static String getMD5Hex(String in) {
        MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
	        // getBytes uses the platform default charset, so non-ASCII input can hash differently
	        // across devices.
	        digest.update(in.getBytes());
	        byte[] hash = digest.digest();
	        // Hex of the positive BigInteger, padded with leading zeros to 32 characters.
	        return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	public static void hideKeyboard(View v) {
		if (v == null) {
			return;
		}
		
		Context cont = v.getContext();
        InputMethodManager imm =
        	(InputMethodManager) cont.getSystemService(Context.INPUT_METHOD_SERVICE);
         
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}	
}

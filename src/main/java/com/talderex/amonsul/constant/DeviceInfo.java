/*
 * Collects device identifiers and environment details from Android system services and assembles
 * them into one JSON object. generateDeviceInfo joins the telephony device id, Android ID,
 * hardware serial and Wi-Fi MAC address. That string feeds both an MD5-based id and a hash-code
 * id, so both change whenever any part changes. The other getters read model, carrier, OS release,
 * locale country and language, time-zone hour offset and screen size, and several of them return
 * null on failure. toJson turns each null into an empty string or a fixed default.
 */
package com.talderex.amonsul.constant;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talderex.amonsul.utils.AppInfoUtils;
import com.talderex.amonsul.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	
	/**
	 * Reads the ro.serialno property by reflectively calling Build's declared getString(String),
	 * after making it accessible. If any of the four caught reflection exceptions occurs, the
	 * result stays the empty string.
	 */
	public static String getDeviceSerial() {
		String serial = "";
        try {
            Class<?> clazz = Class.forName("android.os.Build");
            Class paraTypes = Class.forName("java.lang.String");
            Method method = clazz.getDeclaredMethod("getString", paraTypes);
            if(!method.isAccessible()){
                method.setAccessible(true);
            }
            serial = (String)method.invoke(new Build(), "ro.serialno");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return serial;
    }
	
    /**
     * The parts are joined with no separators, in the fixed order device id, Android ID, serial,
     * MAC, so part boundaries are lost: "ab" + "c" and "a" + "bc" give the same string. Null
     * values from the telephony id, Android ID, Build.SERIAL and MAC are replaced by empty strings
     * before joining.
     */
    public static String generateDeviceInfo(Context context) {
        String deviceId = getDeviceId(context);
        if(deviceId == null) {
            deviceId = "";
        }
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(android_id == null) {
            android_id = "";
        }
        String serial_id;
        // From Gingerbread on, the public Build.SERIAL field is used. Older releases fall back to
        // the reflective property read above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial_id = Build.SERIAL;
            if(serial_id == null) {
                serial_id = "";
            }
        } else {
            serial_id = getDeviceSerial();
        }

        String macAddress = "";
        // The MAC comes from the current Wi-Fi connection info. If there is no info object, the
        // MAC stays empty.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();

        if(wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
            if(macAddress == null) {
                macAddress = "";
            }
        }

        return deviceId + android_id + serial_id + macAddress;
    }

    /**
     * Any exception while gathering the info or hashing it, such as a failed system service
     * lookup, is caught and gives an empty string.
     */
    public static String generateDeviceId(Context context) {
        String md5String = "";
        try {
            String deviceInfo = generateDeviceInfo(context);
            md5String = Utils.getMD5String(deviceInfo);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return md5String;
    }

    /**
     * String.hashCode is a 32-bit int, so the returned long is a sign-extended int, and an empty
     * info string gives 0. Unlike generateDeviceId, exceptions here are not caught and reach the
     * caller.
     */
    public static long generateHashDeviceId(Context context) {
        String deviceInfo = generateDeviceInfo(context);
        return deviceInfo.hashCode();
    }

    /**
     * Returns null when there is no telephony service, when READ_PHONE_STATE is not granted, or
     * when the read throws. The permission is checked before the device id is read.
     */
    public static String getDeviceId(Context context) {

        String ret = null;
        
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            ret = null;
        } else {
            try {
                if (AppInfoUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    ret = telephonyManager.getDeviceId();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return ret;
    }
    
    
    /**
     * The context is not used. The value comes straight from Build.MODEL.
     */
    public static String getDevice(Context context) {
        return Build.MODEL;
    }

    
    /**
     * Follows the same null rules as getDeviceId: null without the telephony service, without
     * READ_PHONE_STATE, or when an exception is thrown.
     */
    public static String getCarrier(Context context) {
        
        String ret = null;
        
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            ret = null;
        } else {
            try {
                if (AppInfoUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    ret = telephonyManager.getNetworkOperatorName();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    
    public static String getOsVersion(Context context) {
        
        return Build.VERSION.RELEASE;
    }

    
    /**
     * Fills a fresh Configuration from system settings and uses its locale, falling back to the
     * default Locale when that locale is null. Returns null if anything throws.
     */
    public static String getCountry(Context context) {
        
        String ret = null;
        
        try {
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            
            if (config == null) {
                ret = null;
            } else {
                if (config.locale != null) {
                    ret = config.locale.getCountry();
                } else {
                    final Locale locale = Locale.getDefault();
                    ret = locale.getCountry();
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    
    /**
     * Does the same lookup as getCountry but returns the language code.
     */
    public static String getLanguage(Context context) {
        
        String ret = null;
        
        try {
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            
            if (config == null) {
                ret = null;
            } else {
                if (config.locale != null) {
                    ret = config.locale.getLanguage();
                } else {
                    final Locale locale = Locale.getDefault();
                    ret = locale.getLanguage();
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    
    /**
     * Reports the raw offset of the calendar's zone as whole hours in a string.
     * Calendar.getInstance(locale) uses the default time zone, so the locale picks only the
     * calendar type, not the zone. Daylight saving is left out because getRawOffset excludes it.
     * When the zone or the calendar is null, the fixed string "8" is used, and an exception gives
     * null.
     */
    public static String getTimeZone(Context context) {
        
        String ret = null;
        
        try {
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            
            if (config == null) {
                final Locale locale = Locale.getDefault();
                final Calendar c = Calendar.getInstance(locale);
                if (c != null) {
                    TimeZone zone = c.getTimeZone();
                    if (zone != null) {
                        // Integer division truncates toward zero. For example, 19,800,000 ms /
                        // 3,600,000 gives "5", and -12,600,000 ms gives "-3".
                        ret = "" + (zone.getRawOffset() / (60 * 60 * 1000));
                    } else {
                        ret = "8";
                    }
                } else {
                    ret = "8";
                }
            } else {
                if (config.locale != null) {
                    final Calendar c = Calendar.getInstance(config.locale);
                    if (c != null) {
                        TimeZone zone = c.getTimeZone();
                        if (zone != null) {
                            ret = "" + (zone.getRawOffset() / (60 * 60 * 1000));
                        } else {
                            ret = "8";
                        }
                    }
                } else {
                    final Locale locale = Locale.getDefault();
                    final Calendar c = Calendar.getInstance(locale);
                    if (c != null) {
                        TimeZone zone = c.getTimeZone();
                        if (zone != null) {
                            ret = "" + (zone.getRawOffset() / (60 * 60 * 1000));
                        } else {
                            ret = "8";
                        }
                    } else {
                        ret = "8";
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    
    /**
     * Formats the default display's metrics as width and height in pixels, for example "1080 x
     * 1920". Returns null if the window service lookup or the metrics read throws.
     */
    public static String getResolution(Context context) {
        
        String ret = null;
        
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            
            wm.getDefaultDisplay().getMetrics(dm);
            
            ret = String.valueOf(dm.widthPixels) + " x " + String.valueOf(dm.heightPixels);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    
    /**
     * Each getter's null becomes an empty string, except time zone, country and language, which
     * fall back to the fixed values "8", "CH" and "sz".
     */
    public static JSONObject toJson(Context context) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            
            // generateDeviceId and generateHashDeviceId each rebuild the full device info string,
            // so the identifier sources are queried twice per call.
            String temp = generateDeviceId(context);
            if(temp != null) {
                obj.put("did", temp);
            } else {
                obj.put("did", "");
            }

            // Only JSONException is caught in toJson, so a runtime failure inside
            // generateHashDeviceId propagates out of this method.
            temp = String.valueOf(generateHashDeviceId(context));
            if(temp != null) {
                obj.put("dido", temp);
            } else {
                obj.put("dido", "");
            }
            
            temp = getDevice(context);
            if(temp != null) {
                obj.put("dv", temp);
            } else {
                obj.put("dv", "");
            }

            temp = getCarrier(context);
            if(temp != null) {
                obj.put("cr", temp);
            } else {
                obj.put("cr", "");
            }
            
            temp = getTimeZone(context);
            if(temp != null) {
                obj.put("tz", temp);
            } else {
                obj.put("tz", "8");
            }
            
            temp = getCountry(context);
            if(temp != null) {
                obj.put("cn", temp);
            } else {
                obj.put("cn", "CH");
            }

            temp = getLanguage(context);
            if(temp != null) {
                obj.put("lu", temp);
            } else {
                obj.put("lu", "sz");
            }
            
            temp = getOsVersion(context);
            if(temp != null) {
                obj.put("osv", temp);
            } else {
                obj.put("osv", "");
            }
            
            temp = getResolution(context);
            if(temp != null) {
                obj.put("rt", temp);
            } else {
                obj.put("rt", "");
            }
            
            // The OS name is a constant. On a JSONException, the object built so far is still
            // returned.
            obj.put("os", "android");
            
        } catch (JSONException e) {
            
            e.printStackTrace();
        }

        return obj;
    }
}

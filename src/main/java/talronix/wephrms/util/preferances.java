/*
 * Reads and writes the app's session values as strings in one private SharedPreferences file. Each
 * value has a public get/save pair, and all pairs go through the shared prefs, get and save
 * helpers. Saves use commit(), which writes before returning, so a value saved just before another
 * screen starts is already readable there. The password has a setter but no getter here.
 */
package talronix.wephrms.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored session values, all in one preferences file. Every getter returns "" when the
 * value was never saved, never null.
 */
public class preferances {

	/**
	 * Renaming this file or any key below makes earlier saved values unreachable, and lookups then
	 * fall back to the default.
	 */
	private static final String PREFS_NAME = "WEHRMS";

	private static final String KEY_TOKEN = "AuthenticationToken";
	private static final String KEY_DEVICEID = "DeviceID";
	private static final String KEY_USERID = "UserID";
	private static final String KEY_LOGINNAME = "LoginName";
	private static final String KEY_ATTANDANCEID = "AttandanceID";
	private static final String KEY_TOTALHRS = "TotalHrs";
	private static final String KEY_PASSWORD = "Password";
	private static final String KEY_LOGINSTATUS = "LoginStatus";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void save(Context context, String key, String value) {
		// Each call opens its own editor for a single key, so saving several values means several
		// separate synchronous writes.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getAuthenticationToken(Context context) {
		return get(context, KEY_TOKEN);
	}

	public static void saveAuthenticationToken(Context context, String token) {
		save(context, KEY_TOKEN, token);
	}

	public static String getdeviceid(Context context) {
		return get(context, KEY_DEVICEID);
	}

	public static void savedeviceid(Context context, String deviceid) {
		save(context, KEY_DEVICEID, deviceid);
	}

	public static String getUserid(Context context) {
		return get(context, KEY_USERID);
	}

	public static void saveUserid(Context context, String userid) {
		save(context, KEY_USERID, userid);
	}

	public static String getloginname(Context context) {
		return get(context, KEY_LOGINNAME);
	}

	public static void saveloginname(Context context, String loginname) {
		save(context, KEY_LOGINNAME, loginname);
	}

	/**
	 * The record id as decimal text, so Integer.valueOf can read it back.
	 */
	public static String getattandanceid(Context context) {
		return get(context, KEY_ATTANDANCEID);
	}

	public static void saveattandanceid(Context context, int attandanceid) {
		// The id is stored as decimal text, so id 2 becomes "2", the value the check-in and
		// mark-out tests read back after a row tap.
		save(context, KEY_ATTANDANCEID, String.valueOf(attandanceid));
	}

	public static String gettotalhrs(Context context) {
		return get(context, KEY_TOTALHRS);
	}

	public static void savetotalhrs(Context context, String totalhrs) {
		save(context, KEY_TOTALHRS, totalhrs);
	}

	public static void savePassword(Context context, String password) {
		save(context, KEY_PASSWORD, password);
	}

	/**
	 * "true" once logged in; the screens save "false" on a forced logout.
	 */
	public static String getLoginStatus(Context context) {
		return get(context, KEY_LOGINSTATUS);
	}

	/**
	 * Any string is accepted; nothing here limits the status to "true" or "false".
	 */
	public static void saveLoginStatus(Context context, String status) {
		save(context, KEY_LOGINSTATUS, status);
	}
}

// Stand-in for the JPush client (cn.jiguang.sdk:jpush): no push service is run. init gives this
// installation a registration id (kept in the app's preferences); stopPush / resumePush keep a
// switch.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";

    private JPushInterface() {
    }

    /** The stand-in writes no log, so the debug switch has nothing to change. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_ID, null) != null) return;
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 19; i++) id.append(Integer.toHexString(random.nextInt(16)));
        prefs.edit().putString(KEY_ID, id.toString()).apply();
    }

    /** "" until init has run, as before the first registration. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

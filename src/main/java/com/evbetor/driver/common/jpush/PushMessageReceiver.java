/*
 * Handles JPush callbacks, most of which only log. When a notification arrives, it reads a "sound"
 * key from the extras JSON to pick a sound, then parses the same extras into PushData; for type
 * "RUNNING" it shows a QueuingInfoDialog on the top activity's UI thread. Opening a notification
 * brings the app forward, using the top activity if the app's process is running and the launch
 * intent otherwise. Both arrival and opening post the string "refreshWaybillHome" on the default
 * EventBus.
 */
package com.evbetor.driver.common.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.evbetor.baselib.util.LogUtil;
import com.evbetor.driver.R;
import com.evbetor.driver.common.manager.AppManager;
import com.evbetor.driver.mvp.model.entity.PushData;
import com.evbetor.driver.mvp.ui.dialog.QueuingInfoDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return super.getNotification(context, notificationMessage);
    }

    @Override

    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtil.INSTANCE.e(TAG, "[onMessage] " + customMessage);

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtil.INSTANCE.e(TAG, "[onNotifyMessageOpened] " + message);
        // The main process of an Android app is named after its package, so this asks whether the
        // app process is alive.
        if (isProessRunning(context, context.getPackageName())){
            // Builds a fresh intent for the top activity's class. With SINGLE_TOP, if that
            // activity is already on top it receives the intent rather than being created again.
            // NEW_TASK is required when starting an activity from a non-activity context.
            Intent notificationIntent = new Intent(context, AppManager.INSTANCE.getTopActivity().getClass());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(notificationIntent);
        }else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK with RESET_TASK_IF_NEEDED brings an existing task to the front the way the
            // launcher does, or starts one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
        // Posted after either branch, so subscribers refresh whether the app was resumed or
        // launched.
        EventBus.getDefault().post("refreshWaybillHome");
    }

    /**
     * Scans the running process list in order and returns true on the first process whose name
     * equals proessName exactly. It returns false when nothing matches.
     */
    public static boolean isProessRunning(Context context, String proessName){
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess:lists) {
            if (appProcess.processName.equals(proessName)){
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtil.INSTANCE.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        // JPush puts the extra of the tapped action button under this bundle key.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            LogUtil.INSTANCE.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Only these three literal values are told apart, and every branch only logs.
        if (nActionExtra.equals("my_extra1")) {
            LogUtil.INSTANCE.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtil.INSTANCE.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtil.INSTANCE.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtil.INSTANCE.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        LogUtil.INSTANCE.e(TAG, "[onNotifyMessageArrived] " + message);
        String extras = message.notificationExtras;
        // Null or empty extras skip the sound but still reach the Gson parse below.
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject extrasJson = new JSONObject(extras);
                // If the object has keys but no "sound" key, getString throws JSONException. The
                // empty catch swallows it, so no sound plays and the method continues.
                if (extrasJson.length() > 0) {
                    //自己定义的extra内的key
                    String soundName = extrasJson.getString("sound");
                    playSound(context, soundName);
                }

            } catch (JSONException e) {
            }
        }

        // Gson returns null for null or empty input, which the null check below covers.
        PushData pushData = new Gson().fromJson(message.notificationExtras,PushData.class);
        if (pushData != null && TextUtils.equals(pushData.getPushMessageType(),"RUNNING")) {
            // Views must be created on the main thread, so dialog creation is posted there. The
            // top activity is looked up again inside the Runnable, and the dialog binds to
            // whichever activity is on top when it runs.
            AppManager.INSTANCE.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QueuingInfoDialog queuingInfoDialog = new QueuingInfoDialog(AppManager.INSTANCE.getTopActivity(),message.notificationContent,pushData.getTemplateParam());
                    queuingInfoDialog.show();
                }
            });

        }
        // Posted for every arrived notification, whatever its type.
        EventBus.getDefault().post("refreshWaybillHome");

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtil.INSTANCE.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtil.INSTANCE.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogUtil.INSTANCE.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtil.INSTANCE.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        LogUtil.INSTANCE.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    /**
     * Starts from the default notification sound. Only the exact name "call.wav" switches to the
     * bundled raw resource, so for example "ding.wav" still plays the default sound.
     */
    public void playSound(Context context, String soundName) {
        //播放声音
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!TextUtils.isEmpty(soundName)) {
            try {
                if ("call.wav".equals(soundName)) {
                    // Builds an android.resource URI from the package name and the raw resource
                    // id.
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.call);
                } else {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each call plays the ringtone once and keeps no reference with which to stop it.
        Ringtone r = RingtoneManager.getRingtone(context, soundUri);
        r.play();
    }
}

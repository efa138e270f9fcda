// Stand-in for the JPush client (cn.jiguang.sdk:jpush): a notification that arrived, with the
// sender's extras as JSON text.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}

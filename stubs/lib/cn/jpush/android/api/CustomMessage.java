// Stand-in for the JPush client (cn.jiguang.sdk:jpush): a custom (in-app) message.
package cn.jpush.android.api;

public class CustomMessage {
}

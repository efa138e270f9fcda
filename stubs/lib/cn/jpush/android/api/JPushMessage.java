// Stand-in for the JPush client (cn.jiguang.sdk:jpush): the result of a tag, alias or mobile
package cn.jpush.android.api;

public class JPushMessage {
}

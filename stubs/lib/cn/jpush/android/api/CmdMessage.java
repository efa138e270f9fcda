// Stand-in for the JPush client (cn.jiguang.sdk:jpush): the result of an SDK command.
package cn.jpush.android.api;

public class CmdMessage {
}

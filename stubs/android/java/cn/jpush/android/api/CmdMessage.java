/* Stand-in for the JPush SDK's CmdMessage: a message handed to JPushMessageService callbacks (no fields are read). */
package cn.jpush.android.api;

public class CmdMessage {
}

/* Stand-in for the JPush SDK's JPushMessage: a message handed to JPushMessageService callbacks (no fields are read). */
package cn.jpush.android.api;

public class JPushMessage {
}

/* Stand-in for the JPush SDK's CustomMessage: a message handed to JPushMessageService callbacks (no fields are read). */
package cn.jpush.android.api;

public class CustomMessage {
}

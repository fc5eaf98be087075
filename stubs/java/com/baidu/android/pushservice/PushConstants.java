// Stand-in for the Baidu push SDK, written for this project: the broadcast contract between the
// push stand-in (PushManager, or a test that plays the push service) and the app's
// FrontiaPushMessageReceiver. All broadcasts go to the app's own package.
//
// ACTION_RECEIVE  a reply to a call: EXTRA_METHOD names it (METHOD_BIND, METHOD_UNBIND,
//                 METHOD_SET_TAGS, METHOD_DEL_TAGS, METHOD_LIST_TAGS), EXTRA_ERROR_CODE (int, 0 = ok),
//                 EXTRA_REQUEST_ID; bind adds EXTRA_APP_ID, EXTRA_USER_ID, EXTRA_CHANNEL_ID; set/del
//                 tags add EXTRA_SUCCESS_TAGS and EXTRA_FAIL_TAGS, list tags EXTRA_TAGS (string
//                 array lists).
// ACTION_MESSAGE  a pass-through message: EXTRA_MESSAGE_STRING, optional EXTRA_CUSTOM_CONTENT.
// ACTION_NOTIFICATION_CLICK  a tapped push notification: EXTRA_TITLE, EXTRA_DESCRIPTION,
//                 optional EXTRA_CUSTOM_CONTENT.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_list_tags";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_TAGS = "tags";

	public static final String EXTRA_MESSAGE_STRING = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
}

// Stand-in for the Umeng feedback SDK: a plain dialog that keeps the feedback locally in the
// "umeng_fb" preferences (key "feedback", a JSON array) since there is no feedback server.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.umeng.fb.util.FeedBackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMFeedbackService {
	private static Map<String, String> remarkMap = new HashMap<String, String>();
	private static FeedBackListener listener;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		// No reply server: there is never a new reply to notify about.
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap = map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
	}

	public static void setFeedBackListener(FeedBackListener l) {
		listener = l;
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle("反馈")
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						if (text.length() == 0) {
							return;
						}
						if (listener != null) {
							listener.onSubmitFB((Activity) context);
						}
						save(context, text);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static void save(Context context, String text) {
		SharedPreferences prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		try {
			JSONArray all = new JSONArray(prefs.getString("feedback", "[]"));
			JSONObject remark = new JSONObject();
			for (Map.Entry<String, String> e : remarkMap.entrySet()) {
				remark.put(e.getKey(), e.getValue());
			}
			JSONObject item = new JSONObject();
			item.put("content", text);
			item.put("remark", remark);
			all.put(item);
			prefs.edit().putString("feedback", all.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

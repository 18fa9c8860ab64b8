/*
 * Parses a Volley JSON reply of app comments and adds one CommentItemView per entry of
 * data.messages to the dialog's comments container. Each row gets name, score, content and time,
 * plus an avatar loaded by Picasso when image_url is non-empty. If the reply fails its checks, the
 * error callback runs with a null error instead.
 */
package com.qihoo.appstore.appinfo;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentResponseHandler implements Listener {
    final AppInfoDialog dialog;
    final Response.ErrorListener callback;

    CommentResponseHandler(AppInfoDialog dialog, Response.ErrorListener callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject json) {
        JSONObject data = null;
        try {
            String errno = json.optString("errno");
            // optString gives an empty string when errno is missing, so a missing errno fails like
            // any value other than "0"; a missing data object throws, is logged, and also leaves
            // data null.
            if ("0".equals(errno)) {
                data = json.getJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            callback.onErrorResponse(null);
        } else {
            try {
                data.optLong("total");
                JSONArray messages = data.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    CommentItemView view = new CommentItemView(dialog.getContext());
                    view.userNameView.setText(message.optString("username"));
                    // A score of "4" shows as "4 星评价".
                    view.scoreView.setText(message.optString("score") + " 星评价");
                    view.contentView.setText(message.optString("content"));
                    view.timeView.setText(message.optString("create_time"));
                    String imageUrl = message.optString("image_url");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Picasso.with(dialog.getContext()).load(imageUrl).into(view.avatarView);
                    }
                    // Rows are appended as they are parsed, so a JSONException on a later message
                    // stops the loop but keeps the rows already added.
                    dialog.layout.commentsContainer.addView(view);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows one user message passed in through the Intent extra "UserMessageInfo" and, when that
 * message is unread, asks the server to mark it read. initView reads the extra, sends
 * readUserMessage for an unread message, then fills the title, body and date views. Both the
 * on-screen back button and the hardware back key finish the screen, and each sets result code 112
 * only when the message arrived unread. Nothing here updates the local isread value, so both
 * checks still see the value that came in the Intent.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.net.entity.UserMessageInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Message taken from the launching Intent; set once in initView and read again by both back
     * handlers.
     */
    private UserMessageInfo userMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgdetail);
        initView();
    }

    private void initView() {
        // With no message there is nothing to show, so the activity finishes before touching any
        // view.
        userMessage = (UserMessageInfo) getIntent().getSerializableExtra("UserMessageInfo");
        if (userMessage == null) {
            finish();
        } else {
            if (userMessage.getIsread() == 0) {
                // The server call takes a list of ids, so the single id is wrapped in a
                // one-element list.
                List<Long> list = new ArrayList<Long>();
                list.add(userMessage.getId());
                readUserMessage(list);
            }
            ((TextView) findViewById(R.id.title)).setText(userMessage.getTitle());
            ((TextView) findViewById(R.id.contenttv)).setText(userMessage.getBody());
            ((TextView) findViewById(R.id.date)).setText(TimeUtils.getTime(userMessage.getCreateDate()));
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userMessage.getIsread() == 0) {
                        setResult(112, new Intent());
                    }
                    finish();
                }
            });
        }


    }


    /**
     * Handles the back key here so it sets the same result code as the back button; returns true
     * for back to mark the key consumed and passes every other key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (userMessage.getIsread() == 0) {
                setResult(112, new Intent());
            }
            flag = true;
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 消息已读
     *
     * @param megIds
     */
    public void readUserMessage(List<Long> megIds) {
        // Nothing waits on this request: success and failure are only logged, and nothing on
        // screen changes.
        VolleyUtil.getInstance(this).readUserMessage(megIds, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e("readUserMessage reponse:" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.e("readUserMessageonErrorResponse:" + volleyError.getMessage());
            }
        });
    }


}

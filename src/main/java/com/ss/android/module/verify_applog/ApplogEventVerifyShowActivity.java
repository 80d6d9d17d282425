/*
 * Shows the result of an applog verification passed in through the launching Intent: the "toast"
 * extra as a message, the "json" extra verbatim, and each entry of its "parameter" object on its
 * own line. onCreate sets the layout returned by getLayoutId, then loadContent binds the three
 * text views and fills them. Every failure on that path is swallowed, so missing extras or
 * malformed JSON leave the affected views with their layout text.
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ss.android.module.resources.ResourceIds;

import java.util.Iterator;

import org.json.JSONObject;

public class ApplogEventVerifyShowActivity extends Activity {

    TextView toastView;
    TextView jsonView;
    TextView paramView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        loadContent();
    }

    /**
     * Subclasses may return another layout, but it must still contain text_toast, text_json and
     * text_param.
     */
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.activity_applog_evnet_verify_show;
    }

    private void bindViews() {
        toastView = (TextView) findViewById(ResourceIds.ViewIds.text_toast);
        jsonView = (TextView) findViewById(ResourceIds.ViewIds.text_json);
        paramView = (TextView) findViewById(ResourceIds.ViewIds.text_param);

        Intent data = getIntent();
        String toast = data.getStringExtra("toast");
        String jsonStr = data.getStringExtra("json");
        if (toast != null) {
            toastView.setText(toast);
        }
        if(jsonStr != null) {
            // The raw JSON is shown before parsing, so it stays visible even when the parameter
            // block fails to parse.
            jsonView.setText(jsonStr);
            try {
                JSONObject jo = new JSONObject(jsonStr);
                JSONObject paramJo = jo.getJSONObject("parameter");
                Iterator<String> iterator = paramJo.keys();
                StringBuilder sb = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each key becomes an indented line followed by a blank line;
                    // {"parameter":{"a":1}} yields "   a  :  1" followed by two newlines.
                    sb.append("   "+key + "  :  " + paramJo.get(key).toString() + "\n");
                    sb.append("\n");
                }
                paramView.setText(sb.toString());
            } catch (Exception e) {
            }
        }
    }

    protected void loadContent() {
        try {
            bindViews();
        } catch (Exception e) {
        }
    }
}

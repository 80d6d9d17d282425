/*
 * Lets a tester set a user name, pick one demand from a list, and start applog verification for
 * it. onCreate builds the views and asks VerifyManager for the demand list, which arrives in
 * onDemandListLoaded. A tap on a row goes through DemandAdapter, which asks isSelectionAllowed (a
 * confirmed user name is required) and then calls onDemandChecked. Checking a row fetches its
 * event group, and onEventsLoaded hands it to VerifyManager.verifyEvents and dismisses the dialog;
 * unchecking or a fetch error turns verification off through EventsSenderBridge. userName and
 * forceFilter are static, so they carry over between dialogs in the same process.
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.module.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class VerifyDialog extends Dialog implements VerifyManager.DemandListListener, VerifyManager.EventListener, DemandAdapter.DemandAdapterListener {
    private Context context;
    private RecyclerView recyclerView;
    private List<DemandItem> demands;
    private DemandAdapter adapter;
    /**
     * Set only when a non-empty name is confirmed or prefilled in updateNameViews, and cleared by
     * clearName; isSelectionAllowed refuses every selection while it is empty.
     */
    private static String userName;
    /**
     * Instance name passed to verifyEvents as the user. setName fills it, and updateNameViews
     * overwrites it with the edited text.
     */
    private String name;
    private static boolean forceFilter;

    private EditText nameEdit;
    private TextView nameText;
    private Button clearButton;
    private CheckBox forceFilterBox;
    private View nameConfirmView;
    private View nameModifyView;

    public VerifyDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Call before show(), because onCreate reads name only once, when the dialog is first created.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.dialog_applog_verify_test, null, false);
        setContentView(layout);
        Window window = getWindow();
        // All view setup and the demand fetch sit inside this check, so a dialog without a window
        // binds no views and requests nothing.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            recyclerView = (RecyclerView) findViewById(ResourceIds.ViewIds.appplog_verify_recycler_view);
            demands = new ArrayList<>();
            // The adapter shares this list object, and onDemandListLoaded refills it in place
            // rather than replacing it, so the adapter sees the new rows.
            adapter = new DemandAdapter(demands, this);
            LinearLayoutManager llm = new LinearLayoutManager(context);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(llm);

            nameText = (TextView) findViewById(ResourceIds.ViewIds.nameText);
            nameEdit = (EditText) findViewById(ResourceIds.ViewIds.nameEdit);
            nameConfirmView = (View) findViewById(ResourceIds.ViewIds.nameConfirm);
            nameModifyView = (View) findViewById(ResourceIds.ViewIds.nameModify);
            nameConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateNameViews(false);
                }
            });
            nameModifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearName();
                }
            });

            forceFilterBox = (CheckBox) findViewById(ResourceIds.ViewIds.force_filter);

            // The saved flag is applied before the listener is attached, so restoring it shows no
            // toast and writes nothing back.
            forceFilterBox.setChecked(forceFilter);
            forceFilterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Toast.makeText(context, "重新选择需求后生效~", Toast.LENGTH_SHORT).show();
                    forceFilter = isChecked;
                }
            });

            clearButton = (Button) findViewById(ResourceIds.ViewIds.btn_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerifyManager.getInstance().clearPrefs(context);
                    resetNameViews();
                }
            });
            // A prefilled name goes through updateNameViews(true). That call stores it as userName
            // and saves it, but hides only the confirm view and leaves the edit field showing.
            if (!TextUtils.isEmpty(name)) {
                nameEdit.setText(name);
                nameText.setText(name);
                updateNameViews(true);
            }

            // Without a refresh, VerifyManager answers from its cached demand list when it has
            // one. Otherwise the result is posted back to this dialog later, on the main thread.
            VerifyManager.getInstance().fetchDemands(false, this);
        }
    }

    @Override
    public boolean isSelectionAllowed() {
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(context, "请输入用户名!!!", Toast.LENGTH_SHORT).show();
            // Refusing also switches the name row back to the edit field so the user can type a
            // name.
            resetNameViews();
            return false;
        }
        return true;
    }

    private void updateNameViews(boolean init) {
        // Empty text shows a toast and, when not init, hides the modify view. Non-empty text is
        // saved as userName, as this.name and under the "user" preference; when not init, the row
        // also switches from the edit field to the text view.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "名字不能为空!!!", Toast.LENGTH_SHORT).show();
        } else {
            if (!init) {
                nameText.setVisibility(View.VISIBLE);
                nameEdit.setVisibility(View.GONE);
                nameConfirmView.setVisibility(View.GONE);
                nameText.setText(name);
                Toast.makeText(context, "设置用户: " + name, Toast.LENGTH_SHORT).show();
            }
            nameModifyView.setVisibility(View.VISIBLE);
            userName = name;
            this.name = name;
            VerifyManager.saveUser(context, this.name);
        }
        if (init) {
            nameConfirmView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(name)) {
            nameModifyView.setVisibility(View.GONE);
        }

    }

    private void clearName() {
        // Only the static field is cleared; the saved "user" preference is kept until the clear
        // button calls clearPrefs.
        userName = null;
        resetNameViews();
        nameModifyView.setVisibility(View.GONE);
    }

    private void resetNameViews() {
        nameText.setVisibility(View.GONE);
        nameEdit.setVisibility(View.VISIBLE);
        nameConfirmView.setVisibility(View.VISIBLE);
        nameModifyView.setVisibility(View.GONE);
        nameEdit.setText("");
        nameModifyView.setVisibility(View.GONE);
    }

    @Override
    public void onDemandChecked(int position, boolean isChecked) {
        if (isChecked) {
            VerifyManager.getInstance().fetchEvents(demands.get(position), false, this);
        } else {
            EventsSenderBridge.setVerifyEnable(false);
        }
    }

    @Override
    public void onDemandListError(String msg) {
        Toast.makeText(context, "获取需求列表失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDemandListLoaded(List<DemandItem> items) {
        if (!com.bytedance.common.utility.collection.b.a(items)) {
            // Moves the RD test demand to the top of the list.
            for (DemandItem di : items) {
                String name = di.name;
                String item = "RD测试专用";
                if (item.equals(name)) {
                    // Removing while iterating is followed at once by break, so the iterator never
                    // advances after the change and no ConcurrentModificationException occurs.
                    items.remove(di);
                    items.add(0, di);
                    break;
                }
            }

            demands.clear();
            demands.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventsLoaded(DemandItem demand, EventGroup eventGroup) {
        Toast.makeText(context, "开始验证需求: " + demand.name, Toast.LENGTH_SHORT).show();
        // Passes the application context rather than the activity. The user is the instance field
        // name, not the static userName.
        VerifyManager.verifyEvents(context.getApplicationContext(), demand, eventGroup, name);
        // The callback may arrive after the dialog was closed, so it is dismissed only while it is
        // still showing.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onEventsError(DemandItem demand, String msg) {
        Toast.makeText(context, "获取事件列表失败: " + demand.name, Toast.LENGTH_SHORT).show();
        EventsSenderBridge.setVerifyEnable(false);
    }
}

package com.ss.android.module.verify_applog;

/**
 * A verification demand from the demand list: its id (the key) and name (the value); checked when
 * picked in the dialog.
 */
public class DemandItem {
    public final String id;
    public final String name;
    private boolean checked;

    public DemandItem(String key, String jsonValue) {
        this.id = key;
        this.name = jsonValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

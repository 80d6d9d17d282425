/*
 * Gathers the Android resource identifiers used by the applog verification screens under one
 * class. Code in this module reads ids from ResourceIds.ViewIds and ResourceIds.LayoutIds instead
 * of from the R class of com.aldenor.android.bach directly. Each field copies the R field of the
 * same name, so renaming a resource needs a matching change here and in every caller. The class
 * holds no state beyond these values and has no methods.
 */
package com.ss.android.module.resources;

public final class ResourceIds {
    /**
     * View ids looked up with findViewById. ApplogEventVerifyShowActivity uses text_toast,
     * text_json and text_param, and each DemandAdapter row uses verify_applog_demandname.
     * VerifyDialog uses the recycler id, the name ids, force_filter and btn_clear.
     */
    public static final class ViewIds {
        public static final int title = com.aldenor.android.bach.R.id.title;
        public static final int back = com.aldenor.android.bach.R.id.back;
        public static final int top_more_title = com.aldenor.android.bach.R.id.top_more_title;
        public static final int add_channel = com.aldenor.android.bach.R.id.add_channel;
        public static final int right_text = com.aldenor.android.bach.R.id.right_text;
        public static final int right_progress = com.aldenor.android.bach.R.id.right_progress;
        public static final int item_touch_helper_previous_elevation = com.aldenor.android.bach.R.id.item_touch_helper_previous_elevation;
        /**
         * Each view a caller looks up with one of these ids must exist in the layout that caller
         * inflated, or findViewById returns null and the following cast and call fail.
         */
        public final static int appplog_verify_recycler_view = com.aldenor.android.bach.R.id.appplog_verify_recycler_view;
        public final static int btn_clear = com.aldenor.android.bach.R.id.btn_clear;
        public final static int text_toast = com.aldenor.android.bach.R.id.text_toast;
        public final static int text_json = com.aldenor.android.bach.R.id.text_json;
        public final static int text_param = com.aldenor.android.bach.R.id.text_param;
        public final static int verify_layout = com.aldenor.android.bach.R.id.verify_layout;
        public final static int verify_applog_demandname = com.aldenor.android.bach.R.id.verify_applog_demandname;
        public final static int verify_applog_add = com.aldenor.android.bach.R.id.verify_applog_add;
        public final static int verify_applog_keyvalue_key_edit = com.aldenor.android.bach.R.id.verify_applog_keyvalue_key_edit;
        public final static int verify_applog_keyvalue_value_edit = com.aldenor.android.bach.R.id.verify_applog_keyvalue_value_edit;
        public final static int verify_applog_keyvalue_delete = com.aldenor.android.bach.R.id.verify_applog_keyvalue_delete;
        public final static int verify_applog_send = com.aldenor.android.bach.R.id.verify_applog_send;
        public final static int verify_applog_reset = com.aldenor.android.bach.R.id.verify_applog_reset;
        public final static int verify_applog_next_random = com.aldenor.android.bach.R.id.verify_applog_next_random;
        public final static int verify_log_v3_notin = com.aldenor.android.bach.R.id.verify_log_v3_notin;
        public final static int verify_log_v1_notin = com.aldenor.android.bach.R.id.verify_log_v1_notin;
        public final static int verify_log_v3_in = com.aldenor.android.bach.R.id.verify_log_v3_in;
        public final static int verify_log_v1_in = com.aldenor.android.bach.R.id.verify_log_v1_in;
        public final static int verify_log_random_one_true = com.aldenor.android.bach.R.id.verify_log_random_one_true;
        public final static int verify_log_random_one_false = com.aldenor.android.bach.R.id.verify_log_random_one_false;
        public final static int verify_log_random_double_true = com.aldenor.android.bach.R.id.verify_log_random_double_true;
        public final static int verify_log_random_all_true = com.aldenor.android.bach.R.id.verify_log_random_all_true;
        public final static int verify_log_random_all_false = com.aldenor.android.bach.R.id.verify_log_random_all_false;

        /**
         * Ids for the user-name row of VerifyDialog. The edit field and the text view swap
         * visibility, while nameConfirm and nameModify receive the click listeners that confirm or
         * clear the name.
         */
        public final static int nameEdit = com.aldenor.android.bach.R.id.nameEdit;
        public final static int nameConfirm = com.aldenor.android.bach.R.id.nameConfirm;
        public final static int nameText = com.aldenor.android.bach.R.id.nameText;
        public final static int nameModify = com.aldenor.android.bach.R.id.nameModify;
        /**
         * Id of the CheckBox that VerifyDialog restores from, and writes to, its static
         * forceFilter flag.
         */
        public final static int force_filter = com.aldenor.android.bach.R.id.force_filter;
    }


    /**
     * Layout ids passed to setContentView or LayoutInflater.inflate.
     * activity_applog_evnet_verify_show is used by the show activity and item_verify_applog_demand
     * for each demand row. dialog_applog_verify_test is the dialog's root, which VerifyDialog
     * casts to LinearLayout, so that layout's root must be one.
     */
    public static final class LayoutIds{
        public static final int title_bar = com.aldenor.android.bach.R.layout.title_bar;
        public final static int activity_applog_evnet_verify_show = com.aldenor.android.bach.R.layout.activity_applog_evnet_verify_show;
        public final static int item_verify_applog_keyvalue = com.aldenor.android.bach.R.layout.item_verify_applog_keyvalue;
        public final static int dialog_applog_verify_test = com.aldenor.android.bach.R.layout.dialog_applog_verify_test;
        public final static int dialog_applog_verify_case_test = com.aldenor.android.bach.R.layout.dialog_applog_verify_case_test;
        public final static int item_verify_applog_demand = com.aldenor.android.bach.R.layout.item_verify_applog_demand;
        public final static int dialog_applog_verify_case_keyvalue = com.aldenor.android.bach.R.layout.dialog_applog_verify_case_keyvalue;
    }
}

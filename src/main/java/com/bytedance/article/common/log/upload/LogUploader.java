/*
 * Uploads collected log files through the monitor log sender when a config object asks for it.
 * upload() checks the config flags and the network, then uses a per-key UploadState to allow only
 * one run at a time and at most one start per ten minutes. Each run happens on ThreadManager and
 * asks the collector registered under "debug_log" for file paths. Every file is read line by line,
 * its JSON lines are sent in batches with the monitor header attached, and the file is then
 * deleted. The collector is told when each file starts and whether it finished.
 */
package com.bytedance.article.common.log.upload;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.article.common.log.collect.LogFileCollector;
import com.bytedance.article.common.log.collect.LogFileRegistry;
import com.bytedance.frameworks.core.log.sender.LogSender;
import com.bytedance.frameworks.core.thread.ThreadManager;
import com.bytedance.frameworks.core.thread.ThreadTask;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.framwork.core.monitor.MonitorNetUtil;
import com.bytedance.framwork.core.util.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {

    class UploadState {
        /**
         * Created with lastUploadTime 0, so the ten-minute rule never holds back the first upload
         * for a key.
         */
        String filePath;
        long lastUploadTime;
        boolean uploading;

        UploadState(String filePath, long lastUploadTime){
            this.filePath = filePath;
            this.lastUploadTime = lastUploadTime;
            this.uploading = false;
        }

    }


    /**
     * Static, so the throttle and the in-progress flag are shared by every LogUploader in the
     * process.
     */
    private static final ConcurrentHashMap<String, UploadState> uploadStates = new ConcurrentHashMap<>();

    private Context context;

    /**
     * Fetched from MonitorManager on the first send that needs it and reused for every later
     * batch.
     */
    private volatile JSONObject header;

    public LogUploader(Context context) {
        if(context != null){
            this.context = context.getApplicationContext();
        }
    }

    public void upload(JSONObject uploadConfigObject) {

        if(uploadConfigObject == null || uploadConfigObject.length() <= 0 ){
            return;
        }

        // should_submit_debugreal must be a nonzero int; a missing key defaults to 0 and stops the
        // upload here.
        if(uploadConfigObject.optInt("should_submit_debugreal", 0) == 0){
            return;
        }
        // Wi-Fi is required unless the config switches it off: wifi_only false or wifi_only 0 each
        // lift the rule, and a missing key keeps it.
        boolean wifiOnly = uploadConfigObject.optBoolean("wifi_only", true) && uploadConfigObject.optInt("wifi_only", 1) == 1;

        if (!wifiOnly || MonitorNetUtil.isWifi(context)){
            if (MonitorNetUtil.isNetworkAvailable(context)) {
                List<String> uploadTypes = JsonUtils.optStringList(uploadConfigObject, "upload_type");
                // A null list from JsonUtils is treated as allowing every type; otherwise the list
                // must contain debug_log.
                if(uploadTypes == null ||  uploadTypes.contains("debug_log")) {
                    final long now = System.currentTimeMillis();
                    final UploadState state = getUploadState("debug_log");
                    // Returns silently while an earlier run for this key is still in progress.
                    if (state != null && !state.uploading) {
                        // upload at most once every ten minutes
                        if (now - state.lastUploadTime < 10 * 60 * 1000) {
                            return;
                        }
                        // Both fields are set before the task is queued, so the 600000 ms window
                        // counts from the start of a run, and a second upload() call cannot start
                        // an overlapping run.
                        state.uploading = true;
                        state.lastUploadTime = now;
                        ThreadManager.getInstance().execute(new ThreadTask() {
                            @Override
                            public void run() {
                                try {
                                    final LogFileCollector provider = LogFileRegistry.get("debug_log");
                                    if (provider != null) {
                                        List<String> filePaths = provider.getFiles();
                                        if (filePaths != null && !filePaths.isEmpty()) {
                                            for (String filePath : filePaths) {
                                                // A failure on one file is reported to the collector
                                                // as unsuccessful, and the loop moves on to the next
                                                // file.
                                                try {
                                                    provider.onUploadStart(filePath);
                                                    uploadAndDelete(filePath);
                                                    provider.onUploadFinish(filePath, true);
                                                } catch (Throwable throwable) {
                                                    provider.onUploadFinish(filePath, false);
                                                }
                                            }
                                        }
                                    }

                                } catch (Throwable t) {
                                    t.printStackTrace();
                                } finally {
                                    // Cleared in finally so that an exception never leaves the key
                                    // marked as uploading.
                                    state.uploading = false;
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    private void uploadAndDelete(String filePath) throws IOException, JSONException {
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        File file = new File(filePath);

        if (file.exists()) {
            uploadFile(file);
            // Deletion follows uploadFile; a failed delete throws, so the caller reports the file
            // as unsuccessful.
            if (file.exists() && !file.delete()) {
                throw new RuntimeException("file delete failed");
            }
        }
    }
    private void uploadFile(File file) throws IOException, JSONException {
        if(file == null || !file.exists()){
            return;
        }
        InputStream inputStream = null;
        try {
            String line = null;
            int lineCount = 0;
            LinkedList<String> lines = new LinkedList<>();
            inputStream = new FileInputStream(file);
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            // Example: a 250-line file is sent as batches of 101, 101 and 48 lines, because a
            // batch goes out once the count passes 100, and sendBatch empties the list.
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
                lineCount++;
                if (lineCount > 100) {
                    sendBatch(lines);
                    lineCount = 0;
                }
            }

            // Sends whatever is left; for an empty file or remainder the list is empty and
            // sendBatch sends nothing.
            sendBatch(lines);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Drains the list as it works, so the caller's list is empty afterwards. Any error is printed
     * rather than thrown, so uploadAndDelete still goes on to delete the file.
     */
    private void sendBatch(LinkedList<String> lines) {
        try {
            JSONObject payload = new JSONObject();

            JSONArray dataArray = new JSONArray();
            while (!lines.isEmpty()){
                String line = lines.poll();
                try {
                    JSONObject eventJson = new JSONObject(line);
                    dataArray.put(eventJson);
                } catch (Exception e) {
                    // lines that are not valid JSON are skipped
                }
            }

            // data is added only when at least one line parsed; since the payload is otherwise
            // empty, a batch made only of invalid lines sends nothing.
            if (dataArray.length() > 0) {
                payload.put("data", dataArray);
            }

            if (payload.length() > 0) {
                if (header == null) {
                    header = MonitorManager.getInstance().getHeader();
                }
                payload.put("header", header);

                LogSender.send(payload.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private UploadState getUploadState(String key)  {

        UploadState state = null;
        // An empty key returns null, which upload() treats as no upload; an unseen key gets a new
        // state with time 0.
        if (TextUtils.isEmpty(key)) {
            return state;
        }

        if (uploadStates.containsKey(key)) {
            state = uploadStates.get(key);
        } else {
            state = new UploadState(key, 0);
            uploadStates.put(key, state);
        }
        return state;
    }
}

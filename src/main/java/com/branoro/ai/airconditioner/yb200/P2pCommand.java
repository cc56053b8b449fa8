/*
 * Translates between the camera air conditioner's messages and Java calls: the command methods
 * build a JSON object with Json, starting with act, and send its text through
 * RecoLive.sendMessage, while parse reads one incoming notice and dispatches it to the
 * OnP2pCallback given at construction. File transfers go straight to RecoLive and do not use JSON.
 * Callbacks run on the thread that calls parse.
 */
package com.branoro.ai.airconditioner.yb200;

import com.branoro.ai.airconditioner.yb200.datas.FileInfo;
import com.weltarix.p2p.RecoLive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands the video screen sends to the camera air conditioner and the notices it reads
 * back, as JSON text over the p2p call. Every message names its kind in "act".
 * <p>
 * Sent: {"act":"video_live","op":"start|stop"}, {"act":"record","op":"start|stop"},
 * {"act":"light","mode":1|0} (1 fill light on, 0 automatic), {"act":"resolution","width":w,"height":h},
 * {"act":"file_query","type":t,"top":n,"skip":m}, {"act":"file_delete","file":name}. Files come
 * through the call's file transfer (RecoLive.requestGetFile).
 * <p>
 * Read: {"act":"state","p2p_enable":b,"width":w,"height":h,"light_mode":n,"recording":b,
 * "replaying":b,"video_name":s,"living":b}; {"act":"file_query","result":true,"files":[{"name":s,"type":t}]};
 * {"act":"file_delete","result":b,"file":s,"msg":s}; {"act":"alarm"}; {"act":"alarm_finish"}; any
 * other reply with "result":false is an error of that act.
 */
public class P2pCommand {
    /**
     * Values for the type argument of fileQuery.
     */
    public static String TYPE_VIDEO_ALL_QUERY = "video_all";
    public static String TYPE_VIDEO_ALARM_QUERY = "video_alarm";
    public static String TYPE_VIDEO_NORMAL_QUERY = "video_normal";

    public interface OnP2pCallback {
        void onStateChanged(AirConditionState state);

        void onError(String act, String error);

        void onDebugMsg(String msg);

        void onAlarm();

        void onAlarmFinish();

        void onFileInfo(List<FileInfo> fileInfo);

        void onDeleteFileResult(boolean result, String fileName, String msg);
    }

    private final RecoLive live;
    private final OnP2pCallback callback;

    public P2pCommand(RecoLive live, OnP2pCallback callback) {
        this.live = live;
        this.callback = callback;
    }

    /**
     * False only when the text is not a JSON object.
     */
    public boolean parse(String notifyJson) {
        JSONObject json;
        try {
            json = new JSONObject(notifyJson);
        } catch (JSONException e) {
            // Non-JSON text returns here, before any callback.
            return false;
        }
        // Every valid notice, whatever its act, goes to the debug callback first.
        callback.onDebugMsg(notifyJson);
        // A missing act becomes an empty string, which matches no act; with result false it still
        // reaches onError with an empty act.
        String act = json.optString("act");
        if ("state".equals(act)) {
            AirConditionState state = new AirConditionState();
            // Missing keys fall back to the same defaults AirConditionState starts with: video
            // allowed, 640 by 480.
            state.setP2PEnable(json.optBoolean("p2p_enable", true));
            state.setResolution(json.optInt("width", 640), json.optInt("height", 480));
            state.setLightMode(json.optInt("light_mode"));
            state.setVideoRecording(json.optBoolean("recording"));
            state.setVideoReplaying(json.optBoolean("replaying"));
            state.setVideoName(json.optString("video_name"));
            state.setVideoLiving(json.optBoolean("living"));
            callback.onStateChanged(state);
        } else if ("alarm".equals(act)) {
            callback.onAlarm();
        } else if ("alarm_finish".equals(act)) {
            callback.onAlarmFinish();
        } else if (!json.optBoolean("result", true) && !"file_delete".equals(act)) {
            callback.onError(act, json.optString("msg"));
        } else if ("file_query".equals(act)) {
            List<FileInfo> files = new ArrayList<FileInfo>();
            JSONArray array = json.optJSONArray("files");
            // No files array gives an empty list, and onFileInfo is still called.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                FileInfo info = new FileInfo();
                info.setFileName(item.optString("name"));
                info.setType(item.optString("type"));
                files.add(info);
            }
            callback.onFileInfo(files);
        }
        // Outside the chain, so a delete is reported whether it succeeded or not; here a missing
        // result counts as false, e.g. {"act":"file_delete"} gives (false, "", "").
        if ("file_delete".equals(act)) {
            callback.onDeleteFileResult(json.optBoolean("result"), json.optString("file"), json.optString("msg"));
        }
        return true;
    }

    public boolean changeResolution(int width, int height) {
        return send(command("resolution").put("width", width).put("height", height));
    }

    public boolean fileQuery(int top, int skip, String type) {
        // Example: fileQuery(10, 20, TYPE_VIDEO_ALARM_QUERY) sends act file_query with type
        // video_alarm, top 10 and skip 20.
        return send(command("file_query").put("type", type).put("top", top).put("skip", skip));
    }

    /** 0 when the request went out. */
    public int fileRequestDownload(String remoteName, String localPath) {
        return live.requestGetFile(remoteName, localPath);
    }

    public void fileCancelDownload() {
        live.cancelFile();
    }

    public boolean fileDelete(String name) {
        return send(command("file_delete").put("file", name));
    }

    public boolean startRecordVideo() {
        return send(command("record").put("op", "start"));
    }

    public boolean stopRecordVideo() {
        return send(command("record").put("op", "stop"));
    }

    public boolean infraredLightOpen() {
        return send(command("light").put("mode", 1));
    }

    public boolean autoInfraredLight() {
        return send(command("light").put("mode", 0));
    }

    public boolean startVideoLive() {
        return send(command("video_live").put("op", "start"));
    }

    public boolean stopVideoLive() {
        return send(command("video_live").put("op", "stop"));
    }

    private boolean send(Json json) {
        // Each command method returns what sendMessage returns for the text.
        return live.sendMessage(json.object.toString());
    }

    private static Json command(String act) {
        return new Json().put("act", act);
    }

    /** A JSONObject whose puts chain; the keys here are never null, so put cannot fail. */
    private static class Json {
        final JSONObject object = new JSONObject();

        Json put(String key, Object value) {
            try {
                object.put(key, value);
            } catch (JSONException e) {
                // Turns the checked JSONException into an unchecked one so the puts can chain.
                throw new IllegalStateException(e);
            }
            return this;
        }
    }
}

/*
 * Drives P2pCommand.parse with camera JSON notices, using a real RecoLive engine, and checks what
 * reaches the callback: the state object for state notices, and an ordered log of text entries for
 * the other callbacks. The callback stores the last state and appends to seen, so each test reads
 * back exactly what parse passed on.
 */
package com.branoro.ai.airconditioner.yb200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.ai.airconditioner.yb200.datas.FileInfo;
import com.weltarix.p2p.RecoLive;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class P2pCommandTest {
    /**
     * Each callback except onStateChanged and onDebugMsg appends one entry here, so the final
     * toString shows both which callbacks ran and their order.
     */
    final List<String> seen = new ArrayList<>();
    AirConditionState state;

    final P2pCommand command = new P2pCommand(new RecoLive(), new P2pCommand.OnP2pCallback() {
        public void onStateChanged(AirConditionState s) { state = s; }
        public void onError(String act, String error) { seen.add("error " + act + " " + error); }
        public void onDebugMsg(String msg) { }
        public void onAlarm() { seen.add("alarm"); }
        public void onAlarmFinish() { seen.add("alarm finish"); }
        public void onFileInfo(List<FileInfo> files) {
            for (FileInfo f : files) seen.add(f.getType() + " " + f.getFileName());
        }
        public void onDeleteFileResult(boolean ok, String file, String msg) { seen.add("deleted " + ok + " " + file); }
    });

    @Test
    public void stateNoticeSetsEveryField() {
        // One state notice must fill all the fields checked below: 1280 and 720 become
        // resolution[0] and [1].
        assertTrue(command.parse("{\"act\":\"state\",\"p2p_enable\":false,\"width\":1280,\"height\":720,"
                + "\"light_mode\":1,\"recording\":true,\"replaying\":true,\"video_name\":\"v1\",\"living\":true}"));
        assertFalse(state.isP2PEnable());
        assertEquals(1280, state.getResolution()[0]);
        assertEquals(720, state.getResolution()[1]);
        assertEquals(1, state.getLightMode());
        assertTrue(state.isVideoRecording() && state.isVideoReplaying() && state.isVideoLiving());
        assertEquals("v1", state.getVideoName());
    }

    @Test
    public void repliesListsAndRefusals() {
        // Two files of different types become two entries, in the order of the array.
        assertTrue(command.parse("{\"act\":\"file_query\",\"result\":true,\"files\":[{\"name\":\"a\",\"type\":\"video_alarm\"},"
                + "{\"name\":\"n\",\"type\":\"video_normal\"}]}"));
        // A refused record reply ends up in onError with its act and msg, giving "error record no
        // live video".
        assertTrue(command.parse("{\"act\":\"record\",\"result\":false,\"msg\":\"no live video\"}"));
        assertTrue(command.parse("{\"act\":\"file_delete\",\"result\":false,\"file\":\"x\",\"msg\":\"gone\"}"));
        assertTrue(command.parse("{\"act\":\"alarm\"}"));
        // parse reports false for this non-JSON text, and the final list shows it called no
        // callback.
        assertFalse(command.parse("reco_auth?token="));
        assertEquals("[video_alarm a, video_normal n, error record no live video, deleted false x, alarm]",
                seen.toString());
    }
}

package com.branoro.ai.airconditioner.yb200;

/**
 * The camera air conditioner's state as its last state notice told it: whether video is allowed,
 * the resolution, the fill light, and whether it records, replays or streams live video.
 */
public class AirConditionState {
    private boolean p2pEnable = true;
    private int[] resolution = {640, 480};
    private int lightMode;
    private boolean videoRecording;
    private boolean videoReplaying;
    private String videoName = "";
    private boolean videoLiving;

    public boolean isP2PEnable() {
        return p2pEnable;
    }

    public void setP2PEnable(boolean p2pEnable) {
        this.p2pEnable = p2pEnable;
    }

    /** [0] width, [1] height. */
    public int[] getResolution() {
        return resolution;
    }

    public void setResolution(int width, int height) {
        this.resolution = new int[]{width, height};
    }

    /** 1 the fill light is forced on, 0 automatic. */
    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public boolean isVideoRecording() {
        return videoRecording;
    }

    public void setVideoRecording(boolean videoRecording) {
        this.videoRecording = videoRecording;
    }

    public boolean isVideoReplaying() {
        return videoReplaying;
    }

    public void setVideoReplaying(boolean videoReplaying) {
        this.videoReplaying = videoReplaying;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public boolean isVideoLiving() {
        return videoLiving;
    }

    public void setVideoLiving(boolean videoLiving) {
        this.videoLiving = videoLiving;
    }
}

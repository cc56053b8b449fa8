package com.branoro.ai.airconditioner.yb200.datas;

/**
 * A recording the camera reports: its name and its kind ("video_alarm" for an intrusion clip,
 * "video_normal" for an ordinary recording).
 */
public class FileInfo {
    private String fileName;
    private String type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

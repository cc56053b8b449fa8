/*
 * Plain holder for one video entry's path, sizes, name and download state; statue 1 marks it
 * finished.
 */
package com.branoro.ai.airconditioner.yb200.videomanager.datas;

/**
 * describe:存储已下载文件信息
 */

public class DownLoadFile {
    public String fileLode;
    public float  fileSize;
    public float  fileCurrentSize;
    public int    time;
    public int    loaded;
    public String type;
    public String videoName;
    public int    statue; //0 没下载 1下载完
}

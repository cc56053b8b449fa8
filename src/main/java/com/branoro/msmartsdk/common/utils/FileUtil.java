/*
 * Reads a plugin's config.properties and looks up one entry by prefix. The two-argument form
 * builds the path, reads the whole file with the one-argument form, and scans its lines in order.
 */
package com.branoro.msmartsdk.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取插件目录中的文本文件
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * 插件目录中列出各页面文件名的属性文件，每行形如 "controlPanel:controlPanel.html"
     */
    private static final String PROPERTIES_FILE_NAME = "config.properties";

    /**
     * @return 文件的全部内容，读取失败时为空字符串
     */
    public static String ReadPropertiesFile(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with single newlines, so CRLF endings and a final newline are
                // dropped.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "read file failed : " + path + " " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * @param dir 插件目录
     * @param key 键，含冒号，例如 "controlPanel:"
     * @return 键后面的值，没有该键时为空字符串
     */
    public static String ReadPropertiesFile(String dir, String key) {
        String content = ReadPropertiesFile(dir + File.separator + PROPERTIES_FILE_NAME);
        for (String line : content.split("\n")) {
            line = line.trim();
            // The first line beginning with the key wins; key "controlPanel:" and line
            // "controlPanel: controlPanel.html " yield "controlPanel.html".
            if (line.startsWith(key)) {
                return line.substring(key.length()).trim();
            }
        }
        return "";
    }
}

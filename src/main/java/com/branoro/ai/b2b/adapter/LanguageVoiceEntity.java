/*
 * A plain holder for one row of the voice settings list; the constructor sets its three public
 * fields, and they may be changed directly.
 */
package com.branoro.ai.b2b.adapter;

/**
 * 语音设置列表的一行：key 为语言（LanguageEnum）或发音人（VoiceTypeEnum）的名称，或菜单项的标签；
 * type 0 语言，1 发音人，2 菜单项。
 */
public class LanguageVoiceEntity {

    public String key;
    public String name;
    public int type;

    public LanguageVoiceEntity(String key, String name, int type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }
}

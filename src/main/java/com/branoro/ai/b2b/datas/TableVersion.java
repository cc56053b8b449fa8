/*
 * Holds the version table's name and its content Uri, formed by appending that name to the
 * CONTENT_URI inherited from MideaContent.
 */
package com.branoro.ai.b2b.datas;

import android.net.Uri;

import com.branoro.ai.b2b.content.MideaContent;

/**
 * The local table of app/plugin versions.
 */
public class TableVersion implements MideaContent {

    public static final String TABLE_NAME = "Table_Version";

    public static final Uri URI_Version = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);
}

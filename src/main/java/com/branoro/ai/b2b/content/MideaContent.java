/*
 * Path constants shared by the table classes, which implement this interface to build their
 * content URIs from CONTENT_URI.
 */
package com.branoro.ai.b2b.content;

import android.net.Uri;

public interface MideaContent {
	public String AUTHORITY = "com.branoro.ai.b2b";
	public String SCHEME_FULL = "content://";
	public String SCHEME = "content";
	public String SEPARATOR = "://";
	public String SLASH = "/";
	public String CONTENT_HASH = "/#";
	public String ITEMS = "items";
	public String PORT = null;
	public Uri CONTENT_URI = Uri.parse(SCHEME_FULL + AUTHORITY + ((PORT == null) ? "" : (":" + PORT)));

}

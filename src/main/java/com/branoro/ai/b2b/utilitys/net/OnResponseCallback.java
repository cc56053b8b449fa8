/*
 * Callback pair reporting either a typed result or an error message for a tagged request.
 */
package com.branoro.ai.b2b.utilitys.net;

public interface OnResponseCallback<T> {

	void onSuccessResponse(int statusCode, String tag, T object);

	void onFailResponse(int statusCode, String tag, String errorMsg);
}

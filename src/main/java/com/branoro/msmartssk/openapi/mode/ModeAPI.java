/*
 * Wraps the mode (scene) endpoints of the assistant service as blocking HTTP calls. Two read calls
 * fetch everything for a home group, or just its data version. Three write calls add, update or
 * delete a single Mode, sending it as JSON together with the user id the SDK has stored. Every
 * call checks its arguments first and throws MSmartError(1002) when they fail. It then builds base
 * parameters from MSmartAPI, sends the request with NetHelper, and parses the reply into
 * ExBaseResult with Gson; unparsable JSON becomes MSmartError(1011).
 */
package com.branoro.msmartssk.openapi.mode;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.MSmartAPI;
import com.branoro.msmartsdk.common.net.http.MSmartParameters;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.common.datas.mode.DataVersion;
import com.branoro.msmartssk.common.datas.mode.Mode;
import com.branoro.msmartssk.common.httpresult.ExBaseResult;
import com.branoro.msmartssk.common.httpresult.GetAllAssistantDataResult;
import com.branoro.msmartssk.common.httpresult.NetHelper;

public class ModeAPI extends MSmartAPI {
	private static final String SERVER_VERSION = "v1";
	/**
	 * Evaluated once at class load. HTTP_SERVER copies it right then, so later changes to DOMAIN
	 * do not reach the request URLs.
	 */
	public static String DOMAIN = System.getProperty("msmart.mode.host", "203.0.113.10");
	public static final String HTTP_SERVER = "http://" + DOMAIN;

	/**
	 * Puts the server, the version segment and the request path together with slashes. For
	 * example, "assistant/mode/add" becomes HTTP_SERVER + "/v1/assistant/mode/add". The methods
	 * below do not call it; each one joins HTTP_SERVER and its own full path directly.
	 */
	@Override
	public String getUri(String reqApi) {
		return HTTP_SERVER + "/" + SERVER_VERSION + "/" + reqApi;
	}

	/**
	 * 获取所有情景模式信息
	 * 
	 * @param homegroupId
	 */
	public ExBaseResult<GetAllAssistantDataResult> getAllAssistantData(long homegroupId) {
		if (homegroupId <= 0) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/data/all";
		String url = HTTP_SERVER + reqApi;
		// The read calls send only homegroupId beyond the base parameters and include no user id.
		MSmartParameters params = getBaseParamsIn(reqApi);
		params.put("homegroupId", homegroupId);
		NetHelper helper = new NetHelper(mContext, url, reqApi);
		// Blocks until NetHelper returns the raw reply text. A null reply makes Gson return null,
		// which callers treat as failure.
		String result = helper.request(params);
		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<GetAllAssistantDataResult>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @param homegroupId
	 */
	public ExBaseResult<DataVersion> getAssistantDataVersion(long homegroupId) {
		if (homegroupId <= 0) {
			throw new MSmartError(1002);
		}
		String reqApi = "/v1/assistant/data/version";
		String url = HTTP_SERVER + reqApi;
		MSmartParameters params = getBaseParamsIn(reqApi);
		params.put("homegroupId", homegroupId);
		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);
		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<DataVersion>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

	/**
	 * 添加模式
	 * 
	 * @param mode
	 */
	public ExBaseResult<Mode> addMode(Mode mode) {
		// Only homegroupId is required to add a mode. The caller reads the new modeId from the
		// result, as SceneModeManager.addMode does.
		if ((mode == null) || (mode.homegroupId <= 0)) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/mode/add";
		String url = HTTP_SERVER + reqApi;

		MSmartParameters params = getBaseParamsIn(reqApi);
		long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
				Const.SP_KEY_USER_ID, 0L);
		params.put("homegroupId", mode.homegroupId);
		params.put("userId", userId);

		Gson gson = new Gson();
		// The full Mode, including homegroupId, is serialized into "data". homegroupId is also
		// sent as its own parameter.
		String json = gson.toJson(mode);
		params.put("data", json);

		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);

		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<Mode>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

	/**
	 * 更新模式
	 * 
	 * @param mode
	 */
	public ExBaseResult<Mode> updateMode(Mode mode) {
		// Update and delete also need a positive modeId, because they act on a mode that already
		// exists.
		if ((mode == null) || (mode.modeId <= 0) || (mode.homegroupId <= 0)) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/mode/update";
		String url = HTTP_SERVER + reqApi;

		MSmartParameters params = getBaseParamsIn(reqApi);
		long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
				Const.SP_KEY_USER_ID, 0L);
		params.put("homegroupId", mode.homegroupId);
		params.put("userId", userId);

		Gson gson = new Gson();
		String json = gson.toJson(mode);
		params.put("data", json);

		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);

		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<Mode>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

	/**
	 * 删除模式
	 * 
	 * @param mode
	 */
	public ExBaseResult<Mode> deleteMode(Mode mode) {
		if ((mode == null) || (mode.modeId <= 0) || (mode.homegroupId <= 0)) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/mode/delete";
		String url = HTTP_SERVER + reqApi;

		MSmartParameters params = getBaseParamsIn(reqApi);
		long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
				Const.SP_KEY_USER_ID, 0L);
		params.put("homegroupId", mode.homegroupId);
		// Delete sends only the ids and user id, with no serialized mode.
		params.put("modeId", mode.modeId);
		params.put("userId", userId);

		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);

		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<Mode>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

}

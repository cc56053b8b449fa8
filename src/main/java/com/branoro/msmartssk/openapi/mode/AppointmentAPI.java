/*
 * Wraps the three appointment (schedule) endpoints of the assistant service as blocking HTTP
 * calls. Each method checks its ids, starts from the base parameters that MSmartAPI builds for the
 * request path, and adds homegroupId, modeId and the user id that the SDK has stored. It then
 * sends the request through NetHelper and parses the JSON reply with Gson into a typed
 * ExBaseResult. Invalid arguments throw MSmartError(1002), and a reply that is not valid JSON
 * throws MSmartError(1011). The calls block the calling thread, so SceneModeManager runs them
 * inside AsyncTasks.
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
import com.branoro.msmartssk.common.datas.mode.Appointment;
import com.branoro.msmartssk.common.httpresult.AddAppointmentsResult;
import com.branoro.msmartssk.common.httpresult.DeleteAppointmentsResult;
import com.branoro.msmartssk.common.httpresult.ExBaseResult;
import com.branoro.msmartssk.common.httpresult.NetHelper;
import com.branoro.msmartssk.common.httpresult.UpdateAppointmentsResult;

import java.util.List;

public class AppointmentAPI extends MSmartAPI {
	/**
	 * Read once from the system property when the class loads. HTTP_SERVER is a static final built
	 * from it at that moment, so assigning DOMAIN later does not change the URLs used below.
	 */
	public static String DOMAIN = System.getProperty("msmart.mode.host", "203.0.113.10");
	public static final String HTTP_SERVER = "http://" + DOMAIN;

	/**
	 * 新增调度
	 * 
	 * @param homegroupId
	 * @param modeId
	 * @param appointmentList
	 *            一个调度列表
	 */
	public ExBaseResult<AddAppointmentsResult> addAppointments(long homegroupId, long modeId,
			List<Appointment> appointmentList) {
		// Rejects zero or negative ids before any network work. An empty or null list is not
		// checked here and is passed to Gson as it is.
		if ((homegroupId <= 0) || (modeId <= 0)) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/appointment/add";
		String url = HTTP_SERVER + reqApi;

		MSmartParameters params = getBaseParamsIn(reqApi);
		// Falls back to 0 when no user id has been saved, so the request is still sent with
		// userId=0. The cast requires the stored value to be a Long.
		long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
				Const.SP_KEY_USER_ID, 0L);
		params.put("homegroupId", homegroupId);
		params.put("modeId", modeId);
		params.put("userId", userId);

		Gson gson = new Gson();
		// The whole list goes into one "data" parameter as a JSON array, one element per
		// Appointment, built from the fields Gson serializes.
		String json = gson.toJson(appointmentList);
		params.put("data", json);

		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);
		try {
			// An anonymous TypeToken subclass keeps the generic type
			// ExBaseResult<AddAppointmentsResult> for Gson. A null reply string gives a null
			// result instead of an exception, and callers check for null.
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<AddAppointmentsResult>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

	/**
	 * 删除调度
	 * 
	 * @param homegroupId
	 * @param modeId
	 * @param appointmentList
	 *            一个调度列表
	 */
	public ExBaseResult<DeleteAppointmentsResult> deleteAppointments(long homegroupId, long modeId,
			List<Appointment> appointmentList) {
		// An empty list must be rejected here because the id-joining loop below would leave the
		// builder empty. lastIndexOf would then return -1, and delete(-1, 0) would throw
		// StringIndexOutOfBoundsException.
		if ((homegroupId <= 0) || (modeId <= 0) || appointmentList == null || appointmentList.size()==0) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/appointment/delete";
		String url = HTTP_SERVER + reqApi;

		MSmartParameters params = getBaseParamsIn(reqApi);
		long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
				Const.SP_KEY_USER_ID, 0L);
		params.put("homegroupId", homegroupId);
		params.put("modeId", modeId);
		params.put("userId", userId);
		
		// Joins the ids with the literal separator "&appointmentId=". For ids 5 and 7 the loop
		// builds "5&appointmentId=7&appointmentId=", and the delete below cuts the trailing
		// separator to leave "5&appointmentId=7".
		StringBuilder sb = new StringBuilder();
		for (Appointment ap : appointmentList) {
			sb.append(ap.appointmentId).append("&appointmentId=");
		}
		sb.delete(sb.lastIndexOf("&appointmentId="), sb.length());
		// Only the ids are sent for a delete. Unlike add and update, no "data" JSON is attached.
		params.put("appointmentId", sb.toString());

		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);
		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<DeleteAppointmentsResult>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}

	/**
	 * 更新调度
	 * 
	 * @param homegroupId
	 * @param modeId
	 * @param appointmentList
	 *            一个调度列表
	 */
	public ExBaseResult<UpdateAppointmentsResult> updateAppointments(long homegroupId, long modeId,
			List<Appointment> appointmentList) {
		if ((homegroupId <= 0) || (modeId <= 0)) {
			throw new MSmartError(1002);
		}

		String reqApi = "/v1/assistant/appointment/update";
		String url = HTTP_SERVER + reqApi;

		MSmartParameters params = getBaseParamsIn(reqApi);
		long userId = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),
				Const.SP_KEY_USER_ID, 0L);
		params.put("homegroupId", homegroupId);
		params.put("modeId", modeId);
		params.put("userId", userId);

		Gson gson = new Gson();
		String json = gson.toJson(appointmentList);
		params.put("data", json);

		NetHelper helper = new NetHelper(mContext, url, reqApi);
		String result = helper.request(params);
		try {
			return new Gson().fromJson(result, new TypeToken<ExBaseResult<UpdateAppointmentsResult>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			throw new MSmartError(1011);
		}
	}
}

/*
 * Exposes asynchronous scene-mode and appointment operations that keep a local database in step
 * with the server. Each write method runs the matching blocking ModeAPI or AppointmentAPI call in
 * AsyncTask.doInBackground. On success it applies the change through ModeManager,
 * AppointmentManager or RelativeEnviroManager, then hands the result to the listener in
 * onPostExecute. A null background result means failure: an exception, a null reply, or a reply
 * that did not succeed. That case is reported with onError and a per-operation ExCode. Both read
 * methods query only the local database, so they show whatever the last successful sync or write
 * stored.
 */
package com.branoro.msmartssk.openapi.mode;

import android.os.AsyncTask;

import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.common.content.manager.AppointmentManager;
import com.branoro.msmartssk.common.content.manager.ModeManager;
import com.branoro.msmartssk.common.content.manager.RelativeEnviroManager;
import com.branoro.msmartssk.common.datas.mode.Appointment;
import com.branoro.msmartssk.common.datas.mode.DataVersion;
import com.branoro.msmartssk.common.datas.mode.Mode;
import com.branoro.msmartssk.common.datas.mode.RelativeEnviroData;
import com.branoro.msmartssk.common.exception.ExCode;
import com.branoro.msmartssk.common.httpresult.AddAppointmentsResult;
import com.branoro.msmartssk.common.httpresult.DeleteAppointmentsResult;
import com.branoro.msmartssk.common.httpresult.ExBaseResult;
import com.branoro.msmartssk.common.httpresult.GetAllAssistantDataResult;
import com.branoro.msmartssk.common.httpresult.UpdateAppointmentsResult;
import com.branoro.msmartssk.common.listener.MsmartObjectListener;
import com.branoro.msmartssk.common.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneModeManager implements ISceneModeManger {

	/**
	 * Lazily created shared instance. The class holds no other state; each operation creates its
	 * own API and manager objects.
	 */
	private static SceneModeManager instance;

	private SceneModeManager() {
	}

	public static SceneModeManager getInstance() {
		if (instance == null) {
			instance = new SceneModeManager();
		}
		return instance;
	}

	/**
	 * Full resync for one home group. It downloads modes, appointments, the data version and the
	 * reference-environment sources, then replaces the home's local rows and stored version with
	 * them.
	 */
	@Override
	public void updateAllAssistantData(final long homegroupId, final MSmartMapListener listener) {

		AsyncTask<Void, Integer, /* Result */Map<String, Object>> asyncTask = new AsyncTask<Void, Integer, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... paramsIn) {
				ModeAPI modeAPI = new ModeAPI();
				ExBaseResult<GetAllAssistantDataResult> exBaseResult;
				try {
					// A RuntimeException from the request or from argument checks (for example
					// homegroupId <= 0) ends the task with null, which onPostExecute reports as
					// ERROR_UPDATE_ASSISTANT_DATA.
					exBaseResult = modeAPI.getAllAssistantData(homegroupId);
				} catch (RuntimeException e) {
					return null;
				}
				Map<String, Object> result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {
					result = new HashMap<String, Object>();
					ModeManager modeManager;
					AppointmentManager appointmentManager;
					// The listener receives this map with the keys "modes", "dataVersion" and
					// "dataSource", holding the server objects as returned.
					result.put("modes", exBaseResult.getResult().getModes());
					result.put("dataVersion", exBaseResult.getResult().getDataVersion());
					result.put("dataSource", exBaseResult.getResult().getDataSources());
					modeManager = new ModeManager();
					// Deleting before inserting stops modes removed on the server from staying in
					// the local table. The appointment and environment tables below follow the
					// same delete-then-insert order.
					modeManager.deleteModeByHomeId(homegroupId);
					for (Mode mode : exBaseResult.getResult().getModes()) {
						modeManager.addModeToDB(mode);
					}

					appointmentManager = new AppointmentManager();
					appointmentManager.deleteAppointmentByHomeId(homegroupId);
					// 存日程
					for (Mode mode : exBaseResult.getResult().getModes()) {
						// Appointments arrive nested inside each Mode and are stored flat. Each
						// appointment is written as it came from the server.
						for (Appointment appointment : mode.appointments) {
							appointmentManager.addAppointmentToDB(appointment);
						}
					}
					DataVersion dataVer = exBaseResult.getResult().getDataVersion();
					String versionNo = dataVer.versionNo;
					// The version is stored per home under a key such as "dataVersion42" for
					// homegroupId 42. versionNo must parse as an int, because Integer.valueOf
					// converts it before saving.
					String key = "dataVersion" + homegroupId;
					Util.saveObject(MsmartSSK.getInstance().getAppContext(), "livingnow.pref", key, Integer.valueOf(versionNo));
					// 存参考环境数据源
					RelativeEnviroManager relativeEnviroManager = new RelativeEnviroManager();
					relativeEnviroManager.deleteRelativeEnviroDataByHomeId(homegroupId);
					for (RelativeEnviroData relateEnviro : exBaseResult.getResult().getDataSources()) {
						relativeEnviroManager.addRelativeEnviroDataToDB(relateEnviro);
					}
				}
				// Null here (a failed request or a reply that did not succeed) is what routes
				// onPostExecute to onError.
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				// onPostExecute runs on the UI thread, so listener callbacks run there too. The
				// database work above has already finished by then.
				if (result != null) {

					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_UPDATE_ASSISTANT_DATA, ExCode.getMessage(ExCode.ERROR_UPDATE_ASSISTANT_DATA));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void addMode(final Mode mode, final MsmartObjectListener listener) {
		AsyncTask<Void, Integer, /* Result */Mode> asyncTask = new AsyncTask<Void, Integer, Mode>() {
			@Override
			protected Mode doInBackground(Void... paramsIn) {
				ExBaseResult<Mode> exBaseResult;
				try {
					exBaseResult = new ModeAPI().addMode(mode);
				} catch (RuntimeException e) {
					return null;
				}
				Mode result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {
					// The server-assigned modeId is written into the caller's own Mode object,
					// which is then stored and returned. The caller therefore sees the new id on
					// the object it passed in.
					mode.modeId = exBaseResult.getResult().modeId;
					result = mode;
					ModeManager modeManager = new ModeManager();
					modeManager.addModeToDB(mode);

				}
				return result;
			}

			@Override
			protected void onPostExecute(Mode result) {
				super.onPostExecute(result);
				if (result != null) {
					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_ADD_MODE_FAILED, ExCode.getMessage(ExCode.ERROR_ADD_MODE_FAILED));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void deleteMode(final Mode mode, final MsmartObjectListener listener) {
		AsyncTask<Void, Integer, /* Result */Mode> asyncTask = new AsyncTask<Void, Integer, Mode>() {
			@Override
			protected Mode doInBackground(Void... paramsIn) {
				ExBaseResult<Mode> exBaseResult;
				try {
					exBaseResult = new ModeAPI().deleteMode(mode);
				} catch (RuntimeException e) {
					return null;
				}
				Mode result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {
					result = mode;
					ModeManager modeManager = new ModeManager();
					// On success the mode is removed locally, and its appointments are removed by
					// modeId so none are left without a mode.
					modeManager.deleteMode(mode.modeId);

					AppointmentManager appointmentManager = new AppointmentManager();
					appointmentManager.deleteAppointmentByModeId(mode.modeId);

				}
				return result;
			}

			@Override
			protected void onPostExecute(Mode result) {
				super.onPostExecute(result);
				if (result != null) {
					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_DELETE_MODE_FAILED, ExCode.getMessage(ExCode.ERROR_DELETE_MODE_FAILED));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void updateMode(final Mode mode, final MsmartObjectListener listener) {
		AsyncTask<Void, Integer, /* Result */Mode> asyncTask = new AsyncTask<Void, Integer, Mode>() {
			@Override
			protected Mode doInBackground(Void... paramsIn) {
				ExBaseResult<Mode> exBaseResult;
				try {
					exBaseResult = new ModeAPI().updateMode(mode);
				} catch (RuntimeException e) {
					return null;
				}
				Mode result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {
					// The listener gets the Mode from the server reply, while the local row is
					// updated from the Mode the caller passed in.
					result = exBaseResult.getResult();
					ModeManager modeManager = new ModeManager();
					modeManager.updateMode(mode);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Mode result) {
				super.onPostExecute(result);
				if (result != null) {
					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_UPDATE_MODE_FAILED, ExCode.getMessage(ExCode.ERROR_UPDATE_MODE_FAILED));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void updateAppointments(final long homegroupId, final long modeId, final List<Appointment> appointmentList,
			final MsmartObjectListener listener) {
		AsyncTask<Void, Integer, /* Result */List<Appointment>> asyncTask = new AsyncTask<Void, Integer, List<Appointment>>() {
			@Override
			protected List<Appointment> doInBackground(Void... paramsIn) {
				ExBaseResult<UpdateAppointmentsResult> exBaseResult;
				try {
					exBaseResult = new AppointmentAPI().updateAppointments(homegroupId,
						modeId, appointmentList);
				} catch (RuntimeException e) {
					return null;
				}
				List<Appointment> result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {
					// Local rows are updated from the appointments the server returns, not from
					// the list that was sent.
					result = exBaseResult.getResult().getAppointments();

					AppointmentManager appointmentManager = new AppointmentManager();
					for (Appointment appointment : result) {
						appointmentManager.updateAppointment(appointment);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<Appointment> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_UPDATE_APPOINTMENT_FAILED, ExCode.getMessage(ExCode.ERROR_UPDATE_APPOINTMENT_FAILED));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void addAppointments(final long homegroupId, final long modeId, final List<Appointment> mAppointmentList,
			final MsmartObjectListener listener) {
		AsyncTask<Void, Integer, /* Result */List<Appointment>> asyncTask = new AsyncTask<Void, Integer, List<Appointment>>() {
			@Override
			protected List<Appointment> doInBackground(Void... paramsIn) {
				ExBaseResult<AddAppointmentsResult> exBaseResult;
				try {
					exBaseResult = new AppointmentAPI().addAppointments(homegroupId, modeId,
						mAppointmentList);
				} catch (RuntimeException e) {
					return null;
				}
				List<Appointment> result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {
					result = exBaseResult.getResult().getAppointments();

					AppointmentManager appointmentManager = new AppointmentManager();
					// Each appointment the server returns is inserted locally. The list sent in is
					// not stored.
					for (Appointment appointment : result) {
						appointmentManager.addAppointmentToDB(appointment);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<Appointment> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_ADD_APPOINTMENT_FAILED, ExCode.getMessage(ExCode.ERROR_ADD_APPOINTMENT_FAILED));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void deleteAppointments(final long homegroupId, final long modeId, final List<Appointment> mAppointmentList,
			final MsmartObjectListener listener) {
		AsyncTask<Void, Integer, /* Result */List<Long>> asyncTask = new AsyncTask<Void, Integer, List<Long>>() {
			@Override
			protected List<Long> doInBackground(Void... paramsIn) {
				ExBaseResult<DeleteAppointmentsResult> exBaseResult;
				try {
					exBaseResult = new AppointmentAPI().deleteAppointments(homegroupId,
						modeId, mAppointmentList);
				} catch (RuntimeException e) {
					return null;
				}
				List<Long> result = null;
				if (exBaseResult != null && exBaseResult.isSucceed()) {

					// The server reports which appointment ids it deleted, and only those ids are
					// removed locally.
					result = exBaseResult.getResult().getAppointmentIds();

					AppointmentManager appointmentManager = new AppointmentManager();
					for (Long appointmentId : result) {
						appointmentManager.deleteAppointment(appointmentId.longValue());
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<Long> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (listener != null) {
						listener.onComplete(result);
					}
				} else {
					if (listener != null) {
						listener.onError(ExCode.ERROR_ADD_APPOINTMENT_FAILED, ExCode.getMessage(ExCode.ERROR_ADD_APPOINTMENT_FAILED));
					}
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public List<Mode> getAllModes(long homeId) {
		ModeManager modeManager = new ModeManager();
		return modeManager.getModeList(homeId);
	}

	@Override
	public List<Appointment> getAppointments(long modeId) {
		AppointmentManager appointmentManager = new AppointmentManager();
		return appointmentManager.getAppointmentByModeId(modeId);
	}
}

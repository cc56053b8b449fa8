/*
 * Keeps a list of card update entries in sync with local JSON storage and starts per-card
 * downloads, leaving the visible reactions to empty hooks. A data update goes through
 * IFragmentBase.execute into AsyncdoInBackground on a worker thread, while startDownLoadTask goes
 * through call into callOnUiThread on the caller's thread. Both update paths write the bean
 * through CardManagerDao and then save the remaining list under "update_card_data". onCreate must
 * run first, because it sets the context and DAO those paths use.
 */
package com.branoro.ai.b2b.fragments.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.fragments.card.dao.CardManagerDao;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelParams;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.CommonDownloadTask;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentLoadingCardBase extends IFragmentBase  {
	
	protected synchronized void showProgress(final Object data,final int pro){
	}
	
	protected synchronized void showFail(final Object data){
	}
	private Context mCurContext;
	protected Resources mResources;
	private CardManagerDao mCardManagerDao;
	/**
	 * Returns null here, which the worker path treats like an empty list.
	 */
	protected List<UpdateResultBean> getUpdateList(){
		return null;
	}
	private CommonDownloadTask mTask;
	int STATUS = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurContext = this.getActivity();
		mCardManagerDao = CardManagerDao.getInstance();
	}
	
	
	/**
	 * Works on a copy of getUpdateList(), so the list the subclass returns is left as it is and
	 * only the saved JSON drops the matched entry. If no entry shares the bean's appType, or the
	 * DAO throws first, models stays null and execute reports an error.
	 */
	@Override
	protected ModelParams AsyncdoInBackground(ModelParams modelParams) {
		ModelParams models = null;
		switch (modelParams.type) {
		case 3:
			UpdateResultBean bean = (UpdateResultBean)modelParams.data;
		
			try {
				mCardManagerDao.updateToLocalJson(mCurContext, bean);
				List<UpdateResultBean> tmp = getUpdateList();
				List<UpdateResultBean> list = new ArrayList<UpdateResultBean>();
				if (tmp != null && tmp.size() > 0) {
					for (UpdateResultBean b : tmp) {
						list.add(b);
					}
				}
				// Size is read once, which holds because the loop breaks right after its single
				// removal. Example: appTypes a, b, c with bean.appType b removes index 1, passes 1
				// into the result, and saves JSON holding a and c.
				int size = list.size();
				String type = bean.appType;
				for (int i = 0; i < size; i++) {
					UpdateResultBean resultBean = list.get(i);
					if (StringUtil.equals(type, resultBean.appType)) {
						list.remove(i);
						models = new ModelParams(0, i, null);
						break;
					}
				}
				String json = JSONHelper.toJson(list);
				mCardManagerDao.saveJson(mCurContext, json,"update_card_data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		return models;
	}

	/**
	 * Case 3 starts a download whose callbacks report back with params.data1. Case 5 does the same
	 * update as the worker path but edits getUpdateList() itself, so that list must be non-null;
	 * the callback gets a ModelData holding the removed index, or null when nothing matched.
	 */
	@Override
	protected void callOnUiThread(final ModelParams params){
		switch (params.type) {
			case 3:
				UpdateResultBean UpdateResult = (UpdateResultBean)params.data;
				
				mTask = new CommonDownloadTask(UpdateResult.url, UpdateResult,new CommonDownloadTask.DownloadTaskCallback() {
					@Override
					public void onDownload(int progres) { 
								showProgress(params.data1,progres);
					}

					@Override
					public void onFinish(UpdateResultBean data) {
						HelperLog.i("FragmentLoadingCard", "CommonDownloadTask  onFinish  " + data.fileName);
								sendBroadCastNotfy(data);
							}

					@Override
					public void onFail() {
						HelperLog.i("FragmentLoadingCard","onFailonFailonFailonFailonFailonFailonFailonFail  ");
						showFail(params.data1);
							}});
				// The thread pool lets several card downloads run at once; mTask holds only the
				// latest one.
				mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case 5:
				ModelData models = null;
				UpdateResultBean bean = (UpdateResultBean)params.data;
			
				try {
					mCardManagerDao.updateToLocalJson(mCurContext, bean);
					int size = getUpdateList().size();
					String type = bean.appType;
					for (int i = 0; i < size; i++) {
						UpdateResultBean resultBean = getUpdateList().get(i);
						if (StringUtil.equals(type, resultBean.appType)) {
							getUpdateList().remove(i);
							models = new ModelData();
							models.data = new Integer(i);
							break;
						}
					}
					String json = JSONHelper.toJson(getUpdateList());
					mCardManagerDao.saveJson(mCurContext, json,"update_card_data");
					if(params.mCallback != null){
						params.mCallback.onFinish(models);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
	
			default:
				break;
		}
	}
	
	protected void sendBroadCastNotfy(UpdateResultBean data){
	};
	
	/**
	 * position travels in data1 so the progress and failure hooks can tell which card they
	 * concern.
	 */
	public  void startDownLoadTask(UpdateResultBean bean, Object position){
	
		ModelParams m = new ModelParams(3,null);
		m.data = bean;
		m.data1 = position;
		call(m);
	}
	
	public void updateList(UpdateResultBean  bean, ModelCallback callback){
		ModelParams m = new ModelParams(3,callback);
		m.data = bean;
		execute(m);
	}
	
}

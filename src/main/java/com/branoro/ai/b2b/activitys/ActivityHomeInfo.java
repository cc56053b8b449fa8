/*
 * Shows one home's members and lets the viewer manage that home. The caller's intent extras supply
 * the home id, the viewer's role, the name, the description and the home count. initData then
 * fetches the member list and the device count, each by its own asynchronous request. The creator
 * is taken out of the member list, and the adapter lists the remaining members. The top bar menu
 * offers rename or delete to a parent, and quit to a member. isUpdate records any change, so that
 * leaving the screen returns RESULT_OK to the caller.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.activitys.views.MRListPopupWindow;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CircleImageView;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.List;

/**
 * 
* @ClassName: ActivityHomeInfo
* @Description: 家庭信息
*
 */
public class ActivityHomeInfo extends ActivityMBase implements View.OnClickListener {
	private static final String TAG = "ActivityHomeInfo";
	//top bar
	private CommonTopBar mTopbar;
	//家庭名称
	private String mHomeName;
	//家庭ID
	private String mHomeId;
	//家庭描述
	private String mHomeDes;
	//是否是家长
	private boolean isParent;
	//创建家庭的用户名称
	private TextView mCreateName;
	//创建家庭的头像
	private CircleImageView mCreatePhoto;
	//家庭信息Listview
	private ListView mFamilyinfoListView;
	//家庭信息Listview适配者
	private FamilyInfoAdapter familyInfoAdapter;
	//创建家庭的用户信息
	private UserInfo mParentInfo;
	//ListView 底部的View
	private View mFootView;
	//家长操作修改家庭名称
	private static final int HOME_MODIFY = 10;
	//邀请成员请求码
	private static final int HOME_INVITE = 11;
	/**
	 * Set after a rename, delete or quit. The left button and onBackPressed both turn it into
	 * RESULT_OK, so the caller knows to refresh.
	 */
	private boolean isUpdate = false;
	//全屏透明层
	public static ImageView fadeLayer;
	/**
	 * Members other than the creator. It is replaced on each successful member load and read
	 * directly by the adapter and by showDivider.
	 */
	private List<UserInfo> userList;
	//家庭个数
	private int homeCount = 0;
	//设备个数
	private int deviceCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_info);
		mTopbar = (CommonTopBar) findViewById(R.id.common_top_bar);
		mCreatePhoto = (CircleImageView) findViewById(R.id.member_actor);
		mCreateName = (TextView) findViewById(R.id.member_name);
		mFamilyinfoListView = (ListView) findViewById(R.id.family_info_list);
		fadeLayer = (ImageView) findViewById(R.id.fade_layer);
		mHomeId = getIntent().getStringExtra("homeid");
		// Defaults to true when the extra is absent, so the parent UI is shown.
		isParent = getIntent().getBooleanExtra("isParent", true);
		mHomeName = getIntent().getStringExtra("homeName");
		mHomeDes = getIntent().getStringExtra("homeDes");
		homeCount = getIntent().getIntExtra("homeCount", 0);
		mTopbar.setTitle(mHomeName);
		
		// Chooses the result the same way as onBackPressed, so both exits report changes
		// identically.
		mTopbar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
			
			@Override
			public void leftClick() {
				if (isUpdate) {
					setResult(RESULT_OK);
				}else{
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		familyInfoAdapter = new FamilyInfoAdapter(this);
		// Only parents get the invite row. It reuses the member row layout, and its
		// family_info_item click is routed to onClick.
		if (isParent) {
			mFootView = View.inflate(this, R.layout.list_home_item, null);
			mFootView.findViewById(R.id.family_info_item).setOnClickListener(this);
			((TextView) mFootView.findViewById(R.id.member_name)).setText(R.string.invite_new_member);
			((ImageView) mFootView.findViewById(R.id.member_actor)).setImageResource(R.drawable.invite_new_memeber);
			mFootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_selector));
			((TextView) mFootView.findViewById(R.id.member_name)).setTextColor(Color.GRAY);
			(mFootView.findViewById(R.id.divider_bottom)).setVisibility(View.VISIBLE);
			// The footer is added before setAdapter, which older Android versions require for
			// addFooterView.
			mFamilyinfoListView.addFooterView(mFootView);
		}
		mFamilyinfoListView.setAdapter(familyInfoAdapter);
		//右侧弹出菜单
		if(!isParent){
			mTopbar.setRightArray(R.array.family_memeber_text, R.array.homeinfo_right_member_src);
		}
		mTopbar.setOnRightItemClickListener(new MRListPopupWindow.OnPopupWindowClickListener() {
			
			@Override
			public void onPopupWindowItemClick(int position) {
				// For a parent, position 0 opens the rename screen with the current name, id and
				// description, and position 1 deletes the home. For a member, any position means
				// quit.
				if (isParent) {
					if (position == 0) {
						Intent intent = new Intent(ActivityHomeInfo.this,ActivityModifyHome.class);
						intent.putExtra("homeName", mHomeName);
						intent.putExtra("homeid", mHomeId);
						intent.putExtra("homeDes", mHomeDes);
						startActivityForResult(intent, HOME_MODIFY);
					}else if(position == 1){
						// Example: with homeCount 1 the tip is shown and deleteHome is never
						// called. With homeCount 2 the confirmation dialog opens.
						if(homeCount <= 1){
							showStringMsg(R.string.tips_one_family_del);
						}else{
							UiUtils.showAlertTips(ActivityHomeInfo.this, 
									getString(R.string.logout_family,mHomeName), 
									getString(R.string.sure_to_delete_home),
									 1, new CommonDialog.DialogCallback() {
								
								@Override
								public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
									if (isConfirm) {
										ModelHomeMananger.getInstance().deleteHome(mHomeId, new ModelCallback() {
											
											@Override
											public void onStart() {
												showProgress(getString(R.string.deleting));
											}
											
											@Override
											public void onFinish(ModelData data) {
												dimissDialog();
												// Result 0 means success. The app-wide device total
												// is lowered by this home's devices, e.g.
												// deviceCount 3 gives addDeviceSize(-3). The screen
												// then closes with RESULT_OK.
												if (data.result == 0) {
													//删除成功，更新设备数量
													AppDataSize.getInstanse().addDeviceSize(-deviceCount );
													isUpdate = true;
													setResult(RESULT_OK);
													finish();
												}else{
													showStringMsg(getString(R.string.delete_failed));
												}
											}
											
											@Override
											public void onError(int errorcode, String errorMsg) {
												showErrorMsg(errorcode, errorMsg);
											}
										});
									}
								}
							});
						}
					}
				}else{//子账户退出家庭
					// Members follow the same rule: the last remaining home cannot be left.
					if(homeCount <= 1){
						showStringMsg(R.string.tips_one_family_del);
					}else{
						UiUtils.showAlertTips(ActivityHomeInfo.this, 
								getString(R.string.out_family),
								getString(R.string.sure_to_out_home),
								getString(R.string.out), null, 
								1,new CommonDialog.DialogCallback() {
								
							@Override
							public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
								if (isConfirm) {
									ModelHomeMananger.getInstance().quitHome(mHomeId, new ModelCallback() {
										
										@Override
										public void onStart() {
											showProgress(getString(R.string.deleting));
										}
										
										@Override
										public void onFinish(ModelData data) {
											dimissDialog();
											if (data.result == 0) {
												//退出成功，更新设备数量
												AppDataSize.getInstanse().addDeviceSize(-deviceCount );
												isUpdate = true;
												setResult(RESULT_OK);
												finish();
											}else{
												showStringMsg(getString(R.string.quit_failed));
											}
										}
										
										@Override
										public void onError(int errorcode, String errorMsg) {
											showErrorMsg(errorcode, errorMsg);
										}
									});
								}
							}
						});
					}
				}
				
			}
		});
		// Only parents can remove members, by long-pressing a row.
		if (isParent) {
			mFamilyinfoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					HelperLog.d(TAG, "onItemLongClick position = "+position);
					// The item is read through the ListView, which wraps the adapter.
					// Long-pressing the invite footer can yield null here, and the null check
					// below then makes confirming do nothing.
					final UserInfo userInfo = (UserInfo) parent.getItemAtPosition(position);
					UiUtils.showAlertTips(ActivityHomeInfo.this, getString(R.string.sure_del_mem), 
							getString(R.string.msg_del_mem), getString(R.string.ok), getString(R.string.cancel), 
							1, new CommonDialog.DialogCallback() {
						
						@Override
						public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
							if (isConfirm) {
								if (userInfo != null) {
									ModelHomeMananger.getInstance().deleteMember(userInfo.id, mHomeId, new ModelCallback() {
										
										@Override
										public void onStart() {
											showProgress(getString(R.string.deleting));
										}
										
										@Override
										public void onFinish(ModelData data) {
												dimissDialog();
												showStringMsg(R.string.delete_success);
												// If the removed member is the current user, the
												// screen closes without setting a result.
												if (userInfo.id.equals(MainApplication.getUserId_2())) {
													//删除的是自己，关闭界面
													finish();
													
												}else{
													// reloaded, not removed from userList: each resume and push reloads
													// the list, so userInfo may no longer be one of its objects
													initData();
												}
										}
										
										@Override
										public void onError(int errorcode, String errorMsg) {
											dimissDialog();
											showErrorMsg(errorcode, errorMsg);
										}
									});
								}
							}
						}
					});
					// Returning false leaves the long press unconsumed.
					return false;
				}
	
			});
		}
		initData();
	}
	@Override
	public void onBackPressed() {
		if (isUpdate) {
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		if (fadeLayer != null && fadeLayer.getContext() == this) {
			fadeLayer = null;
		}
		super.onDestroy();
	}
	@Override
	protected void initData() {
		// The member request and the device request are independent, and their callbacks may
		// arrive in either order.
		ModelHomeMananger.getInstance().getMembersByHomeId(mHomeId, 
				new ModelCallback() {
			
			@Override
			public void onStart() {
			    
			}
			
			@Override
			public void onFinish(ModelData data) {
				if (data != null) {
					if (data.result == 0) {
						// The payload is cast unchecked and is assumed to be a list of UserInfo.
						userList = (List<UserInfo>) data.data;
						if(userList != null && userList.size()>0){
							//只有一个成员
							if (userList.size() == 1) {
								// The only member is treated as the creator whether or not it is
								// flagged as parent. This leaves the list empty.
								mParentInfo = userList.get(0);
								userList.remove(mParentInfo);
								familyInfoAdapter.notifyDataSetChanged();
							}else{
								// The first member flagged isParent becomes the creator and is
								// then removed. For example, [A(parent), B, C] leaves [B, C] for
								// the adapter.
								for (UserInfo info : userList) {
									if(info.isParent){
										mParentInfo = info;
										break;
									}
								}
								userList.remove(mParentInfo);
								//更改创建人的昵称
								if (!isParent) {
									mCreateName.setText(mParentInfo.nickname);
								}
								familyInfoAdapter.notifyDataSetChanged();
							}
						}
					  
					}
				}
			}  
			
			@Override
			public void onError(int errorcode, String errorMsg) {
			    showErrorMsg(errorcode, errorMsg);
			}
		});
		//设备数量
		ModelHomeMananger.getInstance().getDeviceList(mHomeId, new ModelCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish(ModelData data) {
				// The device count is taken from data.size on success. A failure leaves the
				// previous count.
				if (data.result == 0) {
					deviceCount = data.size;
				}
			}
			
			@Override
			public void onError(int errorcode, String errorMsg) {
			}
		});
	}
	@Override
	public void catchPushMessage(ActivityMBase.DataPushObj dataPush) {
		super.catchPushMessage(dataPush);
		// A push with status 6008 or 6009 for the home a member is viewing closes the screen with
		// RESULT_OK. Any other push, or one for a different home, just reloads the data.
		if (dataPush.status == 6009 || dataPush.status == 6008) {
			if (!isParent && mHomeId.equals(dataPush.familyId)) {
				//被移出当前家庭，关闭界面
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
		initData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The rename screen returns the new name in the "homeName" extra. The new name becomes the
		// title, and isUpdate makes the exit report RESULT_OK.
		if(requestCode == HOME_MODIFY && resultCode == RESULT_OK){
			mHomeName = data.getStringExtra("homeName");
			mTopbar.setTitle(mHomeName);
			isUpdate = true;
		}else if(requestCode == HOME_INVITE && resultCode == RESULT_OK){
			initData();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_info_item:
			// A stored "true" skips the explanation dialog and opens the invite screen directly.
			if(PropertyManager.getConfig(ActivityHomeInfo.this, "donot_show_add_memeber")!=null
					&& PropertyManager.getConfig(ActivityHomeInfo.this, "donot_show_add_memeber").equals("true")){
				gotoInviteActivity();
				
			}else{
				
				UiUtils.showAlertTips(this, getString(R.string.invite_meme_title), getString(R.string.invite_meme_message), getString(R.string.invite), null, 9,
						new CommonDialog.DialogCallback(){
						

							@Override
							public void onDialogCallback(boolean isConfirm,boolean isNottip, int Position){
								
								// The checkbox state is saved every time the dialog closes,
								// whether or not the user confirmed.
								PropertyManager.setConfig(ActivityHomeInfo.this, "donot_show_add_memeber", String.valueOf(isNottip));
								if(isConfirm){
									gotoInviteActivity();
								}
							}
				});
			
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 跳转到添加成员界面
	 */
	private void gotoInviteActivity() {
		Intent intent = new Intent(this, ActivityInviteMemeber.class);
		intent.putExtra("familyId", mHomeId);
		startActivityForResult(intent, HOME_INVITE);
	}
	/**
	 * Caches a row's name and avatar views, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView tv;
		CircleImageView civ;
	}
	private class FamilyInfoAdapter extends BaseAdapter{
		private Context mContext;
		public FamilyInfoAdapter(Context context) {
			this.mContext = context;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list can be bound before the first load
			// finishes.
			return userList == null ? 0 : userList.size();
		}
		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.list_home_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.member_name);
				holder.civ = (CircleImageView) convertView.findViewById(R.id.member_actor);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(userList.get(position).nickname);
			// Every row shows the same placeholder avatar, whichever user it holds.
			holder.civ.setImageResource(R.drawable.user_photo_demo);
			showDivider(convertView, position);
			return convertView;
		}
		
	}
	/**
	 * For parents, each member row shows the top divider, and the invite footer provides the
	 * bottom one. For members, only the last row shows the bottom divider. Example with three
	 * members: rows 0 and 1 show the top divider, and row 2 shows the bottom one.
	 */
	private void showDivider(View convertView,int position){
		View divider = convertView.findViewById(R.id.divider);
		View dividerB = convertView.findViewById(R.id.divider_bottom);
		// With an empty list the divider visibilities are left unchanged.
		if (userList.size()>0) {
			if (isParent) {
				divider.setVisibility(View.VISIBLE);
				dividerB.setVisibility(View.GONE);
			}else{
				if (position == userList.size()-1) {
					divider.setVisibility(View.GONE);
					dividerB.setVisibility(View.VISIBLE);
				}else{
					divider.setVisibility(View.VISIBLE);
					dividerB.setVisibility(View.GONE);
				}
			}
		}
	}
}

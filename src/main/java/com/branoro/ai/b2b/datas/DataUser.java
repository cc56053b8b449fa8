/*
 * Holds a user's profile as plain strings: ids, names, age, sex, contact details, registration
 * time, signature and avatar address. It also holds an old and a new password for changes. Several
 * constructors fill different subsets. Parcelable moves thirteen profile fields between processes
 * in one fixed order. Equality depends on mUserId alone.
 */
package com.branoro.ai.b2b.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.ai.b2b.data.DataPhrase;

/**
 * 用户信息数据对象
 *
 *
 */
public class DataUser extends DataPhrase implements Parcelable {
	private static final long serialVersionUID = 9103225010612590942L;

	public String mUserId;
	public String mRoleId;
	public String mName;
	public String mNickName;
	public String mAge;
	public String mSex;
	public String mAddress;
	public String mMobile;
	public String mPhone;
	public String mEmail;
	public String mRegisterTime;
	public String mPersonalSignature;
	public String mHeadImageUrl;
	// 修改密码的旧密码和新密码
	public String mOldPsw;
	/**
	 * Neither password field is written to the parcel or printed by toString, so both are lost
	 * when parceled.
	 */
	public String mNewPsw;
	
	public DataUser() {
	}
	public DataUser(String userId) {
		this.mUserId = userId;
	}
	
	/**
	 * The argument order here is name, nickname, age, sex, address. It differs from the
	 * nine-argument constructor, so match it carefully at call sites.
	 */
	public DataUser(String name, String nickname, String age, String sex, String address){
		this.mName = name;
		this.mNickName = nickname;
		this.mAge = age;
		this.mSex = sex;
		this.mAddress = address;
	}
	
	public DataUser(String user_id, String role_id) {
		this.mUserId = user_id;
		this.mRoleId = role_id;
	}
	
	/**
	 * Leaves mPersonalSignature and mHeadImageUrl null. The thirteen-argument constructor below
	 * also sets them.
	 */
	public DataUser(String user_id, String role_id, String name, String nick_name, String age, String sex, String address, String mobile, String phone, String email, String regist_time) {
		this.mUserId = user_id;
		this.mRoleId = role_id;
		this.mName = name;
		this.mNickName = nick_name;
		this.mAge = age;
		this.mSex = sex;
		this.mAddress = address;
		this.mMobile = mobile;
		this.mPhone = phone;
		this.mEmail = email;
		this.mRegisterTime = regist_time;
	}
	
	
	public DataUser(String user_id, String role_id, String name, String nick_name, String age, String sex, String address, String mobile, String phone, String email, String regist_time, String personal_signature, String head_image_url) {
		this.mUserId = user_id;
		this.mRoleId = role_id;
		this.mName = name;
		this.mNickName = nick_name;
		this.mAge = age;
		this.mSex = sex;
		this.mAddress = address;
		this.mMobile = mobile;
		this.mPhone = phone;
		this.mEmail = email;
		this.mRegisterTime = regist_time;
		this.mPersonalSignature = personal_signature;
		this.mHeadImageUrl = head_image_url;
	}
	
	/**
	 * Takes sex before age and nickName after them, and leaves mRoleId, mRegisterTime, signature
	 * and avatar null.
	 */
	public DataUser(String id, String username, String sex, String age, String nickName, String address, String email, String mobile, String phone) {
		this.mUserId = id;
		this.mName = username;
		this.mSex = sex;
		this.mAge = age;
		this.mNickName = nickName;
		this.mAddress = address;
		this.mEmail = email;
		this.mMobile = mobile;
		this.mPhone = phone;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes thirteen strings. createFromParcel must read them in this same order, or values
		// land in the wrong fields.
		parcel.writeString(mUserId);
		parcel.writeString(mRoleId);
		parcel.writeString(mName);
		parcel.writeString(mNickName);
		parcel.writeString(mAge);
		parcel.writeString(mSex);
		parcel.writeString(mAddress);
		parcel.writeString(mMobile);
		parcel.writeString(mPhone);
		parcel.writeString(mEmail);
		parcel.writeString(mRegisterTime);
		parcel.writeString(mPersonalSignature);
		parcel.writeString(mHeadImageUrl);
	}
	
	public static final Creator<DataUser> CREATOR = new Creator<DataUser>() {

		@Override
		public DataUser[] newArray(int size) {
			return new DataUser[size];
		}

		@Override
		public DataUser createFromParcel(Parcel source) {
			// Starts from the no-argument constructor, so password fields stay null after
			// unparceling.
			DataUser userInfo = new DataUser();
			userInfo.mUserId = source.readString();
			userInfo.mRoleId = source.readString();
			userInfo.mName = source.readString();
			userInfo.mNickName = source.readString();
			userInfo.mAge = source.readString();
			userInfo.mSex = source.readString();
			userInfo.mAddress = source.readString();
			userInfo.mMobile = source.readString();
			userInfo.mPhone = source.readString();
			userInfo.mEmail = source.readString();
			userInfo.mRegisterTime = source.readString();
			userInfo.mPersonalSignature = source.readString();
			userInfo.mHeadImageUrl = source.readString();
			return userInfo;
		}
	};
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DataUser dataUser = (DataUser) o;

		// Compares user ids only. Two users with null ids count as equal even if every other field
		// differs.
		return !(mUserId != null ? !mUserId.equals(dataUser.mUserId)
				: dataUser.mUserId != null);
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals. A null id hashes to 0.
		return mUserId != null ? mUserId.hashCode() : 0;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// mRegisterTime and the password fields are not included. The parent's toString is
		// appended before the closing bracket.
		sb.append("DataUser").append("<").append("mUserId").append(mUserId)
				.append(",mRoleId:").append(mRoleId).append(",mName:")
				.append(mName).append(",mNickName:").append(mNickName)
				.append(",mAge:").append(mAge).append(",mSex:").append(mSex)
				.append(",mAddress:").append(mAddress).append(",mMobile:")
				.append(mMobile).append(",mPhone:").append(mPhone)
				.append(",mPersonalSignature:").append(mPersonalSignature)
				.append(",mHeadImageUrl:").append(mHeadImageUrl)
				.append(",mEmail:").append(mEmail).append(super.toString())
				.append(">");
		return sb.toString();
	}
}

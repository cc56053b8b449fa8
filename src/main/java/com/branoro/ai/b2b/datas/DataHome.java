/*
 * Models one family (home) record: its ID, name, description, number, address, coordinates,
 * password, creator contact details, role and member list. The many constructors fill different
 * subsets of fields. The ones that take a string ID parse it with Integer.parseInt, and the Map
 * constructor reads typed values under fixed keys. Identity rests on mHomeId alone: equals and
 * hashCode ignore every other field, so two records with the same ID count as one in sets and
 * maps.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.data.DataPhrase;

import java.util.ArrayList;
import java.util.Map;

/**
 * 家庭
 */


public class DataHome extends DataPhrase {

    /**
     * Fixed so that serialized instances stay readable while the fields stay compatible. Changing
     * it breaks deserialization of stored objects.
     */
    private static final long serialVersionUID = 7193344628756436912L;

    /**
     * The only field used by equals and hashCode. It stays 0 when a constructor does not set it,
     * and it is also 0 from the null-or-empty-string constructor.
     */
    public int mHomeId;
    public String mHomeName;
    public String mHomeDescription;
    public String mUserId;
    public String mPrentName;
    /**
     * The Map constructor sets this from the isParent key.
     */
    public boolean mIsCreator;
    public String mHomeNickName;//昵称
    public String mHomeAddress;//地址
    public String mHomeCreateTime;//创建时间
    public String mHomePassword;//密码
    public String mHomeNumber;//家庭编码
    public String mHomeCoordinate;//经纬度
    public String mUserMail;//创建家庭用户的email
    public String mUserPhone;//创建家庭用户的电话
    public String mRoleId;
    /**
     * Keys the Map constructor looks up. A key that does not match leaves a String field null, or
     * throws for the non-String fields.
     */
    private static final String ISPARENT = "isParent";
    private static final String FAMILYNICKNAME = "familyNickName";
    private static final String FAMILYDESCRIPTION = "familyDescription";
    private static final String ISDEFAULT = "isDefault";
    private static final String FAMILYID = "familyId";
    private static final String FAMILYCOORDINATE = "familyCoordinate";
    private static final String FAMILYNAME = "familyName";
    private static final String FAMILYADDRESS = "familyAddress";
    private static final String FAMILYNUMBER = "familyNumber";
    /**
     * The Map constructor stores this as the text of a Boolean, "true" or "false".
     */
    public String mIsDefault;
    /**
     * Null unless filled from outside; getMemberInfo prints no members while it is null.
     */
    public ArrayList<DataUser> mMemberList = null;

    public DataHome() {
        super();
    }

    public DataHome(int family_id, String family_name, String family_descriprion) {
        mHomeId = family_id;
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
    }

    /**
     * Copies the ID, name, description, nickname, address, creation time and number only.
     * Password, coordinates, creator contacts, flags and members stay at their defaults.
     */
    public DataHome(DataHome data) {
        mHomeId = data.mHomeId;
        mHomeName = data.mHomeName;
        mHomeDescription = data.mHomeDescription;
        mHomeNickName = data.mHomeNickName;
        mHomeAddress = data.mHomeAddress;
        mHomeCreateTime = data.mHomeCreateTime;
        mHomeNumber = data.mHomeNumber;
    }

    /**
     * Fills the core fields plus coordinates and password; the creator contact fields stay unset.
     */
    public DataHome(int family_id, String family_number, String family_name, String family_descriprion, String family_nickname
            , String family_coordinate, String family_password, String family_address, String family_createtime) {
        mHomeId = family_id;
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
        mHomeNickName = family_nickname;
        mHomeAddress = family_address;
        mHomeCreateTime = family_createtime;
        mHomePassword = family_password;
        mHomeNumber = family_number;
        mHomeCoordinate = family_coordinate;
    }

    /**
     * Adds the creator's email and phone to the core fields.
     */
    public DataHome(int family_id, String family_number, String family_name, String family_descriprion, String family_nickname
            , String family_coordinate, String family_password, String family_address, String family_createtime, String family_creatoremail, String family_creatorPhone) {
        mHomeId = family_id;
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
        mHomeNickName = family_nickname;
        mHomeAddress = family_address;
        mHomeCreateTime = family_createtime;
        mHomePassword = family_password;
        mHomeNumber = family_number;
        mUserMail = family_creatoremail;
        mUserPhone = family_creatorPhone;
    }

    /**
     * Same fields as the previous constructor, plus the creator flag.
     */
    public DataHome(int family_id, String family_number, String family_name, String family_descriprion, String family_nickname
            , String family_coordinate, String family_password, String family_address, String family_createtime, String family_creatoremail, String family_creatorPhone, boolean isCreator) {
        mHomeId = family_id;
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
        mHomeNickName = family_nickname;
        mHomeAddress = family_address;
        mHomeCreateTime = family_createtime;
        mHomePassword = family_password;
        mHomeNumber = family_number;
        mUserMail = family_creatoremail;
        mUserPhone = family_creatorPhone;
        mIsCreator = isCreator;
    }

    /**
     * Core fields, coordinates and creator flag, with no contact details.
     */
    public DataHome(int family_id, String family_number, String family_name, String family_descriprion, String family_nickname
            , String family_coordinate, String family_password, String family_address, String family_createtime, boolean family_isCreator) {
        mHomeId = family_id;
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
        mHomeNickName = family_nickname;
        mHomeAddress = family_address;
        mHomeCreateTime = family_createtime;
        mHomePassword = family_password;
        mHomeNumber = family_number;
        mHomeCoordinate = family_coordinate;
        mIsCreator = family_isCreator;
    }

    /**
     * Takes no ID, so mHomeId stays 0 and this record equals any other whose ID is 0.
     */
    public DataHome(String family_number, String family_name, String family_descriprion, String family_nickname
            , String family_coordinate, String family_password, String family_address, String family_createtime) {
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
        mHomeNickName = family_nickname;
        mHomeAddress = family_address;
        mHomeCreateTime = family_createtime;
        mHomePassword = family_password;
        mHomeNumber = family_number;
    }

    /**
     * Also stores prent_name, prent_mail and prent_phone into mPrentName, mUserMail and
     * mUserPhone.
     */
    public DataHome(int home_id, String family_nnumber, String family_name, String family_descriprion, String family_nickname
            , String family_coordinate, String family_password, String family_address, String family_createtime, String prent_name, String prent_mail, String prent_phone) {
        mHomeId = home_id;
        mHomeName = family_name;
        mHomeDescription = family_descriprion;
        mPrentName = prent_name;
        mUserMail = prent_mail;
        mHomeNickName = family_nickname;
        mHomeAddress = family_address;
        mHomeCreateTime = family_createtime;
        mHomePassword = family_password;
        mHomeNumber = family_nnumber;
        mUserPhone = prent_phone;
    }

    /**
     * home_id must be a decimal int string: "12" gives 12, while null or non-numeric text throws
     * NumberFormatException. The other constructors that take a string ID behave the same way,
     * except the one-argument one.
     */
    public DataHome(String home_id, String home_num, String home_name, String home_des, String home_address, String home_cor, String home_ceate) {
        mHomeId = Integer.parseInt(home_id);
        mHomeName = home_name;
        mHomeNumber = home_num;
        mHomeAddress = home_address;
        mHomeDescription = home_des;
        mHomeCoordinate = home_cor;
        mHomeCreateTime = home_ceate;
    }

    public DataHome(String homeId, String homePsw) {
        mHomeId = Integer.parseInt(homeId);
        mHomePassword = homePsw;
    }

    /**
     * Takes no ID, so mHomeId stays 0.
     */
    public DataHome(String mHomeName, String mHomePsw, String mHomeDes, String mHomeCoordinate, String mHomeAddress) {
        this.mHomeName = mHomeName;
        this.mHomePassword = mHomePsw;
        this.mHomeDescription = mHomeDes;
        this.mHomeCoordinate = mHomeCoordinate;
        this.mHomeAddress = mHomeAddress;
    }

    public DataHome(String home_id, String mHomeName, String mHomePsw, String mHomeDes, String mHomeCoordinate, String mHomeAddress) {
        this.mHomeId = Integer.parseInt(home_id);
        this.mHomeName = mHomeName;
        this.mHomePassword = mHomePsw;
        this.mHomeDescription = mHomeDes;
        this.mHomeCoordinate = mHomeCoordinate;
        this.mHomeAddress = mHomeAddress;
    }

    public DataHome(String home_id, String mHomeName, String mHomePsw, String mHomeDes, String mHomeCoordinate, String mHomeAddress, boolean mIsCreator) {
        this.mHomeId = Integer.parseInt(home_id);
        this.mHomeName = mHomeName;
        this.mHomePassword = mHomePsw;
        this.mHomeDescription = mHomeDes;
        this.mHomeCoordinate = mHomeCoordinate;
        this.mHomeAddress = mHomeAddress;
        this.mIsCreator = mIsCreator;
    }

    public DataHome(String homeid, String homeName, String homeDes) {
        this.mHomeId = Integer.parseInt(homeid);
        this.mHomeName = homeName;
        this.mHomeDescription = homeDes;
    }

    /**
     * Null or empty input gives ID 0 instead of throwing, but other non-numeric text still throws
     * NumberFormatException. For example, "7" gives 7 and "" gives 0.
     */
    public DataHome(String homeIdStr) {
        if (homeIdStr != null && !homeIdStr.equals("")) {
            this.mHomeId = Integer.parseInt(homeIdStr);
        } else {
            this.mHomeId = 0;
        }
    }

    /**
     * Expects typed values: familyId as a Long, isDefault and isParent as Booleans, and the rest
     * as Strings. A wrong type throws ClassCastException, which is caught and printed; fields
     * assigned before it keep their values and the rest stay at defaults. A missing isDefault,
     * familyId or isParent key yields null, which throws an uncaught NullPointerException. A null
     * map leaves every field at its default.
     */
    public DataHome(Map<String, Object> map) {
        if (map != null) {
            try {
                this.mHomeNickName = (String) map.get(FAMILYNICKNAME);
                this.mHomeDescription = (String) map.get(FAMILYDESCRIPTION);
                this.mIsDefault = ((Boolean) map.get(ISDEFAULT)).toString();
                // intValue keeps only the low 32 bits, so an ID outside int range wraps around.
                this.mHomeId = ((Long) map.get(FAMILYID)).intValue();
                this.mHomeCoordinate = (String) map.get(FAMILYCOORDINATE);
                this.mHomeName = (String) map.get(FAMILYNAME);
                this.mIsCreator = (Boolean) map.get(ISPARENT);
                this.mHomeAddress = (String) map.get(FAMILYADDRESS);
                this.mHomeNumber = (String) map.get(FAMILYNUMBER);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints the ID, name and description, then mUserId under the label mPrentId, then mPrentName,
     * and ends with the parent class's string inside the angle brackets.
     */
    @Override
    public String toString() {
        return new StringBuffer()
                .append("DataHome<")
                .append("mHomeId:").append(mHomeId)
                .append(",mHomeName:").append(mHomeName)
                .append(",mHomeDescription:").append(mHomeDescription)
                .append(",mPrentId:").append(mUserId)
                .append(",mPrentName:").append(mPrentName)
                .append(super.toString()).append(">")
                .toString();
    }

    /**
     * Concatenates each member's toString, prefixed member0, member1 and so on, then appends the
     * parent class's string and '>'.
     */
    public String getMemberInfo() {
        StringBuffer sbInfo = new StringBuffer();
        if (mMemberList != null) {
            for (int i = 0; i < mMemberList.size(); i++) {
                sbInfo.append("member" + i).append(mMemberList.get(i).toString());
            }
        }
        return sbInfo.append(super.toString()).append(">").toString();
    }

    /**
     * Equal only when the classes match exactly and the IDs are equal, so a subclass instance
     * never equals a plain DataHome.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        DataHome dataHome = (DataHome) object;

        if (mHomeId != dataHome.mHomeId) {
            return false;
        }

        return true;
    }

    /**
     * Returns the ID itself, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return mHomeId;
    }
}

/*
 * Carries one USER row: a user id used as the key and eight text profile fields, any of which may
 * be null. UserDao binds each field to its own column and rebuilds instances by passing cursor
 * columns positionally to the full constructor.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "USER": 用户.
 */
public class User implements java.io.Serializable {

    /**
     * This is the key of the row. If it is left null, SQLite picks one on insert and UserDao
     * writes it back here.
     */
    private Long user_id;
    private String user_nick_name;
    private String user_account;
    private String user_sex;
    /**
     * Age is kept as text, so nothing checks that it holds a number.
     */
    private String user_age;
    private String user_address;
    private String user_head_pic;
    private String user_email;
    private String user_mobile;

    public User() {
    }

    /**
     * The argument order must match the cursor column order in UserDao.readEntity, which passes
     * columns 0 to 8 by position.
     */
    public User(Long user_id, String user_nick_name, String user_account, String user_sex, String user_age, String user_address, String user_head_pic, String user_email, String user_mobile) {
        this.user_id = user_id;
        this.user_nick_name = user_nick_name;
        this.user_account = user_account;
        this.user_sex = user_sex;
        this.user_age = user_age;
        this.user_address = user_address;
        this.user_head_pic = user_head_pic;
        this.user_email = user_email;
        this.user_mobile = user_mobile;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public void setUser_nick_name(String user_nick_name) {
        this.user_nick_name = user_nick_name;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_age() {
        return user_age;
    }

    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public void setUser_head_pic(String user_head_pic) {
        this.user_head_pic = user_head_pic;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }
}

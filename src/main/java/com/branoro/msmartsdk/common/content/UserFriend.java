/*
 * Holds one USER_FRIEND row: a user id, a friend id and the note name given to that friend. No
 * field is a key; UserFriendDao stores all three as nullable columns and returns a null key for
 * every instance.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "USER_FRIEND": 用户好友（设备分享对象）.
 */
public class UserFriend implements java.io.Serializable {

    private Long user_id;
    private Long friend_id;
    private String friend_note_name;

    public UserFriend() {
    }

    public UserFriend(Long user_id, Long friend_id, String friend_note_name) {
        this.user_id = user_id;
        this.friend_id = friend_id;
        this.friend_note_name = friend_note_name;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(Long friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_note_name() {
        return friend_note_name;
    }

    public void setFriend_note_name(String friend_note_name) {
        this.friend_note_name = friend_note_name;
    }
}

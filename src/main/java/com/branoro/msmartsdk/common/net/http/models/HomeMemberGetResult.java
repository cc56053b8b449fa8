/*
 * Serializable list of home members as returned by the server. Each Container exposes normalized
 * fields and converts itself into a User.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.content.User;

import java.io.Serializable;
import java.util.List;

public class HomeMemberGetResult implements Serializable{
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }
    public class Container {
        private String userId;
        private String nickname;
        private String email;
        private String mobile;
        private String roleId;

        public Long getUserId() {
            // There is no null guard, so a missing userId throws NumberFormatException.
            return Long.valueOf(userId);
        }

        public String getEmail() {
            // Null email, mobile and nickname all come back as "" so that User never receives null
            // for them.
            return email == null ? "" : email;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getNickname() {
            return nickname == null ? "" : nickname;
        }

        public int getRoleId() {
            // A null or non-numeric roleId makes Integer.valueOf throw NumberFormatException,
            // which is logged and yields 0.
            int roleId = 0;
            try {
                roleId = Integer.valueOf(this.roleId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return roleId;
        }

        public boolean isParent() {
            // Only role 1001 counts as parent, so the fallback 0 never does.
            return getRoleId() == 1001;
        }

        public User getUser() {
            // Every slot of the User other than id, nickname, email and mobile is passed as an
            // empty string.
            return new User(getUserId(), getNickname(), "", "", "", "", "", getEmail(), getMobile());
        }

    }

}

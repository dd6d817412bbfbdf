/*
 * Serializable user profile that keeps every value except gender as a string, coordinates
 * included. equals compares uid only, so Users with different nicknames or avatars still match
 * when their ids agree. A Friend passed in also qualifies, since Friend extends User.
 */
package com.evvotix.yoyo.common.model;

import java.io.Serializable;

/**
 * Title: User.java<br/>
 * Description: 用户<br/>
 */
public class User implements Serializable {
    /** 用户id */
    public String uid = "";
    /** 昵称 */
    public String nick = "";
    /** 纬度，范围：-90--+90 */
    public String lat = "";
    /** 经度，范围：-180--+180 */
    public String lng = "";
    /** true男，false女 */
    public boolean gender = true;
    /** 头像url */
    public String avatar = "";
    /** 身高 */
    public String height = "";
    /** 体重 */
    public String weight = "";
    /** 生日 */
    public String birthday = "";

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof User) {
            User localUser = (User) o;
            result = this.uid.equals(localUser.uid);
        }
        return result;
    }

}

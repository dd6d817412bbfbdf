/*
 * A Friend equals another Friend only when their uid values match, and never equals a plain User.
 */
package com.evvotix.yoyo.common.model;

/**
 * Title: Friend.java<br/>
 * Description: 好友<br/>
 */
public class Friend extends User {

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Friend) {
            User localUser = (User) o;
            result = this.uid.equals(localUser.uid);
        }
        return result;
    }

}

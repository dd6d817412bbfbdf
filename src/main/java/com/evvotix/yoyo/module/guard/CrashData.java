package com.evvotix.yoyo.module.guard;

import com.evvotix.yoyo.common.model.User;

/**
 * 跑步中的同伴, 供崩溃后通知对方使用
 */
public class CrashData {
    /** 室外跑的同伴 */
    public static User partner = null;
    /** 室内跑的同伴 */
    public static User runningFriend = null;
}

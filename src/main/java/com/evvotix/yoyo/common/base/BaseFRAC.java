package com.evvotix.yoyo.common.base;

import android.support.v4.app.FragmentActivity;

/**
 * 承载 Fragment 的 Activity 基类
 */
public class BaseFRAC extends FragmentActivity {
}

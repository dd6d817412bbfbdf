// Stands in for the Umeng social SDK's Config switches.
package com.umeng.socialize;

public class Config {
    public static boolean IsToastTip;
}

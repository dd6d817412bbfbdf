// Stands in for the Umeng update SDK's update response (obfuscated as f): b_4 update notes, c_3 version, d download url.
package com.umeng.update;

public class f {
    public String b_4 = "";
    public String c_3;
    public String d;
}

// Stands in for the Umeng social SDK's platform enum (SHARE_MEDIA, obfuscated as c.c), with each platform's app package.
package com.umeng.socialize.c;

public enum c {
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    public final String appPackage;

    c(String appPackage) {
        this.appPackage = appPackage;
    }
}

// Stands in for the Umeng social SDK's platform enum (SHARE_MEDIA, obfuscated as c.c).
package com.umeng.socialize.c;

public enum c {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}

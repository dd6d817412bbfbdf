// Stands in for the Umeng social SDK's share callback.
package com.umeng.socialize;

import com.umeng.socialize.c.c;

public interface UMShareListener {
    void onResult(c platform);

    void onError(c platform, Throwable t);

    void onCancel(c platform);
}

// Stands in for the Umeng update SDK's result listener (obfuscated as d): a(state, response), state 1 = no update.
package com.umeng.update;

public interface d {
    void a(int state, f info);
}

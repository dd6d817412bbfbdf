// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): obfuscated CallBackFunction form, a(data).
package com.github.lzyzsd.jsbridge;

public abstract class c implements CallBackFunction {
    public abstract void a(String data);

    @Override
    public void onCallBack(String data) {
        a(data);
    }
}

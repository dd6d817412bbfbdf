// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): obfuscated BridgeHandler form, a(data, callback).
package com.github.lzyzsd.jsbridge;

public abstract class a_2 implements BridgeHandler {
    public abstract void a(String data, c function);

    @Override
    public void handler(String data, final CallBackFunction function) {
        a(data, function == null || function instanceof c ? (c) function : new c() {
            @Override
            public void a(String answer) {
                function.onCallBack(answer);
            }
        });
    }
}

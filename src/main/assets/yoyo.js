// Page side of the app's JS bridge (module/hybrid/BridgeWebView): YoyoJSBridge appears once the page has loaded.
var Yoyo = {
  params: {},
  bridge: function (fn) {
    if (window.YoyoJSBridge) fn(YoyoJSBridge);
    else document.addEventListener('YoyoJSBridgeReady', function () { fn(YoyoJSBridge); });
  },
  on: function (name, fn) { Yoyo.bridge(function (b) { b.registerHandler(name, fn); }); },
  call: function (name, data, fn) { Yoyo.bridge(function (b) { b.callHandler(name, data, fn); }); },
  // fn(params) runs on the app's yoyoNativeReady ({online, host, token, ...}); the app is told the page is ready.
  ready: function (fn) {
    Yoyo.on('yoyoNativeReady', function (data, reply) {
      Yoyo.params = JSON.parse(data || '{}');
      reply('ok');
      fn(Yoyo.params);
    });
    Yoyo.call('contentReady', '');
  },
  // POSTs body plus the app's common params (token) to the server; fn(data) on errno 0.
  api: function (path, body, fn) {
    var all = JSON.parse(Yoyo.params.token || '{}'), x = new XMLHttpRequest();
    for (var k in body) all[k] = body[k];
    x.open('POST', Yoyo.params.host + path);
    x.onload = function () { var r = JSON.parse(x.responseText); if (r.errno === 0) fn(r.data); };
    x.send(JSON.stringify(all));
  },
  $: function (id) { return document.getElementById(id); },
  // Appends a row with the given text to the list; onclick may be null.
  add: function (listId, text, onclick) {
    var li = document.createElement('li');
    li.textContent = text;
    li.onclick = onclick;
    Yoyo.$(listId).appendChild(li);
    return li;
  }
};

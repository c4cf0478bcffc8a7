// Web Share page: pairs with the phone, keeps the link alive, lists shared
// files, uploads files, exchanges text messages, drives the phone's camera and
// shows its screen. No dependencies.
(function () {
  'use strict';

  var sockets = {};        // kind -> WebSocket
  var heartbeat = null;    // interval id of the link-state ping
  var linked = false;
  var socketPort = 0;      // the phone's WebSocket port
  var flashOn = false;
  var focusOn = false;

  function $(id) { return document.getElementById(id); }

  function setStatus(text) { $('status').textContent = text; }

  function setLinked(on) {
    linked = on;
    $('connect').disabled = on;
    $('disconnect').disabled = !on;
    $('upload').disabled = !on;
    $('send').disabled = !on;
    ['camOpen', 'camSwitch', 'camShot', 'camShotPc', 'camFlash', 'camFocus', 'camQuality', 'screen']
      .forEach(function (id) { $(id).disabled = !on; });
  }

  function post(url, body, type) {
    var opts = { method: 'POST', body: body };
    if (type) { opts.headers = { 'Content-Type': type }; }
    return fetch(url, opts);
  }

  // ---- pairing ----

  function connect() {
    $('connect').disabled = true;
    setStatus('waiting for the phone to accept');
    post('/v1/mobiles/connect', '').then(function (res) {
      if (res.status === 200) {
        return res.json().then(function (data) { openSockets(data.wsPort); });
      }
      if (res.status === 403) {
        setStatus('refused');
      } else if (res.status === 409) {
        setStatus('another browser is linked');
      } else {
        setStatus('connect failed (HTTP ' + res.status + ')');
      }
      $('connect').disabled = false;
    }).catch(function (err) {
      setStatus('connect failed: ' + err.message);
      $('connect').disabled = false;
    });
  }

  function openSockets(wsPort) {
    socketPort = wsPort;
    setLinked(true);
    setStatus('connected');
    [2, 3, 4, 6].forEach(function (kind) {
      var ws = new WebSocket('ws://' + location.hostname + ':' + wsPort + '/ws/' + kind);
      ws.onmessage = function (ev) { onMessage(kind, ev.data); };
      ws.onclose = function () { if (sockets[kind] === ws) { linkLost(); } };
      sockets[kind] = ws;
    });
    heartbeat = setInterval(function () {
      var ws = sockets[2];
      if (ws && ws.readyState === WebSocket.OPEN) {
        ws.send(JSON.stringify({ url: '/v1/mobiles/linkstate' }));
      }
    }, 5000);
  }

  function closeSockets() {
    if (heartbeat) { clearInterval(heartbeat); heartbeat = null; }
    var old = sockets;
    sockets = {};
    Object.keys(old).forEach(function (k) { old[k].close(); });
  }

  function linkLost() {
    if (!linked) { return; }
    closeSockets();
    setLinked(false);
    setStatus('disconnected');
  }

  function disconnect() {
    post('/v1/mobiles/exit', '').catch(function () {}).then(linkLost);
  }

  // ---- phone -> browser ----

  function onMessage(kind, data) {
    if (kind === 6) { $('camFrame').src = 'data:image/jpeg;base64,' + data; return; }
    var msg;
    try { msg = JSON.parse(data); } catch (e) { return; }
    if (msg && msg.linkState === 'close') { linkLost(); return; }
    if (kind === 4 && msg && msg.files) { showFiles(msg.files); }
    if (kind === 3) {
      if (typeof msg === 'string') {   // array sent as a JSON string inside JSON
        try { msg = JSON.parse(msg); } catch (e) { msg = [msg]; }
      }
      if (Array.isArray(msg)) { showMessages(msg); }
    }
  }

  function formatSize(n) {
    if (n < 1024) { return n + ' B'; }
    if (n < 1048576) { return (n / 1024).toFixed(1) + ' KB'; }
    if (n < 1073741824) { return (n / 1048576).toFixed(1) + ' MB'; }
    return (n / 1073741824).toFixed(2) + ' GB';
  }

  function showFiles(files) {
    var list = $('files');
    list.textContent = '';
    files.forEach(function (f) {
      var li = document.createElement('li');
      var meta = document.createElement('span');
      meta.className = 'meta';
      if (f.isDir) {
        li.textContent = f.name;
        meta.textContent = '(folder)';
      } else {
        var a = document.createElement('a');
        a.href = '/v1/files/download?path=' + encodeURIComponent(f.path);
        a.setAttribute('download', f.name);
        a.textContent = f.name;
        li.appendChild(a);
        meta.textContent = formatSize(f.size || 0) +
          (f.time ? ', ' + new Date(f.time).toLocaleString() : '');
      }
      li.appendChild(meta);
      list.appendChild(li);
    });
  }

  function messageText(m) {
    if (typeof m === 'string') { return m; }
    if (m && typeof m === 'object') {
      if (m.text !== undefined) { return String(m.text); }
      if (m.content !== undefined) { return String(m.content); }
    }
    return JSON.stringify(m);
  }

  function showMessages(items) {
    var list = $('messages');
    list.textContent = '';
    items.forEach(function (m) {
      var li = document.createElement('li');
      li.textContent = messageText(m);
      list.appendChild(li);
    });
    if (!items.length) {
      list.innerHTML = '<li class="empty">No messages.</li>';
    }
  }

  // ---- browser -> phone ----

  function errorText(res) {
    return res.text().then(function (t) {
      return 'Error: HTTP ' + res.status + (t ? ' - ' + t : '');
    });
  }

  function upload() {
    var file = $('file').files[0];
    var out = $('uploadResult');
    if (!file) { out.textContent = 'Choose a file first.'; return; }
    var form = new FormData();
    form.append('file', file);
    out.textContent = 'Uploading ' + file.name + '...';
    post('/v1/files/upload', form).then(function (res) {
      if (!res.ok) { return errorText(res).then(function (t) { out.textContent = t; }); }
      return res.json().then(function (data) { out.textContent = 'Saved to ' + data.path; });
    }).catch(function (err) { out.textContent = 'Error: ' + err.message; });
  }

  function send() {
    var text = $('text').value;
    var out = $('sendResult');
    if (!text) { return; }
    post('/v1/messages/send', JSON.stringify({ text: text }), 'application/json')
      .then(function (res) {
        if (!res.ok) { return errorText(res).then(function (t) { out.textContent = t; }); }
        out.textContent = 'Sent.';
        $('text').value = '';
      }).catch(function (err) { out.textContent = 'Error: ' + err.message; });
  }

  // ---- camera and screen share ----

  function camera(action, body) {
    var out = $('camResult');
    post('/v1/camera/' + action, JSON.stringify(body || {}), 'application/json').then(function (res) {
      if (!res.ok) { return errorText(res).then(function (t) { out.textContent = t; }); }
      return res.json().then(function (data) { out.textContent = data.path ? 'Saved to ' + data.path : 'OK'; });
    }).catch(function (err) { out.textContent = 'Error: ' + err.message; });
  }

  // ws/5: the phone asks its user to allow the capture, then sends the screen as JPEG frames.
  function screenShare() {
    var out = $('screenResult');
    if (sockets[5]) { sockets[5].close(); return; }
    var ws = new WebSocket('ws://' + location.hostname + ':' + socketPort + '/ws/5');
    ws.onmessage = function (ev) {
      if (ev.data === 'error0') {
        out.textContent = 'The phone did not allow the screen capture.';
      } else {
        $('screenFrame').src = 'data:image/jpeg;base64,' + ev.data;
      }
    };
    ws.onclose = function () {
      if (sockets[5] === ws) { delete sockets[5]; }
      $('screen').textContent = 'Screen share';
    };
    sockets[5] = ws;
    $('screen').textContent = 'Stop screen share';
    out.textContent = 'Allow the screen capture on the phone.';
  }

  $('camOpen').onclick = function () { camera('open'); };
  $('camSwitch').onclick = function () { camera('switch'); };
  $('camShot').onclick = function () { camera('picture', { source: 1 }); };
  $('camShotPc').onclick = function () { camera('picture', { source: 0 }); };
  $('camFlash').onclick = function () { flashOn = !flashOn; camera('flash', { on: flashOn }); };
  $('camFocus').onclick = function () { focusOn = !focusOn; camera('autofocus', { on: focusOn }); };
  $('camQuality').onchange = function () { camera('quality', { size: Number(this.value) }); };
  $('screen').onclick = screenShare;
  $('connect').onclick = connect;
  $('disconnect').onclick = disconnect;
  $('upload').onclick = upload;
  $('send').onclick = send;
  $('text').onkeydown = function (e) { if (e.key === 'Enter' && linked) { send(); } };
}());

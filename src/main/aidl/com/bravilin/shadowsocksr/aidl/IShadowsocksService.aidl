package com.bravilin.shadowsocksr.aidl;

import com.bravilin.shadowsocksr.aidl.IShadowsocksServiceCallback;

interface IShadowsocksService {
    void registerCallback(IShadowsocksServiceCallback cb);
    void unregisterCallback(IShadowsocksServiceCallback cb);
    void start(String profileName, String server, int port);
    void stop();
}

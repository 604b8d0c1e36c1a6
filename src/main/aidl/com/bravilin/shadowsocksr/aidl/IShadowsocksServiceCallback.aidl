package com.bravilin.shadowsocksr.aidl;

oneway interface IShadowsocksServiceCallback {
    void stateChanged(int state, String profileName, String msg);
    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal);
}

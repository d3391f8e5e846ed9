package com.garlavo.ad.doubleclick;

/**
 * 广告状态定义
 */
public enum AdState {
    /**
     * DCVideoAdView passes these to setPlaylistListener. An ad error reports FAILS and then
     * COMPLETED.
     */
    REQUEST_COMPLETED,
    PREPARED, // 广告开始播放
    STARTS, // 开始请求广告
    COMPLETED, // 广告结束, 资源已释放
    FAILS // 广告播放失败
}

/*
 * Receives the outcome of a version lookup, either a non-empty version string or a short failure
 * reason.
 */
package com.quadavio.webviewPlugin.tools;

/**
 * 版本回调监听器
 * 当成功获取version时，回调getVersionSuccess
 * 失败时，回调getVersionFailure
 */
public interface AnnounceVersionListener {
    void getVersionSuccess(String version);

    void getVersionFailure(String reason);
}

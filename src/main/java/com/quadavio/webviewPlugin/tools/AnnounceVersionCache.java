/*
 * Persists the last opened announcement version for each announcement type in a private
 * SharedPreferences file. The process-wide singleton guards reads and writes with a read-write
 * lock, so concurrent getOpenVersion calls can proceed together while saveOpenVersion runs alone.
 * saveOpenVersion maps a type to a version, and getOpenVersion reads it back, falling back to
 * HG_EXCLUDE_VERSION_TAG.
 */
package com.quadavio.webviewPlugin.tools;

import static com.quadavio.webviewPlugin.base.Constants.HG_EXCLUDE_VERSION_TAG;
import static com.quadavio.webviewPlugin.base.Constants.HG_LOCAL_SP_NAME;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AnnounceVersionCache {
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();

    private static AnnounceVersionCache s_instance = new AnnounceVersionCache();

    public synchronized static AnnounceVersionCache getInstance() {
        return s_instance;
    }

    /**
     * 获取指定版本，com.quadavio.webviewPlugin.base.Constants#HG_EXCLUDE_VERSION_TAG 为无效版本
     * @param act activity
     * @param annType 版本对应的业务类型
     * @return 版本信息，读取出错时为null
     */
    public String getOpenVersion(Activity act, String annType) {
        // Stays null only if reading throws; a type with nothing stored yields
        // HG_EXCLUDE_VERSION_TAG instead.
        String result = null;
        mLock.readLock().lock();
        try {
            SharedPreferences preferences = act.getSharedPreferences(HG_LOCAL_SP_NAME, Context.MODE_PRIVATE);
            result = preferences.getString(annType, HG_EXCLUDE_VERSION_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking in finally keeps the lock from staying held when getSharedPreferences or
            // getString throws.
            mLock.readLock().unlock();
        }
        return result;
    }

    /**
     * 保存指定版本
     * @param act activity
     * @param version 版本信息
     * @param annType 版本对应的业务类型
     */
    public void saveOpenVersion(Activity act, String version, String annType) {
        mLock.writeLock().lock();
        try {
            SharedPreferences preferences = act.getSharedPreferences(HG_LOCAL_SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor innerEditor = preferences.edit();
            innerEditor.putString(annType, version); // 映射annType到version上
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the write lock covers only the in-memory update.
            innerEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.writeLock().unlock();
        }
    }
}

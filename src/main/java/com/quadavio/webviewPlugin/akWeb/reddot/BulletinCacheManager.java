/*
 * Keeps Bulletin state (the open, popup and read flags) in two tiers: an in-memory LRU in front of
 * a disk LRU under the app cache directory. init builds both tiers and starts a background copy of
 * disk entries into memory. It must run before any other call, because both fields are null until
 * then. Reads go through get, which tries memory first and promotes disk hits. Writes go to both
 * tiers and then flush the disk cache, and the check methods scan a query list against the cached
 * flags.
 */
package com.quadavio.webviewPlugin.akWeb.reddot;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.webviewPlugin.akWeb.model.Bulletin;
import com.quadavio.webviewPlugin.utils.ThreadUtils;
import com.quadavio.webviewPlugin.utils.log.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * bulletin cache manager
 */
public class BulletinCacheManager {
    public static final String TAG = "BulletinCacheManager";

    /**
     * Name of the subdirectory inside Context.getCacheDir() that holds the disk tier.
     */
    public static final String DISK_CACHE_DIR = "webview_bulletin_cache";

    /**
     * Both tiers are assigned only in init. The synchronized writers and the preload task lock on
     * this manager instance, but get reads both tiers without that lock.
     */
    private BulletinDiskLruCache mDiskCache;
    private BulletinMemoryLruCache mMemoryCache;

    private BulletinCacheManager() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, so
     * creation is lazy and happens once with no explicit locking.
     */
    private static class SingletonHolder {
        private static final BulletinCacheManager INSTANCE = new BulletinCacheManager();
    }

    public static BulletinCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //========================================================================
    // private methods
    //========================================================================
    private File getDiskCacheDir(Context context) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + DISK_CACHE_DIR);
    }

    /**
     * Runs on a background thread so init returns at once. Each file name is cut before its first
     * dot to get a key, so "abc.0" gives "abc". That key is then read back through the disk tier,
     * and names that yield no readable entry are skipped. Any exception ends the whole pass and is
     * only logged.
     */
    private void preloadDiskCacheToMemory() {
        ThreadUtils.postOnAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    File[] files = mDiskCache.getDiskCacheFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            String key = mDiskCache.extractKeyFromFileName(fileName);
                            Bulletin bulletin = mDiskCache.get(key);
                            // This uses the same lock as put and putList, so no write can land
                            // between the memory check and the memory put.
                            synchronized (BulletinCacheManager.this) {
                                // an entry put meanwhile is newer than the disk copy
                                if (bulletin != null && mMemoryCache.get(key) == null) {
                                    mMemoryCache.put(key, bulletin);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ULog.e(TAG, "preloadDiskCacheToMemory error", e);
                }
            }
        });
    }

    /**
     * Writes memory, then disk, then flushes, all under the manager lock. An empty key or a null
     * bulletin makes the call a no-op.
     */
    private synchronized void put(String key, Bulletin bulletin) {
        if (TextUtils.isEmpty(key) || bulletin == null) {
            return;
        }

        mMemoryCache.put(key, bulletin);
        mDiskCache.put(key, bulletin);
        mDiskCache.flush();
    }

    //========================================================================
    // public methods
    //========================================================================

    /**
     * check the opened warning are exist in input cids;
     *
     * @param queryList
     */
    public boolean checkBuiltinUnOpenState(List<Bulletin> queryList) {

        ULog.d(TAG, "checkBuiltinUnOpenState()");
        // Returns true at the first queried key that is absent from the cache or is cached with
        // isOpen false, and items with an empty key are skipped. Example: for [A opened, B not
        // cached, C unopened], the scan stops at B and returns true. If every key is cached and
        // opened, it returns false.
        boolean localExistUnOpenBulletin = false;
        if (queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnOpenState():queryList == null || queryList.isEmpty()!");
            return localExistUnOpenBulletin;
        }

        // An exception, for example from a null element, is logged, and the flag found so far is
        // returned.
        try {
            for (Bulletin item : queryList) {
                String key = item.getKey();
                if (!TextUtils.isEmpty(key)) {
                    Bulletin bulletin = get(key);
                    if (bulletin == null) {
                        ULog.d(TAG, "checkBuiltinUnOpenState():cid not exist in cache! return ture directly!");
                        localExistUnOpenBulletin = true;
                        break;
                    } else if (!bulletin.isOpen) {
                        ULog.d(TAG, "checkBuiltinUnOpenState():exist unopened bulletin! cacheBulletin:" + bulletin.toString());
                        localExistUnOpenBulletin = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return localExistUnOpenBulletin;
    }

    /**
     * check the unPopup is exist in input cids;
     *
     * @param queryList
     */
    public boolean checkBuiltinUnPopupState(List<Bulletin> queryList) {

        ULog.d(TAG, "checkBuiltinUnPopupState()");
        // Same scan on isPopup: a key that was never cached, or is cached without isPopup, makes
        // the result true.
        boolean localExistUnPopupBulletin = false;
        if (queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnPopupState():queryList == null || queryList.isEmpty()!");
            return localExistUnPopupBulletin;
        }

        try {
            for (Bulletin item : queryList) {
                String key = item.getKey();
                if (!TextUtils.isEmpty(key)) {
                    Bulletin bulletin = get(key);
                    if (bulletin == null) {
                        ULog.d(TAG, "checkBuiltinUnPopupState():popup cid not exist in cache! return ture directly!");
                        localExistUnPopupBulletin = true;
                        break;
                    } else if (!bulletin.isPopup) {
                        ULog.d(TAG, "checkBuiltinUnPopupState():exist unPopup bulletin! cacheBulletin:" + bulletin.toString());
                        localExistUnPopupBulletin = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return localExistUnPopupBulletin;
    }

    /**
     * check the unread warning are exist in input cids;
     *
     * @param queryList
     */
    public boolean checkBuiltinUnReadState(List<Bulletin> queryList) {

        ULog.d(TAG, "checkBuiltinUnReadState()");
        // Same scan on isRead, used for the dismiss-by-read red dot rule.
        boolean localExistUnReadBulletin = false;
        if (queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnReadState():queryList == null || queryList.isEmpty()!");
            return localExistUnReadBulletin;
        }

        try {
            for (Bulletin item : queryList) {
                String key = item.getKey();
                if (!TextUtils.isEmpty(key)) {
                    Bulletin bulletin = get(key);
                    // 本地缓存为空，认为是未读
                    if (bulletin == null) {
                        ULog.d(TAG, "checkBuiltinUnReadState():cid not exist in cache! return ture directly!");
                        localExistUnReadBulletin = true;
                        break;
                    } else if (!bulletin.isRead) {
                        ULog.d(TAG, "checkBuiltinUnReadState():exist unread bulletin! cacheBulletin:" + bulletin.toString());
                        localExistUnReadBulletin = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return localExistUnReadBulletin;
    }

    /**
     * get bulletin cache by cid;
     * read memory cache firstly, then disk cache;
     *
     * @param cid
     * @return
     */
    public Bulletin get(String cid) {
        // On a memory miss, the disk copy is deserialized and placed in memory so later lookups
        // skip the disk. Returns null when neither tier has the key.
        Bulletin bulletin = mMemoryCache.get(cid);
        if (bulletin == null) {
            bulletin = mDiskCache.get(cid);
            if (bulletin != null) {
                mMemoryCache.put(cid, bulletin);
            }
        }
        return bulletin;
    }

    /**
     * get all the read data
     *
     * @param queryList
     * @return
     */
    public List<Bulletin> getAllReadBuiltin(List<Bulletin> queryList) {

        // Returns null for null or empty input and also when the scan throws. Callers must tell
        // null apart from an empty list, which means nothing is read.
        if (queryList == null || queryList.isEmpty()) {
            return null;
        }

        List<Bulletin> readList = null;

        try {
            readList = new ArrayList<>();
            for (Bulletin item : queryList) {
                String key = item.getKey();
                if (!TextUtils.isEmpty(key)) {
                    Bulletin bulletin = get(key);
                    // Adds the cached copy rather than the query item, so the result carries the
                    // stored flags.
                    if (bulletin != null && bulletin.isRead) {
                        readList.add(bulletin);
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
            readList = null;
        }
        return readList;
    }

    /**
     * init memory cache & disk cache;
     *
     * @param context
     */
    public void init(Context context) {
        // The memory capacity argument is 500. The disk tier uses app version 1 and a maximum of
        // 10485760 bytes, which is 10 x 1024 x 1024. Calling init again replaces both tiers and
        // starts another preload.
        mMemoryCache = new BulletinMemoryLruCache(500);
        mDiskCache = new BulletinDiskLruCache(getDiskCacheDir(context), 1, 10485760L);
        preloadDiskCacheToMemory();
    }

    /**
     * is input cid exist cache data;
     *
     * @param cid
     * @return
     */
    public boolean isExists(String cid) {
        // Goes through get, so a disk hit also loads the entry into memory.
        return get(cid) != null ? true : false;
    }

    /**
     * cache data & flush cache data;
     *
     * @param bulletin
     */
    public void put(Bulletin bulletin) {
        if (bulletin != null) {
            // The key comes from the bulletin, and the private put drops an empty key.
            put(bulletin.getKey(), bulletin);
        }
    }

    /**
     * cache data & flush cache data;
     *
     * @param bulletins
     */
    public synchronized void putList(List<Bulletin> bulletins) {
        // Holds the manager lock for the whole batch and flushes once at the end. Items with an
        // empty key are skipped, and a null or empty list writes nothing.
        if (bulletins != null && !bulletins.isEmpty()) {
            for (Bulletin item : bulletins) {
                if (!TextUtils.isEmpty(item.getKey())) {
                    mMemoryCache.put(item.getKey(), item);
                    mDiskCache.put(item.getKey(), item);
                }
            }
            mDiskCache.flush();
        }
    }

    /**
     * rmove cache data by cid;
     *
     * @param cid
     */
    public void remove(String cid) {
        // Unlike the put paths, this is not synchronized and is not followed by a flush.
        mMemoryCache.remove(cid);
        mDiskCache.remove(cid);
    }
}

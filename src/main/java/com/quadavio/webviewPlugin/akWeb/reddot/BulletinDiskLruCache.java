/*
 * Stores and loads Bulletin objects by key in a DiskLruCache through Java serialization, using the
 * stream at index 0 of each entry. Each public method except getDiskCacheFiles and size first
 * checks for a null cache and logs errors instead of throwing. As a result, a failed open turns
 * reads into null and writes into no-ops.
 */
package com.quadavio.webviewPlugin.akWeb.reddot;

import com.quadavio.webviewPlugin.akWeb.model.Bulletin;
import com.quadavio.webviewPlugin.utils.DiskLruCache;
import com.quadavio.webviewPlugin.utils.log.ULog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BulletinDiskLruCache {
    public static final String TAG = "BulletinDiskLruCache";

    private final DiskLruCache mDiskCache;

    public BulletinDiskLruCache(File diskCacheDir, int appVersion, long maxSize) {
        mDiskCache = create(diskCacheDir, appVersion, maxSize);
    }

    /**
     * An open failure is logged and leaves mDiskCache null. The value 1 passed here pairs with the
     * index 0 used by every stream below.
     */
    private DiskLruCache create(File diskCacheDir, int appVersion, long maxSize) {
        DiskLruCache diskLruCache = null;
        try {
            diskLruCache = DiskLruCache.open(diskCacheDir, appVersion, 1, maxSize);
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return diskLruCache;
    }

    private  String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = digest.digest(key.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                sb.append(String.format("%02x", b));
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Deserializes one Bulletin. Any failure, such as a class mismatch, is logged and yields null,
     * which get passes on as a cache miss.
     */
    private Bulletin readFromStream(InputStream inputStream) throws Exception {
        Bulletin bulletin = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(inputStream);
            bulletin = (Bulletin) ois.readObject();
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return bulletin;
    }

    /**
     * Closing the ObjectOutputStream also closes the editor's stream before put commits.
     * Serialization errors are logged here and not rethrown.
     */
    private void writeToStream(OutputStream outputStream, Bulletin bulletin) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(bulletin);
            oos.close();
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    /**
     * Keeps the part before the first dot, so "abc.0" gives "abc". A name with no dot is returned
     * whole.
     */
    public String extractKeyFromFileName(String fileName) {
        String[] split = fileName.split("\\.");
        return split[0];
    }

    public void flush() {
        if (mDiskCache != null) {
            try {
                mDiskCache.flush();
            } catch (IOException e) {
                ULog.e(e.toString());
            }
        }
    }

    public Bulletin get(String cid) {
        try {
            if (mDiskCache != null) {
                // The snapshot is closed in finally once the read ends, whether or not
                // deserialization succeeded.
                DiskLruCache.Snapshot snapshot = mDiskCache.get(cid);
                if (snapshot != null) {
                    try {
                        InputStream is = snapshot.getInputStream(0);
                        return readFromStream(is);
                    } finally {
                        snapshot.close();
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return null;
    }

    /**
     * Returns null when the directory is missing or is not a directory. Otherwise it returns every
     * file in it, which the manager's preload maps back to keys.
     */
    public File[] getDiskCacheFiles() {
        File diskCacheDir = mDiskCache.getDirectory();
        if (!diskCacheDir.exists() || !diskCacheDir.isDirectory()) {
            return null;
        }
        return mDiskCache.getDirectory().listFiles();
    }

    public void put(String cid, Bulletin bulletin) {
        ULog.d("BulletinDiskLruCache", "put():add bulletin to diskLruCach, key:" + cid + "," + bulletin.toString());
        try {
            if (mDiskCache != null) {
                // edit can return null, and in that case the write is skipped without logging.
                DiskLruCache.Editor editor = mDiskCache.edit(cid);
                if (editor != null) {
                    try {
                        OutputStream os = editor.newOutputStream(0);
                        writeToStream(os, bulletin);
                        editor.commit();
                    } catch (IOException e) {
                        editor.abort();
                        ULog.e(e.toString());
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    public void remove(String cid) {
        try {
            if (mDiskCache != null) {
                mDiskCache.remove(cid);
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    public long size() {
        return mDiskCache.size();
    }
}

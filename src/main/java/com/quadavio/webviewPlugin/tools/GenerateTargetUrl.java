/*
 * Builds an announcement URL from a base URL and a JSON description of changes. Path placeholders
 * written as {key} are replaced by the values under param, and entries under query are merged into
 * the existing query string. The fragment value replaces or adds the part after #. The old query
 * and fragment are read from the unmodified original URL and then swapped into the partly built
 * result by text replacement. A parse failure stops the work and returns the URL as built up to
 * that point.
 */
package com.quadavio.webviewPlugin.tools;

import android.util.Log;

import com.quadavio.webviewPlugin.base.Constants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateTargetUrl {
    /**
     * 实时生成公告链接
     *
     * @param originalUrl 原始公告链接
     * @param urlJson     公告链接参数，是一个json字符串，包含param、query、fragment信息：
     *                    param中传入的是path部分的参数，query中传入的是问号后参数，fragment中传入的是#xxx部分的参数
     * @return 计算后的目标公告链接
     */
    public static String getTargetUrl(String originalUrl, String urlJson) {
        // A null urlJson returns originalUrl unchanged.
        String targetUrl = originalUrl;

        if (urlJson != null) {
            try {
                final String param = "param";
                final String query = "query";
                final String fragment = "fragment";

                JSONObject rootEntry = new JSONObject(urlJson);
                JSONObject paramObj = rootEntry.optJSONObject(param);
                JSONObject queryObj = rootEntry.optJSONObject(query);
                // A null fallback means a missing fragment key leaves the existing fragment alone.
                String fragmentString = rootEntry.optString(fragment, null);

                // parse param
                if (paramObj != null) {
                    Iterator<String> paramKeyIterator = paramObj.keys();
                    while (paramKeyIterator.hasNext()) {
                        String key = paramKeyIterator.next();
                        String value = paramObj.getString(key);
                        Log.d(Constants.HG_FONT_TAG, "path :: #key=" + key + ", #value=" + value);

                        // Every occurrence of the placeholder is replaced, and keys with no
                        // matching placeholder are ignored.
                        if (targetUrl.contains("{" + key + "}")) {
                            targetUrl = targetUrl.replace("{" + key + "}", value);
                        }
                    }
                }

                // The URL is parsed from originalUrl, so the old query and fragment text comes
                // from before placeholder substitution. A MalformedURLException here skips all
                // query and fragment work but keeps the path substitutions.
                URL url = new URL(originalUrl);
                // Insertion order keeps the old parameters in their original order. A new value
                // for an existing key overwrites it in place, and new keys go at the end.
                Map<String, String> newQueryParams = new LinkedHashMap<>();
                // parse old query
                final String separator = "&";
                String queryString = url.getQuery();
                if (queryString != null) {
                    String[] queryStringSeq = queryString.split(separator);
                    for (String piece : queryStringSeq) {
                        // Only the first = splits a piece, so a=b=c gives key a and value b=c;
                        // repeated keys keep only their last value.
                        int equalStartIndex = piece.indexOf("=");
                        if (equalStartIndex < 0) {
                            // a bare flag keeps no value
                            newQueryParams.put(piece, null);
                            continue;
                        }
                        String key = piece.substring(0, equalStartIndex);
                        String value = piece.substring(equalStartIndex + 1);
                        newQueryParams.put(key, value);
                    }
                }

                // parse new query
                if (queryObj != null) {
                    Iterator<String> queryKeyIterator = queryObj.keys();
                    while (queryKeyIterator.hasNext()) {
                        String key = queryKeyIterator.next();
                        String value = queryObj.getString(key);
                        Log.d(Constants.HG_FONT_TAG, "query :: #key=" + key + ", #value=" + value);

                        newQueryParams.put(key, value);
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : newQueryParams.entrySet()) {
                    // For the old query x=1&f and a JSON query of {"x":"2","y":"3"}, the builder
                    // holds x=2&f&y=3& before the trailing separator is cut.
                    sb.append(entry.getKey()).append(entry.getValue() == null ? "" : "=" + entry.getValue()).append(separator);
                }
                String result = sb.toString();
                if (!result.equalsIgnoreCase("")) {
                    // 删掉最后一个&
                    result = result.substring(0, result.length() - 1);
                    sb = new StringBuilder(result);
                }

                // The old query is swapped only if ?query still appears word for word in
                // targetUrl.
                if (queryString != null) {
                    // 替换旧字符串
                    String oldQueryString = "?" + queryString;
                    String newQueryString = "?" + sb;
                    if (targetUrl.contains(oldQueryString)) {
                        targetUrl = targetUrl.replace(oldQueryString, newQueryString);
                    }
                } else {
                    // An empty merged query adds nothing to the URL.
                    if (!sb.toString().equalsIgnoreCase("")) {
                        // 没有原始query，但是从json中生成了query
                        targetUrl += "?" + sb;
                    }
                }


                // 获取#后所有数据
                String urlRef = url.getRef();
                if (fragmentString != null) {
                    if (urlRef != null) {
                        String oldRef = "#" + urlRef;
                        String newRef = "#" + fragmentString;
                        if (targetUrl.contains(oldRef)) {
                            targetUrl = targetUrl.replace(oldRef, newRef);
                        }
                    } else {
                        // 没有原始fragment，但是从json中生成了fragment
                        targetUrl += "#" + fragmentString;
                    }

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return targetUrl;
    }

}

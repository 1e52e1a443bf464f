/*
 * Contract for a string cache of request results keyed by string, with get, set and delete
 * operations.
 */
package com.torvira.comm.cache;

public interface CacheInterface {
    // allowExpired: also answer with an entry past its time (used after a failed request)
    String getRequestCache(String key, boolean allowExpired);

    void setRequestCahce(String key, String data);

    void deleteCahce(String key);
}

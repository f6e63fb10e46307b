/*
 * Holds two integers, a cache type and a local ID.
 */
package com.priletor.remind.struct;

public class UpdateLocalCacheStruct {
    public int CacheType;
    public int LocalID;
}

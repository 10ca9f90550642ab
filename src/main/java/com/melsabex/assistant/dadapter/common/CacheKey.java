/*
 * Pairs an int id with a string key; equality and the hash use only id and key, so type is
 * ignored.
 */
package com.melsabex.assistant.dadapter.common;

public final class CacheKey {

    public int id;
    public int type;
    public String key;

    @Override
    public final boolean equals(Object o) {
        // Any argument that is not a CacheKey goes to Object.equals, which returns false here.
        if (o == null || !(o instanceof CacheKey)) return super.equals(o);
        return id == ((CacheKey) o).id && key != null && key.equals(((CacheKey) o).key);
    }

    @Override
    public final int hashCode() {
        return id + (null == key ? 0 : key.hashCode());
    }

}

package com.galravia.decoratehouse.cache;

/**
 * Keys of the cached JSON replies. STORELIST is a prefix: the store list appends the category id.
 */
public class CacheKey {

    public static final String HOMESTORE = "homeStore";

    public static final String MENU = "menu";

    public static final String ADVERTISEMENT = "advertisement";

    public static final String HOME_ALBUM = "homeAlbum";

    public static final String STORELIST = "storeList";
}

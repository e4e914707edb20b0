/*
 * Adds only a non-null item the list lacks, through JsonUtils.addUnique.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

import java.util.List;

public class CollectionUtils {

    public static <T> boolean add(List<T> list, T item) {
        return JsonUtils.addUnique(list, item);
    }
}

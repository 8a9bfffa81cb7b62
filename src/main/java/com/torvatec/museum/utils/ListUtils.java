package com.torvatec.museum.utils;

import java.util.List;

/**
 * Util class to handle list functionality.
 */
public class ListUtils {

    private ListUtils() {}


    /**
     * Searches inside the given list to find the searchString.
     * @param list The list to search.
     * @param searchStr The search string.
     * @return If the list contains the searchStr or not.
     */
    public static boolean containsStringIgnoreCase(List<String> list, String searchStr) {
        for (CharSequence string : list) {
            // Substring match, not equality: "Gallery" contains "all". An empty list returns
            // false.
            if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(string, searchStr)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Turns a sortType into the text key used for the sort analytics event; unknown values give an
 * empty string.
 */
package com.brivanix.kuaiya.web.ui.send.media.base;

public class SortKeyMapper {

    public static String toSortKey(int sortType) {
        if(sortType == 0) {
            return "name";
        } else if(sortType == 1) {
            return "time";
        } else if(sortType == 2) {
            return "size";
        } else if(sortType == 3) {
            return "apkstate";
        }
        return "";
    }

}

/*
 * Maps a sort index to its key: 0 name, 1 time, 2 size, 3 apkstate; any other index gives an empty
 * string.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox;

public final class SortKeys {
	public static String getSortKey(int sort) {
		String sortKey = "";
		if (sort == 0) {
			sortKey = "name";
		} else if (sort == 1) {
			sortKey = "time";
		} else if (sort == 2) {
			sortKey = "size";
		} else if (sort == 3) {
			sortKey = "apkstate";
		}
		return sortKey;
	}
}

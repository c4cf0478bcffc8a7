/*
 * Provides the fixed version history as a list of VersionChangeInfo entries. Each entry points at
 * title, date and description string resources. The order of the add calls is the display order,
 * from history_2_0 down to history_1_0. The adapter treats the first and last positions specially.
 */
package com.brivanix.kuaiya.web.ui.aboutus.versionchange

import com.brivanix.kuaiya.web.R

object VersionChangeHistory {
    /**
     * Builds a new ArrayList of 28 entries on every call, so a caller may sort or trim its copy
     * without affecting later calls.
     */
    fun getHistoryList(): ArrayList<VersionChangeInfo> {
        val versionList = ArrayList<VersionChangeInfo>()

        // 版本标号
        versionList.add(
            VersionChangeInfo(
                R.string.history_2_0_title,
                R.string.history_2_0_date,
                R.string.history_2_0_desc
            )
        )
        // Index 1. From here until the last entry, each row gets listitem_blank_height_in_cardview
        // above it, while index 0 alone gets the outer top margin and the unseen-history badge. An
        // entry added before history_2_0 would take over both.
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_14_title,
                R.string.history_1_9_14_date,
                R.string.history_1_9_14_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_13_title,
                R.string.history_1_9_13_date,
                R.string.history_1_9_13_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_12_title,
                R.string.history_1_9_12_date,
                R.string.history_1_9_12_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_11_title,
                R.string.history_1_9_11_date,
                R.string.history_1_9_11_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_10_title,
                R.string.history_1_9_10_date,
                R.string.history_1_9_10_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_9_title,
                R.string.history_1_9_9_date,
                R.string.history_1_9_9_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_8_title,
                R.string.history_1_9_8_date,
                R.string.history_1_9_8_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_7_title,
                R.string.history_1_9_7_date,
                R.string.history_1_9_7_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_6_title,
                R.string.history_1_9_6_date,
                R.string.history_1_9_6_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_5_title,
                R.string.history_1_9_5_date,
                R.string.history_1_9_5_desc
            )
        )
        // history_1_9_2 sits at index 11, directly after history_1_9_5 at index 10, keeping the
        // descending order of the numbers in the resource names.
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_2_title,
                R.string.history_1_9_2_date,
                R.string.history_1_9_2_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_1_title,
                R.string.history_1_9_1_date,
                R.string.history_1_9_1_desc
            )
        )
        // A base release follows its point releases: history_1_9_1 is at index 12, then
        // history_1_9 at index 13. The same pattern repeats for 1_8, 1_7, 1_4, 1_3 and 1_1.
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_9_title,
                R.string.history_1_9_date,
                R.string.history_1_9_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_8_1_title,
                R.string.history_1_8_1_date,
                R.string.history_1_8_1_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_8_title,
                R.string.history_1_8_date,
                R.string.history_1_8_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_7_1_title,
                R.string.history_1_7_1_date,
                R.string.history_1_7_1_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_7_title,
                R.string.history_1_7_date,
                R.string.history_1_7_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_6_title,
                R.string.history_1_6_date,
                R.string.history_1_6_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_5_title,
                R.string.history_1_5_date,
                R.string.history_1_5_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_4_1_title,
                R.string.history_1_4_1_date,
                R.string.history_1_4_1_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_4_title,
                R.string.history_1_4_date,
                R.string.history_1_4_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_3_1_title,
                R.string.history_1_3_1_date,
                R.string.history_1_3_1_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_3_title,
                R.string.history_1_3_date,
                R.string.history_1_3_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_2_title,
                R.string.history_1_2_date,
                R.string.history_1_2_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_1_1_title,
                R.string.history_1_1_1_date,
                R.string.history_1_1_1_desc
            )
        )
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_1_title,
                R.string.history_1_1_date,
                R.string.history_1_1_desc
            )
        )
        // Added last, so it lands at index 27, the one the adapter gives the outer bottom margin.
        versionList.add(
            VersionChangeInfo(
                R.string.history_1_0_title,
                R.string.history_1_0_date,
                R.string.history_1_0_desc
            )
        )

        // The ids are compile-time resource references, so the strings are resolved only when the
        // adapter binds each row.
        return versionList
    }
}

/*
 * Combines sort fields and sort directions in one enum, with lookup by ordinal and a helper that
 * flips direction.
 */
package com.torsavia.videotomp3.view;

/**
 * 排序模式
 */
public enum SortMode {
    //无排序，默认
    NONE,
    //日期
    DATE,
    //名称
    NAME,
    //时长
    DURATION,
    //降序
    DESC,
    //升序
    ASC,
    //文件数
    COUNT;

    /**
     * Any ordinal outside 0..6 (for example, -1 or 7) falls back to NONE.
     */
    public static SortMode fromOrdinal(int ordinal) {
        SortMode sortMode = NONE;

        for (SortMode enumElement : SortMode.values()) {
            if (enumElement.ordinal() == ordinal) {
                sortMode = enumElement;
                break;
            }
        }

        return sortMode;
    }

    /**
     * Only DESC and ASC are swapped; any other value, including null, is returned unchanged.
     */
    public static SortMode toggle(SortMode event) {
        if (event == DESC) {
            return ASC;
        } else if (event == ASC) {
            return DESC;
        }
        return event;
    }
}

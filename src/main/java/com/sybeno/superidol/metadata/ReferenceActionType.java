/*
 * Maps an action type string to a constant by exact name match; unmatched or null input gives
 * none.
 */
package com.sybeno.superidol.metadata;

/** 引用类型 */
public enum ReferenceActionType {
    /** 观星台 */
    idol_feed,
    /** 星之间 */
    fans_feed,
    /** 活动 **/
    activity,
    none;

    public static ReferenceActionType parse(String action_type) {
        ReferenceActionType n;
        try {
            n = ReferenceActionType.valueOf(action_type);
        } catch (Exception e) {
            n = ReferenceActionType.none;
        }
        return n;
    }
}

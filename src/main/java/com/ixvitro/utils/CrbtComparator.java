/*
 * Maps caller "0" to false and every other caller, null included, to true; Boolean.compare orders
 * false first.
 */
package com.ixvitro.utils;

import com.torvira.api.bean.Ring;

import java.util.Comparator;

/** 默认彩铃(caller为"0")排在最前, 其余保持原顺序 */
public class CrbtComparator implements Comparator<Ring.RingInfo> {

    @Override
    public int compare(Ring.RingInfo lhs, Ring.RingInfo rhs) {
        return Boolean.compare(!"0".equals(lhs.getCaller()), !"0".equals(rhs.getCaller()));
    }
}

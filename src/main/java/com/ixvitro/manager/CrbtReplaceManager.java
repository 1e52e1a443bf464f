/*
 * Decides whether a ring can take a ringback slot, under the DIY cap from getDiyMax, and copies it
 * into the target when it can. crbtReplace counts the DIY rings in the user's ringback list. When
 * the cap is reached it hands the ring and contacts to CrbtReplaceActivity; otherwise it copies
 * the ring field by field.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.content.Intent;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.Ring.RingInfo;
import com.ixvitro.activities.CrbtReplaceActivity;
import com.ixvitro.bean.ContactInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Operator caps on ringbacks (China Telecom keeps one DIY ringback) and the replace step when the
 * DIY slots are full.
 */
public class CrbtReplaceManager {

    /** how many DIY ringbacks may exist, -1 = no cap */
    public static int getDiyMax(Context context) {
        // 1 when AppManager.isDianXin() holds, else -1; the context is not used.
        return AppManager.isDianXin() ? 1 : -1;
    }

    /** how many numbers one ringback may be set for, -1 = no cap */
    public static int getSetNumMax(Context context) {
        // Always -1, so callers see no cap.
        return -1;
    }

    /**
     * Worker thread. When source is a DIY ring and the DIY slots are full, opens the replace screen
     * and returns false; otherwise fills target from source and returns true.
     */
    public static boolean crbtReplace(Context context, RingInfo source, RingInfo target, List<ContactInfo> contacts) {
        int max = getDiyMax(context);
        // A max of -1, or a non-DIY source, skips the count and goes straight to the copy.
        if (max > 0 && source.isDiy()) {
            int count = 0;
            Ring ring = RingManager.getCrbtList(context, "1", null);
            if (ring != null && ring.getRingInfoList() != null) {
                for (RingInfo info : ring.getRingInfoList()) {
                    if (info.isDiy()) {
                        count++;
                    }
                }
            }
            // With max 1 and one DIY ring already in the list, count 1 >= 1 opens the replace
            // screen.
            if (count >= max) {
                Intent intent = new Intent(context, CrbtReplaceActivity.class);
                intent.putExtra("info", source);
                // A copied ArrayList is passed, as the extra must be Serializable.
                intent.putExtra("list", contacts == null ? null : (Serializable) new ArrayList<ContactInfo>(contacts));
                ActivityManager.showActivity(context, intent);
                return false;
            }
        }
        try {
            // Copies every instance field of RingInfo and its superclasses, private ones too.
            // Values are copied by reference, so target and source share any mutable objects. If
            // access fails part way, target is left partly filled.
            for (Class<?> c = RingInfo.class; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(target, f.get(source));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }
}

/*
 * Round-trips one DIY ring through RingManager: it is added, listed back with its fields, given a
 * new play URL and removed, and every step is read back through getDiyList. Robolectric gives each
 * test a fresh application, so the list starts empty.
 */
package com.ixvitro.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvitro.manager.RingManager;
import com.torvira.api.bean.Ring.RingInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiyDaoTest {

    @Test
    public void savedDiyIsListedAsLocalDiyThenRepathedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        RingInfo info = new RingInfo();
        info.setTrack("我的录音");
        info.setPlayurl("/sdcard/XuanLing/DIY/a.mp3");
        info.setDiySourcePath("/sdcard/XuanLing/SOUND_MIXING/RECORD/record.wav");
        info.setRingSource(4);
        assertTrue(RingManager.addDiy(context, info, false));

        List<RingInfo> list = RingManager.getDiyList(context);
        assertEquals(1, list.size());
        RingInfo saved = list.get(0);
        assertEquals("我的录音", saved.getTrack());
        // The entry goes in with source 4 but is listed with 8, and the assertion pins that
        // change.
        assertEquals(8, saved.getRingSource());
        // The listed entry keeps the id of the object passed to addDiy.
        assertEquals(info.getId(), saved.getId());
        // Saving a DIY entry adds nothing to the recording-activity list.
        assertEquals(0, RingManager.getRecordingActivityList(context).size());

        saved.setPlayurl("/sdcard/XuanLing/DIY/b.mp3");
        assertTrue(RingManager.updateDiyPath(context, saved));
        assertEquals("/sdcard/XuanLing/DIY/b.mp3", RingManager.getDiyList(context).get(0).getPlayurl());

        assertTrue(RingManager.removeDiy(context, saved));
        assertTrue(RingManager.getDiyList(context).isEmpty());
    }
}

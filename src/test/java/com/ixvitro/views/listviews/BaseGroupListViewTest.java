/*
 * Checks that BaseGroupListView flattens an ItemInfoList into one adapter list: each group title
 * followed by its items, groups in the order they were first added, and one contact able to appear
 * in more than one group.
 */
package com.ixvitro.views.listviews;

import static org.junit.Assert.assertEquals;

import com.ixvitro.bean.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseGroupListViewTest {

    private static ContactInfo contact(long id, String name) {
        ContactInfo info = new ContactInfo();
        info.setContactId(id);
        info.setName(name);
        return info;
    }

    /** Filled as the contact-list task does: the common group first, then one group per pinyin initial. */
    @Test
    public void groupsContactsByInitialInTheOrderGroupsAppear() {
        ContactInfo wang = contact(1, "王五"), li = contact(2, "李四"), wu = contact(3, "吴六");
        BaseGroupListView.ItemInfoList itemInfoList = new BaseGroupListView.ItemInfoList();
        itemInfoList.addItemInfo("常用联系人");
        itemInfoList.addItemInfo("常用联系人", li);
        for (ContactInfo info : Arrays.asList(wang, li, wu)) {
            // Each contact goes under the first letter of its pinyin, so wang and wu both land
            // under W and li under L, as the expected list shows.
            itemInfoList.addItemInfo(String.valueOf(info.getPinyin().charAt(0)), info);
        }

        BaseGroupListView view = new BaseGroupListView(RuntimeEnvironment.getApplication(), null);
        view.setAdapter(itemInfoList);

        // W comes before L because wang is added first, not because of the alphabet; li appears
        // twice, in the common group and under L.
        assertEquals(Arrays.asList("常用联系人", li, "W", wang, wu, "L", li), view.getAdapterList());
    }
}

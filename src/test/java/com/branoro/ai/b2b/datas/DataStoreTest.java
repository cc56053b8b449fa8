package com.branoro.ai.b2b.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's data store: users in Table_User through UserManager, push messages in
 * Table_Push_info through PushManager, as the app (not logged in) writes and reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void userIsWrittenUpdatedAndReadBack() {
        UserManager.insertUser(new DataUser("7", "1", "xm", "小明", "20", "1", "", "13800000000", "", "", "",
                "你好", ""));
        UserManager.execSql("UPDATE Table_User SET nick_name =? WHERE user_id=?", "小红", "7");

        DataUser user = UserManager.getUserInfo("7");
        assertEquals("小红", user.mNickName);
        assertEquals("13800000000", user.mMobile);
        assertEquals("你好", user.mPersonalSignature);
        assertNull(UserManager.getUserInfo("8"));
    }

    @Test
    public void pushMessagesAreStoredCountedAndMarkedRead() {
        int before = AppDataSize.getInstanse().getMessageSize();
        DataPushInfo first = new DataPushInfo("user/batchpush;0;{\"title\":\"a\"};1", 1000L);
        DataPushInfo shared = new DataPushInfo("appliance/online/status/on;0;{};2", 2000L);
        shared.pushType = 1;
        long firstId = PushManager.insertSingleItem(first);
        assertTrue(firstId != -1);
        assertTrue(PushManager.insertSingleItem(shared) != -1);
        // the same message at the same time is one row
        assertEquals(-1, PushManager.insertSingleItem(new DataPushInfo(first.mMsg, 1000L)));

        List<DataPushInfo> all = PushManager.getAllItems();
        assertEquals(2, all.size());
        assertEquals(2, PushManager.getUnReadInfosSize());
        assertEquals(before + 2, AppDataSize.getInstanse().getMessageSize());

        PushManager.setReaded(all.get(0).getId());
        assertEquals(1, PushManager.getUnReadInfosSize());
    }
}

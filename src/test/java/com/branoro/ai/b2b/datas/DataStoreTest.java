/*
 * Runs the app's user and push-message stores against SQLite under Robolectric. Users are
 * inserted, changed by raw SQL and by updateUser, and read back. Push messages are inserted, a
 * duplicate is refused, and unread counts follow setReaded.
 */
package com.branoro.ai.b2b.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.utilitys.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Users and push messages written and read back through the app's SQLite store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataStoreTest.App.class)
public class DataStoreTest {

    /** The app without its start-up work (SDK, SD card, cloud), only the instance the store uses. */
    public static class App extends MainApplication {
        @Override
        protected void subOncreate() {
            // Replaces the app's start-up hook with the single assignment the stores need.
            sInstance = this;
        }
    }

    @Test
    public void usersAreStoredAndUpdated() {
        UserManager.insertUser(new DataUser("1001", "1", "李雷", "雷雷", "20", "男", "", "13812345678", "",
                "li@example.com", "20240101", "签名", "http://img/1.png"));
        // Changes one column by raw SQL with bound arguments; the reads that follow show the other
        // columns, such as the signature, kept.
        UserManager.execSql("UPDATE Table_User SET nick_name =? WHERE user_id=?", "新昵称", "1001");
        DataUser user = UserManager.getUserInfo("1001");
        assertEquals("新昵称", user.mNickName);
        assertEquals("签名", user.mPersonalSignature);
        user.mMobile = "13900000000";
        UserManager.updateUser(user);
        assertEquals("13900000000", UserManager.getUserInfo("1001").mMobile);
        // An unknown id gives null, not an empty user.
        assertNull(UserManager.getUserInfo("2002"));
    }

    @Test
    public void pushMessagesCountAndMarkRead() {
        DataPushInfo first = broadcast("{\"id\":\"user/batchpush\",\"n\":1}", 1000L);
        DataPushInfo second = broadcast("{\"id\":\"user/batchpush\",\"n\":2}", 2000L);
        // The message count is taken before inserting, so the check holds whatever the store
        // already contains.
        int before = AppDataSize.getInstanse().getMessageSize();
        PushManager.insertSingleItem(first);
        PushManager.insertSingleItem(second);
        // Same message and time as first: the insert is refused with -1 and not counted.
        assertEquals(-1, PushManager.insertSingleItem(broadcast(first.mMsg, 1000L)));
        assertEquals(before + 2, AppDataSize.getInstanse().getMessageSize());
        assertEquals(2, PushManager.getUnReadInfosSize());

        PushManager.setReaded(first.getId());
        assertEquals(1, PushManager.getUnReadInfosSize());
        ArrayList<DataPushInfo> all = PushManager.getAllItems();
        assertEquals(2, all.size());
        // The test does not rely on the order getAllItems returns, so the first message is found
        // by its id; its read flag is stored as the string true.
        assertEquals("true", all.get(all.get(0).getId().equals(first.getId()) ? 0 : 1).mIsRead);
    }

    private static DataPushInfo broadcast(String msg, long timeMs) {
        DataPushInfo info = new DataPushInfo(msg, timeMs);
        info.pushType = 1;
        return info;
    }
}

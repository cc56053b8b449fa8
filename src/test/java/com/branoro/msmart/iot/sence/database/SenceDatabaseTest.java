/*
 * Runs the scene database under Robolectric: DatabaseManager is initialised on the application,
 * and its function, scene and relation DAOs are then used together. Functions come pre-seeded, and
 * a scene gets its functions through relation rows that pair a scene id with a function id.
 * queryBySenceId returns the linked functions in the order the links were added, and deleting a
 * link or a scene takes it out of later queries.
 */
package com.branoro.msmart.iot.sence.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.msmart.iot.sence.dao.FunctionEntity;
import com.branoro.msmart.iot.sence.dao.SenceEntity;
import com.branoro.msmart.iot.sence.dao.SenceFunctionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SenceDatabaseTest {

    private static List<String> descs(List<FunctionEntity> functions) {
        List<String> out = new ArrayList<>();
        for (FunctionEntity f : functions) {
            out.add(f.getFunctionDesc());
        }
        return out;
    }

    @Test
    public void seededFunctionsLinkToScenesInTheOrderAdded() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.initialize(RuntimeEnvironment.getApplication());
        FunctionDao functions = db.getFunctionDao();
        // The seeded table holds 176 functions, 21 of them for device type 0xAC, and an unknown
        // description gives -1 instead of throwing.
        assertEquals(176, functions.queryAll().size());
        assertEquals(21, functions.queryByDeviceType(0xAC).size());
        assertEquals(-1, functions.queryIdByDesc("空调跳舞"));

        SenceEntity sence = new SenceEntity();
        sence.setSenceName("回家");
        sence.setUserId(7L);
        long senceId = db.getSenceDao().insert(sence);
        // Ids are looked up by their seeded descriptions, so changing those texts breaks this
        // test.
        long cool = functions.queryIdByDesc("空调设为制冷模式");
        long on = functions.queryIdByDesc("空调打开");
        for (long functionId : new long[]{cool, on}) {
            SenceFunctionEntity link = new SenceFunctionEntity();
            link.setSenceId(senceId);
            link.setFunctionId(functionId);
            db.getRelationDao().insert(link);
        }
        assertEquals(Arrays.asList("空调设为制冷模式", "空调打开"), descs(functions.queryBySenceId(senceId)));

        // query(senceId, functionId) finds the single link row, and deleteById returns true only
        // the first time; on the second call the row is gone and it returns false.
        Long linkId = db.getRelationDao().query(senceId, on).getId();
        assertTrue(db.getRelationDao().deleteById(linkId));
        assertFalse(db.getRelationDao().deleteById(linkId));
        assertEquals(Arrays.asList("空调设为制冷模式"), descs(functions.queryBySenceId(senceId)));

        // The scene is found by user id 7 before the delete and no longer afterwards.
        assertEquals(1, db.getSenceDao().queryByUserId(7L).size());
        assertTrue(db.getSenceDao().deleteById(senceId));
        assertTrue(db.getSenceDao().queryByUserId(7L).isEmpty());
    }
}

/*
 * Builds and seeds the SQLite database behind three greenDAO DAOs (SenceDao, SenceFunctionDao,
 * FunctionDao) and hands out sessions over it. On first creation, the open helper creates all
 * three tables and then fills only the function table with fixed device-type/description rows. The
 * expected call order is: open the database through a CreateTablesHelper subclass, pass the
 * resulting SQLiteDatabase to the FunctionDaoMaster constructor so it registers the three DAO
 * classes, then call newSession to get DAOs. Schema version 1 is used both by the helper and by
 * the master, so the two must change together.
 */
package com.branoro.msmart.iot.sence.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.branoro.msmartsdk.common.utils.LogUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * 功能数据库，涉及表：场景、场景功能、功能
 * 功能表：对应设备类型、功能描述
 */
public class FunctionDaoMaster extends AbstractDaoMaster {
	
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createTables(SQLiteDatabase db, boolean ifNotExists) {
    	// Tables are created before any rows are inserted; insertDefaultFunctions assumes the
    	// function table already exists.
    	SenceDao.createTable(db, ifNotExists);
    	SenceFunctionDao.createTable(db, ifNotExists);
    	FunctionDao.createTable(db, ifNotExists);
    }
	
    /**
     * 使用 SQL INSERT 预绑定方式添加功能描述
     * @param productType	设备类型
     * @param command		指令/功能描述
     */
    private static void insertFunction(SQLiteDatabase db, int productType, String command) {

    	// Columns are named explicitly, so any other column of the function table gets its default
    	// or generated value.
    	String sql = "insert into  function (device_type,function_desc) values (?,?)";

    	// A new statement is compiled on every call, about 176 times during seeding; the finally
    	// block closes each one, even when binding or inserting throws.
    	SQLiteStatement stat = db.compileStatement(sql);
    	try {
        // Bind indexes are 1-based and follow the placeholder order, device type first and
        // description second.
        stat.bindLong(1, productType);
        stat.bindString(2, command);

        // executeInsert returns the new row id, or -1 if the row was not inserted. The id is only
        // logged and not checked, so a failed insert does not stop the seeding.
        long rid = stat.executeInsert();  
        LogUtils.d("voicelog", "init insert row id:"+rid);
    	} finally {
    	    stat.close();
    	}
    }
    
    /**
     * 默认 指令/功能描述 初始化
     */
    private static void insertDefaultFunctions(SQLiteDatabase db) {
    	
    	// Rows go in as 16 blocks, one per device code: 176 rows in all, for example 21 for the
    	// first code and 2 for the 0x10 code. Each code has its own contiguous block, so a new
    	// description for an existing device belongs in that device's block. The calls are not
    	// wrapped in a transaction here; they rely on the one SQLiteOpenHelper opens around
    	// onCreate, so an exception in any insert rolls back the tables and every row.
    	insertFunction(db, 0xAC, "空调打开");
    	insertFunction(db, 0xAC, "空调关闭");
    	insertFunction(db, 0xAC, "空调设为自动模式");
    	insertFunction(db, 0xAC, "空调设为制冷模式");
    	insertFunction(db, 0xAC, "空调设为抽湿模式");
    	insertFunction(db, 0xAC, "空调设为制热模式");
    	insertFunction(db, 0xAC, "空调设为送风模式");
    	insertFunction(db, 0xAC, "空调设为自动风");
    	insertFunction(db, 0xAC, "空调设为高风");
    	insertFunction(db, 0xAC, "空调设为中风");
    	insertFunction(db, 0xAC, "空调设为低风");
    	insertFunction(db, 0xAC, "空调设为静音风");
    	insertFunction(db, 0xAC, "空调设为18度");
    	insertFunction(db, 0xAC, "空调设为20度");
    	insertFunction(db, 0xAC, "空调设为22度");
    	insertFunction(db, 0xAC, "空调设为24度");
    	insertFunction(db, 0xAC, "空调设为26度");
    	insertFunction(db, 0xAC, "空调设为28度");
    	insertFunction(db, 0xAC, "空调设为30度");
    	insertFunction(db, 0xAC, "空调打开干燥功能");
    	insertFunction(db, 0xAC, "空调关闭干燥功能");

    	insertFunction(db, 0xFC, "净化器打开");
    	insertFunction(db, 0xFC, "净化器关闭");
    	insertFunction(db, 0xFC, "净化器设为自动模式");
    	insertFunction(db, 0xFC, "净化器设为手动模式");
    	insertFunction(db, 0xFC, "净化器设为睡眠模式");
    	insertFunction(db, 0xFC, "净化器设为自动风");
    	insertFunction(db, 0xFC, "净化器设为高风");
    	insertFunction(db, 0xFC, "净化器设为中风");
    	insertFunction(db, 0xFC, "净化器设为低风");
    	insertFunction(db, 0xFC, "净化器设为静音风");
    	insertFunction(db, 0xFC, "净化器负离子打开");
    	insertFunction(db, 0xFC, "净化器负离子关闭");

    	insertFunction(db, 0xFD, "加湿器打开");
    	insertFunction(db, 0xFD, "加湿器关闭");
    	insertFunction(db, 0xFD, "加湿器设为高风");
    	insertFunction(db, 0xFD, "加湿器设为中风");
    	insertFunction(db, 0xFD, "加湿器设为低风");
    	insertFunction(db, 0xFD, "加湿器湿度设为40%");
    	insertFunction(db, 0xFD, "加湿器湿度设为45%");
    	insertFunction(db, 0xFD, "加湿器湿度设为50%");
    	insertFunction(db, 0xFD, "加湿器湿度设为55%");
    	insertFunction(db, 0xFD, "加湿器湿度设为60%");
    	
    	insertFunction(db, 0xA1, "除湿机打开");
    	insertFunction(db, 0xA1, "除湿机关闭");
    	insertFunction(db, 0xA1, "除湿机设为自动除湿");
    	insertFunction(db, 0xA1, "除湿机设为设定除湿");
    	insertFunction(db, 0xA1, "除湿机设为连续除湿");
    	insertFunction(db, 0xA1, "除湿机设为干衣除湿");
    	insertFunction(db, 0xA1, "除湿机设为高风");
    	insertFunction(db, 0xA1, "除湿机设为中风");
    	insertFunction(db, 0xA1, "除湿机设为低风");
    	insertFunction(db, 0xA1, "除湿机负离子打开");
    	insertFunction(db, 0xA1, "除湿机负离子关闭");
    	
    	insertFunction(db, 0xFA, "电风扇打开");
    	insertFunction(db, 0xFA, "电风扇关闭");
    	insertFunction(db, 0xFA, "电风扇设为正常风");
    	insertFunction(db, 0xFA, "电风扇设为自然风");
    	insertFunction(db, 0xFA, "电风扇设为睡眠风");
    	insertFunction(db, 0xFA, "电风扇设为舒适风");
    	insertFunction(db, 0xFA, "电风扇设为静音风");
    	insertFunction(db, 0xFA, "电风扇设为1档");
    	insertFunction(db, 0xFA, "电风扇设为2档");
    	insertFunction(db, 0xFA, "电风扇设为3档");
    	insertFunction(db, 0xFA, "电风扇设为4档");
    	insertFunction(db, 0xFA, "电风扇设为5档");
    	insertFunction(db, 0xFA, "电风扇设为6档");
    	insertFunction(db, 0xFA, "电风扇设为7档");
    	insertFunction(db, 0xFA, "电风扇设为8档");
    	insertFunction(db, 0xFA, "电风扇设为9档");
    	insertFunction(db, 0xFA, "电风扇设为10档");
    	insertFunction(db, 0xFA, "电风扇不摇头");
    	insertFunction(db, 0xFA, "电风扇30度摇头");
    	insertFunction(db, 0xFA, "电风扇60度摇头");
    	insertFunction(db, 0xFA, "电风扇90度摇头");

    	insertFunction(db, 0xFB, "取暖器打开");
    	insertFunction(db, 0xFB, "取暖器关闭");
    	insertFunction(db, 0xFB, "取暖器设为低暖风");
    	insertFunction(db, 0xFB, "取暖器设为高暖风");
    	insertFunction(db, 0xFB, "取暖器设为21度");
    	insertFunction(db, 0xFB, "取暖器设为23度");
    	insertFunction(db, 0xFB, "取暖器设为25度");
    	insertFunction(db, 0xFB, "取暖器设为27度");
    	insertFunction(db, 0xFB, "取暖器设为29度");
    	insertFunction(db, 0xFB, "取暖器设为31度");
    	insertFunction(db, 0xFB, "取暖器设为33度");
    	insertFunction(db, 0xFB, "取暖器设为35度");
	
    	insertFunction(db, 0xE2, "电热水器打开");
    	insertFunction(db, 0xE2, "电热水器关闭");
    	insertFunction(db, 0xE2, "电热水器设为35度");
    	insertFunction(db, 0xE2, "电热水器设为40度");
    	insertFunction(db, 0xE2, "电热水器设为45度");
    	insertFunction(db, 0xE2, "电热水器设为50度");
    	insertFunction(db, 0xE2, "电热水器设为55度");
    	insertFunction(db, 0xE2, "电热水器设为60度");
    	insertFunction(db, 0xE2, "电热水器设为65度");
    	insertFunction(db, 0xE2, "电热水器设为70度");
    	insertFunction(db, 0xE2, "电热水器设为75度");

    	insertFunction(db, 0xB4, "小烤箱工作");
    	insertFunction(db, 0xB4, "小烤箱停止");
    	insertFunction(db, 0xB4, "小烤箱关机");
    	insertFunction(db, 0xB4, "小烤箱待机");
    	insertFunction(db, 0xB4, "小烤箱单下管发热");
    	insertFunction(db, 0xB4, "小烤箱单上管发热");
    	insertFunction(db, 0xB4, "小烤箱旋转烧烤");
    	insertFunction(db, 0xB4, "小烤箱热风烧烤");
    	insertFunction(db, 0xB4, "小烤箱上下管发热");
    	insertFunction(db, 0xB4, "小烤箱发酵");

    	insertFunction(db, 0xB6, "抽油烟机打开");
    	insertFunction(db, 0xB6, "抽油烟机关闭");
    	insertFunction(db, 0xB6, "抽油烟机设为1档");
    	insertFunction(db, 0xB6, "抽油烟机设为2档");
    	insertFunction(db, 0xB6, "抽油烟机设为3档");
    	insertFunction(db, 0xB6, "抽油烟机照明灯打开");
    	insertFunction(db, 0xB6, "抽油烟机照明灯关闭");
    	
    	insertFunction(db, 0xCA, "冰箱冷藏室打开");
    	insertFunction(db, 0xCA, "冰箱冷藏室关闭");
    	insertFunction(db, 0xCA, "冰箱冷藏室设为高保湿");
    	insertFunction(db, 0xCA, "冰箱冷藏室设为速冷");
    	insertFunction(db, 0xCA, "冰箱冷冻室打开");
    	insertFunction(db, 0xCA, "冰箱冷冻室关闭");
    	insertFunction(db, 0xCA, "冰箱冷冻室设为速冻");
    	insertFunction(db, 0xCA, "冰箱冷冻室设为智能");
    	insertFunction(db, 0xCA, "冰箱变温室打开");
    	insertFunction(db, 0xCA, "冰箱变温室关闭");
    	
    	insertFunction(db, 0xE1, "洗碗机打开");
    	insertFunction(db, 0xE1, "洗碗机关闭");
    	insertFunction(db, 0xE1, "洗碗机设为强力洗");
    	insertFunction(db, 0xE1, "洗碗机设为标准洗");
    	insertFunction(db, 0xE1, "洗碗机设为经济洗");
    	insertFunction(db, 0xE1, "洗碗机设为玻璃洗");
    	insertFunction(db, 0xE1, "洗碗机设为90分钟洗");
    	insertFunction(db, 0xE1, "洗碗机设为快速洗");
    	insertFunction(db, 0xE1, "洗碗机设为预冲洗");
    	insertFunction(db, 0xE1, "洗碗机开始");
    	insertFunction(db, 0xE1, "洗碗机暂停");
    	insertFunction(db, 0xE1, "洗碗机停止");
    	
    	insertFunction(db, 0x10, "智能插座打开");
    	insertFunction(db, 0x10, "智能插座关闭");
    	
    	insertFunction(db, 0x14, "窗帘打开");
    	insertFunction(db, 0x14, "窗帘关闭");
    	insertFunction(db, 0x14, "窗帘停止");
    	
    	insertFunction(db, 0xDB, "滚筒洗衣机打开");
    	insertFunction(db, 0xDB, "滚筒洗衣机关闭");
    	insertFunction(db, 0xDB, "滚筒洗衣机启动");
    	insertFunction(db, 0xDB, "滚筒洗衣机暂停");
    	insertFunction(db, 0xDB, "滚筒洗衣机棉麻");
    	insertFunction(db, 0xDB, "滚筒洗衣机节能");
    	insertFunction(db, 0xDB, "滚筒洗衣机快洗15分钟");
    	insertFunction(db, 0xDB, "滚筒洗衣机混合洗");
    	insertFunction(db, 0xDB, "滚筒洗衣机羊毛");
    	insertFunction(db, 0xDB, "滚筒洗衣机简自洁");
    	insertFunction(db, 0xDB, "滚筒洗衣机运动服");
    	insertFunction(db, 0xDB, "滚筒洗衣机单脱水");
    	insertFunction(db, 0xDB, "滚筒洗衣机漂洗加脱水");
    	insertFunction(db, 0xDB, "滚筒洗衣机大件");
    	insertFunction(db, 0xDB, "滚筒洗衣机婴儿服");
    	insertFunction(db, 0xDB, "滚筒洗衣机羽绒服");
    	insertFunction(db, 0xDB, "滚筒洗衣机护色");
    	insertFunction(db, 0xDB, "滚筒洗衣机智能洗");
    	insertFunction(db, 0xDB, "滚筒洗衣机速洗45分钟");
    	insertFunction(db, 0xDB, "滚筒洗衣机衬衫");

    	insertFunction(db, 0xB2, "蒸汽炉打开");
    	insertFunction(db, 0xB2, "蒸汽炉关闭");
    	insertFunction(db, 0xB2, "蒸汽炉蒸鱼");
    	insertFunction(db, 0xB2, "蒸汽炉蒸肉");
    	insertFunction(db, 0xB2, "蒸汽炉蒸水蛋");
    	insertFunction(db, 0xB2, "蒸汽炉蒸海鲜");
    	insertFunction(db, 0xB2, "蒸汽炉蒸红薯");
    	insertFunction(db, 0xB2, "蒸汽炉蒸米饭");
    	
        insertFunction(db, 0xEA, "电饭煲取消");
        insertFunction(db, 0xEA, "电饭煲煮饭");
        insertFunction(db, 0xEA, "电饭煲煮粥");
        insertFunction(db, 0xEA, "电饭煲煲汤");
        insertFunction(db, 0xEA, "电饭煲蒸煮");
        insertFunction(db, 0xEA, "电饭煲做蛋糕");
    }
	
    /**
     * Concrete helper that can be instantiated. It inherits table creation and seeding from
     * CreateTablesHelper.
     */
    public static class DropAllHelper extends CreateTablesHelper {

        public DropAllHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs the old and new version numbers. No statement is run on the database here, so
            // existing tables and rows stay as they are.
            LogUtils.d("greenDAO", "Upgrading schema from version " + oldVersion 
                    + " to " + newVersion + " by dropping all tables");
        }
    }
     
    /**
     * Fixes the database version at 1, so onCreate runs only when the database file has no version
     * yet. On later opens the existing tables and rows are kept and nothing is seeded again.
     */
    public static abstract class CreateTablesHelper extends SQLiteOpenHelper {

        public CreateTablesHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.d("greenDAO", "Creating tables for schema version 1");
            // Passing false means the CREATE statements do not skip tables that already exist.
            // This matches onCreate, which only runs on a database that has no schema yet.
            createTables(db, false);
            // 仅需对功能表进行初始化
            insertDefaultFunctions(db);
        }
    }

    /**
     * Registering all three DAO classes fills daoConfigMap, and FunctionDaoSession reads each one
     * from that map. A DAO left unregistered here would make the session constructor fail on a
     * null config.
     */
    public FunctionDaoMaster(SQLiteDatabase db) {
        super(db, 1);
        registerDaoClass(SenceDao.class);
        registerDaoClass(SenceFunctionDao.class);
        registerDaoClass(FunctionDao.class);
    }

    public FunctionDaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice through one session
        // returns the same object.
        return new FunctionDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the caching scope, for example IdentityScopeType.None to get a fresh
     * object on every load.
     */
    public FunctionDaoSession newSession(IdentityScopeType type) {
        return new FunctionDaoSession(db, type, daoConfigMap);
    }
}

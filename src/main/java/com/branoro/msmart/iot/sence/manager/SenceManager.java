/*
 * Creates, renames, deletes and lists scenes that belong to the user currently logged in to
 * MSmartSDK. It also seeds three default scenes the first time each user is seen. initialize()
 * must run first to obtain senceDao and the Context that the preferences read needs. Seeding calls
 * FunctionManager to find function ids by description and FunctionLinker to store the links, so
 * both of those must already be initialized.
 */
package com.branoro.msmart.iot.sence.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.msmart.iot.sence.database.DatabaseManager;
import com.branoro.msmart.iot.sence.database.SenceDao;
import com.branoro.msmart.iot.sence.dao.SenceEntity;
import com.branoro.msmart.iot.sence.openapi.mode.Sence;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SenceManager {
  private static SenceManager instance;
  private Context context;
  private SenceDao senceDao;

  private SenceManager() {
  }

  public static SenceManager getInstance() {
    if (instance == null) {
      instance = new SenceManager();
    }
    return instance;
  }

  /**
   * With no user id (null or empty), it returns -1 and writes nothing. Otherwise it parses the id
   * as a long, which throws NumberFormatException for non-numeric text, stamps the current time,
   * and returns the DAO's insert result.
   */
  public long createSence(String senceName) {
    String userId = MSmartSDK.getInstance().getUserManager().getUserId();
    if (!TextUtils.isEmpty(userId)) {
      SenceEntity senceEntity = new SenceEntity();
      senceEntity.setCreateTime(Calendar.getInstance().getTime());
      senceEntity.setSenceName(senceName);
      senceEntity.setUserId(Long.parseLong(userId));
      return senceDao.insert(senceEntity);
    }
    return -1;
  }

  public void initialize(Context context) {
    this.context = context;
    this.senceDao = DatabaseManager.getInstance().getSenceDao();
  }

  public boolean removeSence(long senceId) {
    return senceDao.deleteById(senceId);
  }

  /**
   * Loads the stored entity, changes only its name, and writes it back. The method returns true
   * whenever update returns normally.
   */
  public boolean updateSenceName(Long senceId, String senceName) {
    SenceEntity senceEntity = senceDao.getDao().load(senceId);
    senceEntity.setSenceName(senceName);
    senceDao.getDao().update(senceEntity);
    return true;
  }

  /**
   * Runs only when a user is logged in. It reads a per-user flag from a private preferences file,
   * so each account is seeded at most once on this device.
   */
  public void initDefaultSences() {
    String userId = MSmartSDK.getInstance().getUserManager().getUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.branoro.msmart.iot"
        + ".voice.setting", Context.MODE_PRIVATE);
    // The key is the user id string itself, and a missing key reads as false, meaning "not yet
    // seeded".
    boolean initialized = sharedPreferences.getBoolean(userId, false);
    if (!initialized) {
      // The id returned by createSence is used directly as the scene side of every link that
      // follows. Each of the six functions is found by its exact description text.
      long senceId = createSence("离家模式");
      long airConditionOffFunctionId =
          FunctionManager.getInstance().findFunctionId("空调关闭");
      long filterOffFunctionId =
          FunctionManager.getInstance().findFunctionId("净化器关闭");
      long dehumidifierOffFunctionId =
          FunctionManager.getInstance().findFunctionId("除湿机关闭");
      long humidifierOffFunctionId =
          FunctionManager.getInstance().findFunctionId("加湿器关闭");
      long electricFanOffFunctionId =
          FunctionManager.getInstance().findFunctionId("电风扇关闭");
      long heaterOffFunctionId =
          FunctionManager.getInstance().findFunctionId("取暖器关闭");

      FunctionLinker.getInstance().addRelation(senceId, airConditionOffFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, filterOffFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, dehumidifierOffFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, humidifierOffFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, electricFanOffFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, heaterOffFunctionId);


      // The second default scene gets four functions, each found by description and linked to the
      // new scene id.
      senceId = createSence("太热了");
      long airConditionOnFunctionId =
          FunctionManager.getInstance().findFunctionId("空调打开");
      long airConditionCoolFunctionId =
          FunctionManager.getInstance().findFunctionId("空调设为制冷模式");
      long airConditionHighWindFunctionId =
          FunctionManager.getInstance().findFunctionId("空调设为高风");
      long airConditionEighteenDegreeFunctionId =
          FunctionManager.getInstance().findFunctionId("空调设为18度");

      FunctionLinker.getInstance().addRelation(senceId, airConditionOnFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, airConditionCoolFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, airConditionHighWindFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, airConditionEighteenDegreeFunctionId);


      // The third scene looks up the same four functions again and adds four more, so it ends up
      // with eight links.
      senceId = createSence("太闷热了");
      airConditionOnFunctionId =
          FunctionManager.getInstance().findFunctionId("空调打开");
      airConditionCoolFunctionId =
          FunctionManager.getInstance().findFunctionId("空调设为制冷模式");
      airConditionHighWindFunctionId =
          FunctionManager.getInstance().findFunctionId("空调设为高风");
      airConditionEighteenDegreeFunctionId =
          FunctionManager.getInstance().findFunctionId("空调设为18度");

      long airConditionDryFunctionId =
          FunctionManager.getInstance().findFunctionId("空调打开干燥功能");
      long dehumidifierOnFunctionId =
          FunctionManager.getInstance().findFunctionId("除湿机打开");
      long dehumidifierContinuousFunctionId =
          FunctionManager.getInstance().findFunctionId("除湿机设为连续除湿");
      long dehumidifierHighWindFunctionId =
          FunctionManager.getInstance().findFunctionId("除湿机设为高风");

      FunctionLinker.getInstance().addRelation(senceId, airConditionOnFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, airConditionCoolFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, airConditionHighWindFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, airConditionEighteenDegreeFunctionId);

      FunctionLinker.getInstance().addRelation(senceId, airConditionDryFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, dehumidifierOnFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, dehumidifierContinuousFunctionId);
      FunctionLinker.getInstance().addRelation(senceId, dehumidifierHighWindFunctionId);
    }

    // The flag is written as true on every call that gets past the user check, including when it
    // was already set. commit() writes synchronously, and its boolean result is ignored.
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(userId, true);
    editor.commit();
  }

  /**
   * 获取所有情景
   *
   * @return 情景列表
   */
  public List<Sence> getAllSences() {
    // Returns an empty list, never null, when no user is logged in.
    List<Sence> sences = new ArrayList<Sence>();
    String userId = MSmartSDK.getInstance().getUserManager().getUserId();
    if (!TextUtils.isEmpty(userId)) {
      long longUid = Long.parseLong(userId);
      // Only scenes stored under the current user's numeric id are returned.
      List<SenceEntity> senceEntities = senceDao.queryByUserId(longUid);
      for (SenceEntity senceEntity : senceEntities) {
        Sence sence = new Sence();
        sence.setId(senceEntity.getId());
        sence.setSenceName(senceEntity.getSenceName());
        sence.setCreateTime(senceEntity.getCreateTime());
        sences.add(sence);
      }
    }
    return sences;
  }
}

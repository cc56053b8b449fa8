package com.branoro.msmart.iot.sence.openapi;

import android.content.Context;

import com.branoro.msmart.iot.sence.database.DatabaseManager;
import com.branoro.msmart.iot.sence.manager.FunctionLinker;
import com.branoro.msmart.iot.sence.manager.FunctionManager;
import com.branoro.msmart.iot.sence.manager.SenceManager;
import com.branoro.msmart.iot.sence.openapi.mode.Function;
import com.branoro.msmart.iot.sence.openapi.mode.Sence;

import java.util.List;

/**
 * 情景SDK
 */

public class MSmartSenceSdk {
  private static MSmartSenceSdk instance;
  private Context mContext;

  private MSmartSenceSdk() {
  }

  public static MSmartSenceSdk getInstance() {
    if (instance == null) {
      instance = new MSmartSenceSdk();
    }
    return instance;
  }

  /**
   * 创建情景与功能之间的关联.
   *
   * @param senceId 情景Id
   * @param functionId 功能Id
   * @return 关联Id
   */
  public long addFunctionToSence(Long senceId, Long functionId) {
    return FunctionLinker.getInstance().addRelation(senceId, functionId);
  }

  /**
   * 创建情景
   *
   * @param senceName 情景名称
   * @return 情景Id, 如果为-1, 则创建情景失败
   */
  public long addSence(String senceName) {
    return SenceManager.getInstance().createSence(senceName);
  }

  /**
   * 执行情景
   *
   * @return true:执行情景成功, false:执行情景失败
   */
  public boolean executeSence(Long senceId) {
    return FunctionManager.getInstance().executeSence(senceId);
  }

  /**
   * 初始化情景SDK
   */
  public void initialize(Context context) {
    // mContext is set first, and isInitialized checks only this field.
    this.mContext = context;
    // The database must be ready before the managers fetch their DAOs. All three managers must be
    // set up before default scenes are seeded, because seeding uses each of them.
    DatabaseManager.getInstance().initialize(context);
    FunctionManager.getInstance().initialize(context);
    FunctionLinker.getInstance().initialize(context);
    SenceManager.getInstance().initialize(context);
    SenceManager.getInstance().initDefaultSences();
  }

  /**
   * 判断情景SDK是否初始化过.
   */
  public boolean isInitialized() {
    // True once initialize has stored a non-null context, even if a later setup step failed.
    return mContext != null;
  }

  /**
   * 查询情景包含的功能.
   *
   * @param senceId 情景Id
   * @return 功能列表
   */
  public List<Function> queryAllFunctionsBySenceId(Long senceId) {
    // Returns null for a negative scene id, not an empty list.
    return FunctionManager.getInstance().getFunctionsBySenceId(senceId);
  }

  /**
   * 查询所有情景.
   *
   * @return 情景列表
   */
  public List<Sence> queryAllSences() {
    return SenceManager.getInstance().getAllSences();
  }

  /**
   * 查询所有功能.
   *
   * @return 功能列表
   */
  public List<Function> queryAllSupportFunction() {
    return FunctionManager.getInstance().getAllSupportFunctions();
  }

  public List<Function> queryAllSupportFunctionByDeviceType(int deviceType) {
    return FunctionManager.getInstance().getFunctionsByDeviceType(deviceType);
  }

  /**
   * 删除情景与功能之间的关联.
   *
   * @param senceId 情景Id
   * @param functionId 功能Id
   * @return true:删除情景与功能之间的关联成功, false:删除情景与功能之间的关联失败
   */
  public boolean removeFunctionFromSence(Long senceId, Long functionId) {
    return FunctionLinker.getInstance().removeRelation(senceId, functionId);
  }

  /**
   * 删除情景.
   *
   * @param senceId 情景Id
   * @return true:删除情景成功, false:删除情景失败
   */
  public boolean removeSence(Long senceId) {
    return SenceManager.getInstance().removeSence(senceId);
  }

  /**
   * 修改情景名称
   *
   * @param senceId 情景Id
   * @param senceName 新的情景名称
   * @return true:修改情景名称成功, false:修改情景名称失败
   */
  public boolean updateSenceNameBySenceId(Long senceId, String senceName) {
    return SenceManager.getInstance().updateSenceName(senceId, senceName);
  }
}

/*
 * Reads device functions from the function table and turns them into the public Function model. It
 * also runs a scene by handing each linked function's description to the voice SDK as command
 * text. initialize() must run first, because it fetches functionDao from DatabaseManager, which
 * every query uses. toFunctions is the single point where DAO entities become Function objects.
 */
package com.branoro.msmart.iot.sence.manager;

import android.content.Context;

import com.branoro.msmart.iot.sence.database.DatabaseManager;
import com.branoro.msmart.iot.sence.database.FunctionDao;
import com.branoro.msmart.iot.sence.dao.FunctionEntity;
import com.branoro.msmart.iot.sence.openapi.mode.Function;
import com.branoro.msmart.iot.voice.openapi.MSmartVoiceSdk;

import java.util.ArrayList;
import java.util.List;

public class FunctionManager {
  private static FunctionManager instance;
  private Context context;
  private FunctionDao functionDao;

  private FunctionManager() {
  }

  public static FunctionManager getInstance() {
    if (instance == null) {
      instance = new FunctionManager();
    }
    return instance;
  }

  /**
   * Copies only id, device type and description into a new Function per entity. An empty input
   * list gives an empty result list.
   */
  private List<Function> toFunctions(List<FunctionEntity> functionEntityList) {
    List<Function> functions = new ArrayList<>();
    for (FunctionEntity functionEntity : functionEntityList) {
      Function function = new Function();
      function.setId(functionEntity.getId());
      function.setDeviceType(functionEntity.getDeviceType());
      function.setFunctionDesc(functionEntity.getFunctionDesc());
      functions.add(function);
    }
    return functions;
  }

  public long findFunctionId(String functionDesc) {
    return functionDao.queryIdByDesc(functionDesc);
  }

  public List<Function> getFunctionsByDeviceType(int deviceType) {
    return toFunctions(functionDao.queryByDeviceType(deviceType));
  }

  /**
   * A negative id returns null instead of an empty list, and executeSence treats that null as
   * failure.
   */
  public List<Function> getFunctionsBySenceId(long senceId) {
    if (senceId >= 0) {
      List<FunctionEntity> functionEntities = functionDao.queryBySenceId(senceId);
      return toFunctions(functionEntities);
    }
    return null;
  }

  public void initialize(Context context) {
    this.context = context;
    this.functionDao = DatabaseManager.getInstance().getFunctionDao();
  }

  /**
   * Execute sence.
   *
   * @return true:执行情景成功, false:执行情景失败
   */
  public boolean executeSence(Long senceId) {
    // senceId is auto-unboxed to long here, so a null Long throws NullPointerException.
    List<Function> functions = getFunctionsBySenceId(senceId);
    if (functions == null) {
      return false;
    }
    // A scene with no linked functions gives an empty list, so the loop does nothing and the
    // method still returns true.
    for (Function function : functions) {
      MSmartVoiceSdk.getInstance().addCommandText(function.getFunctionDesc(), true);
    }
    return true;
  }

  public List<Function> getAllSupportFunctions() {
    List<FunctionEntity> functionEntities = functionDao.queryAll();
    return toFunctions(functionEntities);
  }
}

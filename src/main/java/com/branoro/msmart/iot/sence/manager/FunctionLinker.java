/*
 * Keeps the links between scenes and functions, one stored row per scene id and function id pair,
 * through a RelationDao. The singleton must get initialize() before addRelation or removeRelation,
 * because relationDao stays null until then and both methods call it.
 */
package com.branoro.msmart.iot.sence.manager;

import android.content.Context;

import com.branoro.msmart.iot.sence.database.DatabaseManager;
import com.branoro.msmart.iot.sence.database.RelationDao;
import com.branoro.msmart.iot.sence.dao.SenceFunctionEntity;

public class FunctionLinker {
  private static FunctionLinker instance;
  private Context context;
  private RelationDao relationDao;

  private FunctionLinker() {
  }

  public static FunctionLinker getInstance() {
    if (instance == null) {
      instance = new FunctionLinker();
    }
    return instance;
  }

  public long addRelation(Long senceId, Long functionId) {
    SenceFunctionEntity senceFunctionRelation = new SenceFunctionEntity();
    senceFunctionRelation.setSenceId(senceId);
    senceFunctionRelation.setFunctionId(functionId);
    return relationDao.insert(senceFunctionRelation);
  }

  public void initialize(Context context) {
    this.context = context;
    this.relationDao = DatabaseManager.getInstance().getRelationDao();
  }

  /**
   * Looks up the link row for the pair and deletes it by that row's own id. It returns false when
   * no row matches, and otherwise returns the DAO's delete result.
   */
  public boolean removeRelation(Long senceId, Long functionId) {
    SenceFunctionEntity relation = relationDao.query(senceId, functionId);
    if (relation != null) {
      return relationDao.deleteById(relation.getId());
    } else {
      return false;
    }
  }
}

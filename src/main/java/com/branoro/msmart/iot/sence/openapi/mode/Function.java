/*
 * Plain data holder for one function as shown to SDK callers. FunctionManager fills it from
 * database entities, and executing a scene sends its description as voice command text.
 */
package com.branoro.msmart.iot.sence.openapi.mode;

public class Function {
  private int deviceType;
  private String functionDesc;
  private long id;

  public int getDeviceType() {
    return deviceType;
  }

  public String getFunctionDesc() {
    return functionDesc;
  }

  public long getId() {
    return id;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  public void setFunctionDesc(String functionDesc) {
    this.functionDesc = functionDesc;
  }

  public void setId(long id) {
    this.id = id;
  }
}

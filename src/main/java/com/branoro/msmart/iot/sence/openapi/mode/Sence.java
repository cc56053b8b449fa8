/*
 * Plain data holder for a scene returned to SDK callers, filled by SenceManager from stored
 * entities. Equality and the hash depend only on id, so two objects with the same id but different
 * names or times are equal.
 */
package com.branoro.msmart.iot.sence.openapi.mode;

import java.util.Date;

public class Sence {
  private long id;
  private String senceName;
  private Date createTime;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Sence sence = (Sence) o;

    if (id != sence.id) {
      return false;
    }
    return true;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public long getId() {
    return id;
  }

  public String getSenceName() {
    return senceName;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example, id 5 gives
    // 5, and id 2^32 gives 1.
    return (int) (id ^ (id >>> 32));
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setSenceName(String senceName) {
    this.senceName = senceName;
  }

  @Override
  public String toString() {
    return "Sence{"
        + "id=" + id
        + ", senceName='" + senceName
        + '\''
        + ", createTime=" + createTime
        + '}';
  }
}

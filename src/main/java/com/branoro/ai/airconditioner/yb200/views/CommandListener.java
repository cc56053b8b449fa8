/*
 * Callback interface the download list drives: sendLoad requests a FileInfo by name,
 * cancelLoad(String) cancels one by name.
 */
package com.branoro.ai.airconditioner.yb200.views;

import com.branoro.ai.airconditioner.yb200.datas.FileInfo;

public interface CommandListener {
  void sendQuerry(int position);

  void sendLoad(FileInfo fileInfo);

  void cancelLoad(int position,String fileName);

  void cancelLoad(String name);

  void delectSrc(String name);

}

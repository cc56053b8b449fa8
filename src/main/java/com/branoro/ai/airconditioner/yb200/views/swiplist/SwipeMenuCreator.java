package com.branoro.ai.airconditioner.yb200.views.swiplist;

/**
 * Simple factory for displaying creating menu items
 */
public interface SwipeMenuCreator {

    /**
     * 创建侧滑按钮
     * @param menu 侧滑菜单
     * @return void
     */
      void create(SwipeMenu menu);
}

/*
 * Declares the single insert for the manager group table.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Manager;

/**
 * 管理组表的操作
 */
public interface IManagerDB {
    boolean insertManager(Manager manager);
}

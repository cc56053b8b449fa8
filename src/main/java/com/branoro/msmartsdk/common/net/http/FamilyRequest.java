/*
 * Builds the HTTP parameters for family (home group) calls and sends nothing itself. Each method
 * follows the same three steps. It turns a Urls command constant into a command with
 * generateCommand, starts from getBaseParamsIn for that command, then adds its own fields. The
 * finished set goes to getRequestParams, and callers pass the returned RequestParams to an HTTP
 * client.
 */
package com.branoro.msmartsdk.common.net.http;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.Urls;

/**
 * 家庭相关
 */
public class FamilyRequest extends MSmartAPI {

    /**
     * 获取家庭列表
     */
    public RequestParams getFamilyList() {
        // Listing families needs only the base parameters and adds no fields.
        String command = generateCommand(Urls.command_get_homegroup_list);
        MSmartParameters params = getBaseParamsIn(command);
        return getRequestParams(params);
    }

    /**
     * 新建家庭
     */
    public RequestParams addFamily(String name, String description, String address, String coordinate) {
        String command = generateCommand(Urls.command_add_homegroup);
        MSmartParameters params = getBaseParamsIn(command);
        // These fields are added after the base parameters, so MSmartParameters.put replaces any
        // base entry that has the same key.
        params.put("name", name);
        // The description travels under the short key des.
        params.put("des", description);
        params.put("address", address);
        params.put("coordinate", coordinate);
        return getRequestParams(params);
    }

    /**
     * 设为默认家庭
     */
    public RequestParams setDefaultFamily(String homeId) {
        String command = generateCommand(Urls.command_set_default_homegroup);
        MSmartParameters params = getBaseParamsIn(command);
        // The family id is sent as homegroupId, the same key that getFamilyMemberList uses.
        params.put("homegroupId", homeId);
        return getRequestParams(params);
    }

    /**
     * 获取家庭成员列表
     */
    public RequestParams getFamilyMemberList(String homeId) {
        String command = generateCommand(Urls.command_get_homegroup_member);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("homegroupId", homeId);
        return getRequestParams(params);
    }
}

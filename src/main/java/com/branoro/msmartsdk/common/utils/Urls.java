package com.branoro.msmartsdk.common.utils;

/**
 * Static HTTP urls in SDK
 *
 */
public class Urls {
    /**
     * 服务器端口
     */
    public static int server_port = 28870;

    /**
     * 域名，正式环境
     */
    public static String device_production_hostname = "iot1.appliance-cloud.example";

    /**
     * 域名，备用服务器
     */
    public static String device_backup_hostname = "iot.appliance-cloud-backup.example";

    /**
     * 获取验证码
     */
    public static String command_get_mobile_verify = "user/mobile/verify/get";

    /**
     * 手机注册
     */
    public static String command_register_mobile = "user/mobile/register";

    /**
     * 邮箱注册
     */
    public static String command_register_email = "user/email/register";

    /**
     * 请求获取登陆ID
     */
    public static String command_get_login_id = "user/login/id/get";

    /**
     * 用户登陆
     */
    public static String command_login = "user/login";

    /**
     * 用户登出
     */
    public static String command_logout = "user/logout";

    /**
     * 厂商用户注册
     */
    public static String command_register_mobile_midea = "midea/user/register";

    /**
     * 厂商用户登陆
     */
    public static String command_login_midea = "midea/user/login";

    /**
     * 获取用户详情
     */
    public static String command_user_info_get = "user/info/get";

    /**
     * 通过邮箱重置密码
     */
    public static String command_reset_email_pwd = "user/password/email/reset";

    /**
     * 重置密码
     */
    public static String command_reset_mobile_verify = "user/reset/mobile/verify";

    /**
     * 通过手机重置密码
     */
    public static String command_reset_mobile_pwd = "user/password/mobile/reset";

    /**
     * 修改密码
     */
    public static String command_modify_password = "user/password/modify";

    /**
     * 通过帐号获取用户基本信息
     */
    public static String command_get_userinfo_by_account = "user/account/search";

    /**
     * 修改用户手机号
     */
    public static String command_user_mobile_modify = "user/mobile/modify";

    /**
     * 上传用户头像
     */
    public static String command_user_profile_pic_upload = "user/profile/pic/upload";

    /**
     * 修改用户详情
     */
    public static String command_user_info_modify = "user/info/modify";

    /**
     * 修改推送令牌
     */
    public static String command_user_push_token_update = "user/push/token/update";

    /**
     * 使用第三方账号登陆
     */
    public static String command_user_third_login = "user/third/login";

    /**
     * WiFi模块升级检查
     */
    public static String command_appliance_wifi_update_check = "appliance/wifi/update/check";

    /**
     * 拉取所有设备种类
     */
    public static String command_css_get_product_type = "css/getProdTypes";

    /**
     * 刷新session
     */
    public static String command_user_session_update = "user/session/update";

    /**
     * 创建家庭
     */
    public static String command_add_homegroup = "homegroup/add";

    /**
     * 请求获取家庭列表
     */
    public static String command_get_homegroup_list = "homegroup/list/get";

    /**
     * 请求获取家庭成员
     */
    public static String command_get_homegroup_member = "homegroup/member/get";

    /**
     * 设置默认家庭
     */
    public static String command_set_default_homegroup = "homegroup/default/set";

    /**
     * 删除家庭
     */
    public static String command_delete_homegroup = "homegroup/delete";

    /**
     * 修改家庭
     */
    public static String command_modify_homegroup = "homegroup/info/modify";

    /**
     * 按照家庭组ID搜索家庭
     */
    public static String command_homegroup_id_search = "homegroup/id/search";

    /**
     * 按照家庭组号码搜索家庭
     */
    public static String command_homegroup_number_search = "homegroup/number/search";

    /**
     * 按照家庭组名称搜索家庭
     */
    public static String command_homegroup_name_search = "homegroup/name/search";

    /**
     * 修改家庭群昵称
     */
    public static String command_homegroup_nickname_modify = "homegroup/nickname/modify";

    /**
     * 发送添加成员
     */
    public static String command_homegroup_member_add_send = "homegroup/member/add/send";

    /**
     * 响应添加成员
     */
    public static String command_homegroup_member_add_response = "homegroup/member/add/response";

    /**
     * 删除成员
     */
    public static String command_homegroup_member_delete = "homegroup/member/delete";

    /**
     * 申请加入家庭
     */
    public static String command_homegroup_member_join_send = "homegroup/member/join/send";

    /**
     * 响应加入家庭
     */
    public static String command_homegroup_member_join_response = "homegroup/member/join/response";

    /**
     * 退出家庭
     */
    public static String command_homegroup_member_quit = "homegroup/member/quit";

    /**
     * 获取家庭组角色信息
     */
    public static String command_homegroup_role_get = "homegroup/role/get";

    /**
     * 激活设备
     */
    public static String command_appliance_active = "appliance/active";

    /**
     * 第三方开放平台绑定设备
     */
    public static String command_third_open_device_bind = "third/open/device/bind";

    /**
     * 获取设备列表
     */
    public static String command_appliance_list_get = "appliance/list/get";

    /**
     * 获取家庭下的设备列表
     */
    public static String command_appliance_home_list_get = "appliance/home/list/get";

    /**
     * 删除设备
     */
    public static String command_appliance_delete = "appliance/delete";

    /**
     * 修改设备信息
     */
    public static String command_appliance_info_modify = "appliance/info/modify";

    /**
     * 获取多个家庭下的设备
     */
    public static String command_appliance_manager_group_get = "appliance/manager/group/get";

    /**
     * 数据透传
     */
    public static String command_appliance_transparent_send = "appliance/transparent/send";

    /**
     * 设备注册
     */
    public static String command_appliance_register = "appliance/register";

    /**
     * 设备绑定详情
     */
    public static String command_appliance_info_bind_get = "appliance/info/bind/get";

    /**
     * 批量获取设备信息
     */
    public static String command_appliance_batch_info_bind_get = "appliance/batch/info/get";

    /**
     * 绑定设备
     */
    public static String command_appliance_home_bind = "appliance/home/bind";

    /**
     * 获取设备类型列表
     */
    public static String command_appliance_type_list_get = "appliance/type/list/get";

    /**
     * 账号下设备列表
     */
    public static String command_appliance_user_list_get = "appliance/user/list/get";

    /**
     * 获取设备绑定状态
     */
    public static String command_appliance_user_bind_status_get = "appliance/user/bind/status/get";

    /**
     * 分享申请
     */
    public static String command_appliance_share_beg = "appliance/user/share/request/send";

    /**
     * 分享回应
     */
    public static String command_appliance_share_answer = "appliance/user/share/response";

    /**
     * 设备绑定
     */
    public static String command_appliance_user_bind = "appliance/user/bind";

    /**
     * 版本升级
     */
    public static String command_app_update_check = "app/update/check";

    /**
     * 产品码上传
     */
    public static String command_productcode_upload = "productcode/upload";

    /**
     * 获得APP信息
     */
    public static String command_app_info_get = "app/info/get";

    /**
     * 2G设备绑定
     */
    public static String command_appliance_2g_bind = "appliance/2g/bind";

    /**
     * 升级结果上报：将设备升级的结果上报服务器
     */
    public static String command_appliance_pack_update_confirm = "appliance/pack/update/confirm";

    /**
     * 获取位置信息
     */
    public static String command_appliance_position_info = "appliance/position/info";

    /**
     * 小部件版本检测
     */
    public static String command_third_plugin_update_check = "app/widget/update/check";

    /**
     * 变更设备名字
     */
    public static String command_user_modify_device_name = "appliance/user/mark/modify";

    /**
     * 获取接入token
     */
    public static String command_appliance_get_token = "iot/secure/getToken";

    /**
     * 拉取用户好友
     */
    public static String command_user_friend_list_get = "user/friend/list/get";

    /**
     * 发送添加好友请求
     */
    public static String command_user_friend_add_send = "user/friend/add/send";

    /**
     * 回复添加好友请求
     */
    public static String command_user_friend_add_response = "user/friend/add/response";

    /**
     * 设备分享用户列表
     */
    public static String command_appliance_share_user_list = "appliance/share/user/list";

    /**
     * 设备解绑
     */
    public static String command_appliance_user_unbind = "appliance/user/unbind";

    /**
     * 设备取消分享
     */
    public static String command_appliance_user_share_cancel = "appliance/user/share/cancel";

    /**
     * 设备分享
     */
    public static String command_appliance_user_share_send = "appliance/user/share/invite/send";

    /**
     * 将App的指令透传给基础服务
     */
    public static String command_app_to_base = "app2base/data/transmit";

    /**
     * 获取地区信息
     */
    public static String command_css_get_regions = "css/getRegions";

    /**
     * 获取接入token
     */
    public static String command_access_get_token = "access/getToken";

    /**
     * 获取code
     */
    public static String command_user_get_code = "consume/getCode";

    /**
     * 获取电子书列表
     */
    public static String command_sale_electronicbook_list = "sale/electronicbook/list";

    /**
     * 获取设备类型
     */
    public static String command_sale_device_type_list = "sale/appliancetype/list";

    /**
     * 获取服务项目
     */
    public static String command_css_get_service_items = "css/getServiceItems";

    /**
     * 添加
     */
    public static String command_css_add = "css/add";

    /**
     * 获取列表
     */
    public static String command_css_list = "css/list";

    /**
     * 获取详情
     */
    public static String command_css_detail = "css/detail";

    /**
     * 获取推送信息
     */
    public static String command_css_get_push_info = "css/getPushInfo";

    /**
     * 获取第三方用户token
     */
    public static String command_third_user_token_get = "third/user/token/get";

    /**
     * 获取设备型号
     */
    public static String command_third_open_device_model_get = "third/open/device/model/get";

    /**
     * 查询优惠券状态
     */
    public static String command_activity_coupon_status_get = "activity/coupon/status/get";

    /**
     * 获取优惠券
     */
    public static String command_activity_coupon_get = "activity/coupon/get";

    /**
     * 拉取优惠券信息
     */
    public static String command_activity_coupon_info_get = "activity/coupon/info/get";

    /**
     * 主程序升级检查
     */
    public static String command_appliance_update_check = "app/main/update/check";

    /**
     * 查询设备最新数据
     */
    public static String command_b2b_alphair_check = "http://api.partner.example/index.php/device/info/get_device_lastest_data";

}

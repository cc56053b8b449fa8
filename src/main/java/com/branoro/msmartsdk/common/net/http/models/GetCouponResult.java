package com.branoro.msmartsdk.common.net.http.models;

/**
 * 领取优惠券的应答。整个应答按本类解析，优惠券内容在 getResult() 中（JSON 对象）。
 */
public class GetCouponResult extends BaseResult {
}

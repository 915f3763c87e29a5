package com.netease.uuromsdk.utils;

import com.google.gson.reflect.TypeToken;

import com.netease.uuromsdk.vpn.AccRulePair;

import java.util.List;

/**
 * 反序列化代理缓存列表所用的类型
 */
final class ProxyListTypeToken extends TypeToken<List<AccRulePair>> {
}

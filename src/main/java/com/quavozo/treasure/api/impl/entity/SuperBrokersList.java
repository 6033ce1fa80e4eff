/*
 * Wraps a list of results whose element type is given by T.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

/**
 * 金牌经纪人列表
 */
public class SuperBrokersList<T> {
    public List<T> result;
}

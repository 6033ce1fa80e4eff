/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.quavozo.treasure.api.impl.entity;

public class BrokersInfo {
}

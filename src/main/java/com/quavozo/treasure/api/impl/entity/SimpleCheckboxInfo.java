/*
 * Holds one checkbox option with its position, id, name and checked flag, printed by toString.
 */
package com.quavozo.treasure.api.impl.entity;

public class SimpleCheckboxInfo {
    public int index;
    public String id;
    public String name;
    public boolean flag;

    @Override
    public String toString() {
        return "SimpleCheckboxInfo [index=" + index + ", id=" + id + ", name=" + name + ", flag=" + flag + "]";
    }
}

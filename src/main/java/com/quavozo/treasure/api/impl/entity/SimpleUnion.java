/*
 * Pairs a boolean result with a tn string, both printed by toString.
 */
package com.quavozo.treasure.api.impl.entity;

public class SimpleUnion {
    public boolean result;
    public String tn;

    @Override
    public String toString() {
        return "SimpleUnion [result=" + result + ", tn=" + tn + "]";
    }

}

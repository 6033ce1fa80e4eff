/*
 * Wraps a single token string, printed by toString.
 */
package com.quavozo.treasure.api.impl.entity;

public class SimpleToken {
    public String token;

    @Override
    public String toString() {
        return "SimpleToken [token=" + token + "]";
    }

}

/*
 * Holds a list of House entries with the count kept as text.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

public class UserPublishHouse {
    public List<House> list;
    public String sum;

    @Override
    public String toString() {
        return "UserPublishHouse [list=" + list + ", sum=" + sum + "]";
    }

}

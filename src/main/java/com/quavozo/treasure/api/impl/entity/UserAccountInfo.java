/*
 * Holds a user's current money as text, an integer deposit amount and whether the deposit can be
 * given back.
 */
package com.quavozo.treasure.api.impl.entity;

public class UserAccountInfo {
    public String currentMoney;
    public int earnestMoney;
    public boolean canGiveBack;
    public String userId;

    @Override
    public String toString() {
        return "UserAccountInfo [currentMoney=" + currentMoney + ", earnestMoney=" + earnestMoney + ", canGiveBack=" + canGiveBack + ", userId=" + userId + "]";
    }
}

/*
 * Holds a list of CityBusiness entries with a count kept as text and a session id.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

public class SubWayLineStationQuery {
    public String sessionId;
    public String sum;
    public List<CityBusiness> list;

    @Override
    public String toString() {
        return "SubWayLineStationQuery [sum=" + sum + ", list=" + list + ", sessionId=" + sessionId + "]";
    }

}

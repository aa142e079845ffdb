/*
 * Stand-in for the Baidu search SDK's WalkingStep (the SDK is not served): one leg of a walking
 * route, as the points it passes.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class WalkingStep {
    private List<LatLng> wayPoints = new ArrayList<>();

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }
}

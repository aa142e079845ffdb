/*
 * Stand-in for the Baidu search SDK's RouteLine (the SDK is not served): a route as its steps.
 */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T> {
    private List<T> steps = new ArrayList<>();

    public List<T> getAllStep() {
        return steps;
    }

    public void setSteps(List<T> steps) {
        this.steps = steps;
    }
}

/*
 * Stand-in for the Baidu search SDK's WalkingRouteLine (the SDK is not served).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine<WalkingStep> {
}

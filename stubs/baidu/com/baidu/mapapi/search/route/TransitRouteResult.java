/*
 * Stand-in for the Baidu search SDK's TransitRouteResult (the SDK is not served). The stand-in
 * RoutePlanSearch plans walking routes only, so none is ever made.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}

/*
 * Stand-in for the Baidu search SDK's PoiDetailResult (the SDK is not served). The stand-in
 * PoiSearch has no detail search, so none is ever made.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

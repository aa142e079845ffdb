/*
 * Stand-in for the Baidu search SDK's PoiIndoorResult (the SDK is not served). The stand-in
 * PoiSearch has no indoor search, so none is ever made.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}

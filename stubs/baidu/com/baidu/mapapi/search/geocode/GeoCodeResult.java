/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (the SDK is not served). The stand-in GeoCoder
 * only reverse-geocodes, so none is ever made.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}

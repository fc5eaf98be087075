// Stand-in for the Baidu map SDK, written for this project: a point of interest on the map. The
// stand-in shows no points of interest, so onMapPoiClick is never called.
package com.baidu.mapapi.map;

public class MapPoi {
}

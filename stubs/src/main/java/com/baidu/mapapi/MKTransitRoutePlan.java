/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  a route found by the route search server (which is not there; nothing fills it).
 */
package com.baidu.mapapi;

public class MKTransitRoutePlan {
}

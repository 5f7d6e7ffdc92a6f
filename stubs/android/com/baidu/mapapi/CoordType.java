// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the coordinate systems SDKInitializer accepts.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}

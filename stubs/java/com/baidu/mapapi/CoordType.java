// Stand-in for the Baidu Map SDK's CoordType (com.baidu.mapapi), which no registry serves.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}

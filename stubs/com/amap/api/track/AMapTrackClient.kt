// Plain stand-in for AMap's track service client (not served): the type alone.
package com.amap.api.track

class AMapTrackClient

/*
 * Checks that MapHelper draws a searched route onto a Baidu map. A RoutePlanSearch runs a driving
 * search and then a biking search in the opposite direction. Each result callback removes the
 * previously drawn OverlayManager, asks MapHelper to draw the first route line and records that
 * line's distance. The main looper is idled after each search so a result posted there is handled
 * before the next search starts. The assertions then check both distances, and that the map holds
 * only the second route's polyline, its two end markers and a camera centred between them.
 */
package com.elbelio.baidu

import android.os.Looper
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.overlayutil.OverlayManager
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapHelperTest {

    @Test
    fun aPlannedRouteBecomesOneOverlayOnTheMapWithItsRealDistance() {
        // The view is laid out to 1080 by 800 pixels before its map is taken, so the map has a
        // viewport for the route to be fitted and centred in.
        val map = TextureMapView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 1080, 800) }.map
        val tiananmen = LatLng(39.915119, 116.403963)
        val beijingStation = LatLng(39.9085, 116.4335)
        // Holds the last drawn overlay so the next result can remove it; distances gains one entry
        // per delivered driving or biking result.
        var overlay: OverlayManager? = null
        val distances = mutableListOf<Int>()
        val search = RoutePlanSearch.newInstance()
        search.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
            override fun onGetWalkingRouteResult(result: WalkingRouteResult) {}
            override fun onGetTransitRouteResult(result: TransitRouteResult) {}
            override fun onGetMassTransitRouteResult(result: MassTransitRouteResult) {}
            override fun onGetIndoorRouteResult(result: IndoorRouteResult) {}
            override fun onGetDrivingRouteResult(result: DrivingRouteResult) {
                // Removing the previous overlay first keeps a single route on the map, which the
                // single() polyline check at the end depends on.
                overlay?.removeFromMap()
                // Only the first route line of each result is drawn; a result with no route lines
                // would make this index throw inside the callback.
                overlay = MapHelper.showDrivingRoute(map, result.routeLines[0])
                distances.add(result.routeLines[0].distance)
            }

            override fun onGetBikingRouteResult(result: BikingRouteResult) {
                overlay?.removeFromMap()
                overlay = MapHelper.showBikingRoute(map, result.routeLines[0])
                distances.add(result.routeLines[0].distance)
            }
        })
        // Driving runs from tiananmen to beijingStation and biking runs back, so the route left on
        // the map starts at beijingStation; that is why the expected point and marker lists begin
        // with it.
        search.drivingSearch(DrivingRoutePlanOption().from(PlanNode.withLocation(tiananmen)).to(PlanNode.withLocation(beijingStation)))
        shadowOf(Looper.getMainLooper()).idle()
        search.bikingSearch(BikingRoutePlanOption().from(PlanNode.withLocation(beijingStation)).to(PlanNode.withLocation(tiananmen)))
        shadowOf(Looper.getMainLooper()).idle()

        // 2.6 km along the great circle, whichever the vehicle
        assertEquals(2, distances.size)
        // A 5 m tolerance around 2625 m lets the driving and biking distances differ slightly and
        // still pass.
        distances.forEach { assertEquals(2625.0, it.toDouble(), 5.0) }
        // only the last route is drawn: its line and its two ends, and the camera is on its middle
        assertEquals(listOf(beijingStation, tiananmen), map.overlays.filterIsInstance<Polyline>().single().points)
        assertEquals(listOf(beijingStation, tiananmen), map.overlays.filterIsInstance<Marker>().map { it.position })
        // The camera longitude must equal the midpoint of the two ends, (116.403963 + 116.4335) /
        // 2 = 116.4187315, to within 1e-9.
        assertEquals((tiananmen.longitude + beijingStation.longitude) / 2, map.mapStatus.target.longitude, 1e-9)
    }
}

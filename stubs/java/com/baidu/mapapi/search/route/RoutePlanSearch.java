// Stand-in for the Baidu search SDK's RoutePlanSearch (com.baidu.mapapi.search.route), which no registry serves: one
// route, the straight line from start to end, with its real length and a duration at a plain speed (driving
// 40 km/h, biking 15 km/h). The answer reaches the listener on the main thread.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private static final double DRIVING_SPEED = 40 / 3.6, BIKING_SPEED = 15 / 3.6;
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        int distance = distance(option.from, option.to);
        final DrivingRouteResult result = new DrivingRouteResult();
        result.routeLines = Collections.singletonList(new DrivingRouteLine(new RouteNode(option.from.getLocation()),
                new RouteNode(option.to.getLocation()), distance, (int) Math.round(distance / DRIVING_SPEED)));
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        int distance = distance(option.from, option.to);
        final BikingRouteResult result = new BikingRouteResult();
        result.routeLines = Collections.singletonList(new BikingRouteLine(new RouteNode(option.from.getLocation()),
                new RouteNode(option.to.getLocation()), distance, (int) Math.round(distance / BIKING_SPEED)));
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    private static int distance(PlanNode from, PlanNode to) {
        return (int) Math.round(DistanceUtil.getDistance(from.getLocation(), to.getLocation()));
    }

    public void destroy() {
        listener = null;
    }
}

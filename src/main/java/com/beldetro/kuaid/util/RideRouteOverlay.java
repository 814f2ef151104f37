/*
 * Turns an AMap RidePath into map objects. addToMap adds start and end markers, one turn marker
 * per non-empty step and a single polyline through all step points, and keeps each one so
 * removeFromMap can take it off again. zoomToSpan fits the camera to the same points.
 * setNodeIconVisibility works before or after addToMap, because the flag is read when turn markers
 * are created and is also applied to those already created.
 */
package com.beldetro.kuaid.util;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画一条骑行路线: 起点、终点标记, 路线折线, 以及每一段的转向节点。
 */
public class RideRouteOverlay {

	private static final int ROUTE_COLOR = Color.parseColor("#537edc");
	private static final float ROUTE_WIDTH_DP = 6f;
	private static final int SPAN_PADDING_DP = 50;

	private final Context mContext;
	private final AMap mAMap;
	private final RidePath ridePath;
	private final LatLng startPoint;
	private final LatLng endPoint;

	/**
	 * Keep the handles of everything addToMap puts on the map, because removing a map object needs
	 * its handle; removeFromMap empties these lists.
	 */
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Marker> nodeMarkers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private boolean nodeIconVisible = true;

	public RideRouteOverlay(Context context, AMap amap, RidePath path, LatLonPoint start, LatLonPoint target) {
		mContext = context;
		mAMap = amap;
		ridePath = path;
		startPoint = toLatLng(start);
		endPoint = toLatLng(target);
	}

	/** 是否显示每一段的转向节点 */
	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
		for (Marker marker : nodeMarkers) {
			marker.setVisible(visible);
		}
	}

	public void addToMap() {
		markers.add(mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
		markers.add(mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));

		// The width is converted from dp, so 6 dp on a density-3 screen is 18 px.
		PolylineOptions line = new PolylineOptions().width(dp2px(ROUTE_WIDTH_DP)).color(ROUTE_COLOR);
		// The line starts at the requested start point and ends at the target, joined to the first
		// and last step points, so the drawn route touches both markers.
		line.add(startPoint);
		for (RideStep step : ridePath.getSteps()) {
			List<LatLonPoint> points = step.getPolyline();
			// Skipping stops points.get(0) from failing on an empty step; such a step gets neither
			// a marker nor line points.
			if (points.isEmpty()) {
				continue;
			}
			// The turn marker is centred on the step's first point, with the action as title and
			// the instruction as snippet.
			Marker node = mAMap.addMarker(new MarkerOptions().position(toLatLng(points.get(0)))
					.title(step.getAction()).snippet(step.getInstruction()).anchor(0.5f, 0.5f)
					.visible(nodeIconVisible)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
			nodeMarkers.add(node);
			for (LatLonPoint point : points) {
				line.add(toLatLng(point));
			}
		}
		line.add(endPoint);
		polylines.add(mAMap.addPolyline(line));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		for (Marker marker : nodeMarkers) {
			marker.remove();
		}
		for (Polyline polyline : polylines) {
			polyline.remove();
		}
		markers.clear();
		nodeMarkers.clear();
		polylines.clear();
	}

	/** 移动镜头, 让整条路线都在屏幕内 */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(startPoint);
		builder.include(endPoint);
		for (RideStep step : ridePath.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				builder.include(toLatLng(point));
			}
		}
		// A padding of 50 dp keeps the route off the screen edge, for example 150 px at density 3.
		mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) dp2px(SPAN_PADDING_DP)));
	}

	private float dp2px(float dp) {
		return dp * mContext.getResources().getDisplayMetrics().density;
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}

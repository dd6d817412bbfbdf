/*
 * Shows one finished outdoor run on a map with its figures. When the map reports it has loaded,
 * onMapLoaded takes the RunRecord from the host activity and passes it to bindRecord. bindRecord
 * fills the text views and draws the route as polyline pieces, each coloured by the time it took.
 * It then fits the camera to the route, places start and end markers, and sets the average, fast
 * and slow paces, the speed and the out-of-area warning. onCreateView must run first, because it
 * finds the views and sets up the map that bindRecord writes to.
 */
package com.evvotix.yoyo.module.mine.record;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 屋外跑
 */

public class FRRecordOutRoom extends BaseFR
implements AMap.OnMapLoadedListener{
	/**
	 * RecordFragmentFactory compares this value with a tab name to decide when to create this
	 * fragment.
	 */
	public static String TAG = FRRecordOutRoom.class.getSimpleName();

	/**
	 * These views are looked up once in onCreateView and are written only by bindRecord.
	 */
	TextView timeText;
	TextView distanceText;
	TextView secondText;
	TextView speedText;
	TextView calText;
	TextView fastPaceText;
	TextView averPaceText;
	TextView slowPaceText;
	TextView warnText;
	/**
	 * The map is taken from the child SupportMapFragment in initMap, and bindRecord draws
	 * polylines and markers on it.
	 */
	private AMap map;


	/**
	 * Only indices 0 and 1 are read, so it expects the two-element segment built by toLatLngs.
	 */
	private double distanceOf(LatLng[] latLngs) {
		return AMapUtils.calculateLineDistance(latLngs[0], latLngs[1]);
	}

	private void bindRecord(final RunRecord record){

		// record.metre holds metres as text; blank counts as 0. It is converted to km,
		// e.g. "5230" becomes 5.23.
		double kilometre = TextUtils.isEmpty(record.metre) ? 0 : (Double.parseDouble(record.metre)/1000.);
		DecimalFormat df = new DecimalFormat("##0.00");
		distanceText.setText("" + df.format(kilometre));
		secondText.setText(CommonUtils.formatTime(record.second));
		// Seconds per km, for example 1569 s over 5.23 km gives 300. With zero distance the double
		// division gives Infinity or NaN, and the int cast turns that into a huge value or 0,
		// which the clamp below keeps within two digits.
		int pace = (int) (record.second / kilometre);//配速

		// The pace is split into minutes and seconds, for example 330 gives 5 and 30, and minutes
		// are held to 0..99 so the label stays two digits wide.
		int minutePace = ((int) pace) / 60;
		int secondsPace =((int) pace)%60;
		if(minutePace<=0){
			minutePace = 0;
		}else if(minutePace>99){
			minutePace = 99;
		}
		if(secondsPace<=0){
			secondsPace=0;
		}
		// Zero-pads both parts, so 5 and 30 becomes "05'30''". This value is used only when the
		// record has no average pace of its own.
		final String averPace = (minutePace < 10 ? ("0" + minutePace) : minutePace) + "'" + (secondsPace < 10 ? ("0" + secondsPace) : secondsPace) + "''";

		SpannableString s = new SpannableString(record.cal + getResources().getString(R.string.big_cal));
		// Shrinks the last two characters, the calorie unit, to 70% of the text size.
		s.setSpan(new RelativeSizeSpan(0.7f), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		calText.setText(s);

		// With no points, only distance, duration and calories have been set, and the map,
		// markers, paces, speed and warning are left as they were.
		if (record.pointsList == null || record.pointsList.size() < 1){
			return;
		}


		ArrayList<LatLng> polylines = new ArrayList<LatLng>();
		com.amap.api.maps.model.LatLngBounds.Builder builder = new com.amap.api.maps.model.LatLngBounds.Builder();

		// tmpDis adds up metres since the last drawn piece, and preTime holds the point time, in
		// seconds, at which that piece was drawn.
		double tmpDis = 0;
		int preTime = 0;//上一个点的时间计时（秒）（用来求配速）
		int paceColor = 0;

		try{

			float pointsSize =  record.pointsList.size();
			// averPace is read as an int; when it does not parse, the pace computed above is used.
			int averPaceInt;
			try {
				averPaceInt = Integer.parseInt(record.averPace);
			} catch (NumberFormatException e) {
				averPaceInt = pace;
			}

			// Walks consecutive point pairs, and a null point stops the route drawing at that
			// place.
			for (int i = 0; (i + 1) < pointsSize; i++) {
				Position p1 = record.pointsList.get(i);
				Position p2 = record.pointsList.get(i + 1);
				if (p1 == null || p2 == null) {
					break;
				}
				// Seconds elapsed since the last drawn piece, times ten, for example (130 - 100) *
				// 10 = 300. Only the value from the pair that triggers drawing is passed on to the
				// colour.
				int tTemp = (int) ((p1.second - preTime) * 10.0);
				LatLng[] tempPoints = toLatLngs(p1, p2);
				tmpDis += distanceOf(tempPoints);
				// Both ends of every pair are added, so inner points appear twice in the polyline
				// and the bounds.
				for (LatLng latLng : tempPoints) {
					builder.include(latLng);
					polylines.add(latLng);
				}

				// Draws once at least 200 m has built up (199 m floors to 1 and waits, 200 m
				// floors to 2 and draws), or at the last pair, so the tail of the route is always
				// drawn.
				double floorDis = Math.floor(tmpDis / 100);
				if (floorDis > 1 || (i + 2) == record.pointsList.size()) {
					preTime = (int) p1.second;
					// Each piece becomes its own polyline, so each can have its own colour, drawn
					// 24 wide.
					PolylineOptions polylineOptions = new PolylineOptions().geodesic(true);
					paceColor = CommonUtils.getRatioColor(tTemp,averPaceInt);
					map.addPolyline(polylineOptions.addAll(polylines).color(paceColor).width(24));
					Logger.info("Utils.getHueColor","distance is : "+tmpDis+"    time is :   "+preTime
							+ "  pace is : "+  averPaceInt + "    tmpPace is : "+tTemp);
					// Clearing the buffers starts the next piece from the following pair.
					tmpDis = 0;
					polylines.clear();

				}
			}

			// A single point never enters the loop, so the bounds builder is used only when two or
			// more points were added. The 16 is the padding around the bounds.
			if (record.pointsList.size() > 1) {
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 16));
			}

			// endtime is in seconds and is multiplied by 1000 to milliseconds before formatting.
			if (!TextUtils.isEmpty(record.endtime)) {
				timeText.setText(CommonUtils.formatTimestamp(""
						+ (Long.parseLong(record.endtime) * 1000)));
			}
		}catch (Exception e){
			// An exception stops the rest of the drawing and the end-time label, but the markers,
			// paces, speed and warning below are still set.
			e.printStackTrace();
		}


		// This check always passes here, because the early return already excluded an empty list.
		// Each marker is skipped only if its own point is null.
		int c = record.pointsList.size();
		if (c > 0) {
			if (record.pointsList.get(0) != null)
			map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(record.pointsList.get(0)._position).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_run_start)).draggable(true));
			if (record.pointsList.get(c-1) != null)
			map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(record.pointsList.get(c-1)._position).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_run_end)).draggable(true));
		}

		// Server pace strings are used unless they are empty or "0". Average then falls back to
		// the pace computed above, and fast and slow show "-".
		if(!TextUtils.isEmpty(record.averPace) && !"0".equals(record.averPace)) {
			averPaceText.setText(getString(R.string.average)+ CommonUtils.formatMinuteSecond(record.averPace));
		}else{
			averPaceText.setText(getString(R.string.average)+averPace);
		}

		if(!TextUtils.isEmpty(record.fastPace) && !"0".equals(record.fastPace)){
			fastPaceText.setText(getString(R.string.fast)+ CommonUtils.formatMinuteSecond(record.fastPace));
		}else{
			fastPaceText.setText(getString(R.string.fast)+ "-");
		}
		if(!TextUtils.isEmpty(record.slowPace) && !"0".equals(record.slowPace)){
			slowPaceText.setText(getString(R.string.slow)+CommonUtils.formatMinuteSecond(record.slowPace));
		}else{
			slowPaceText.setText(getString(R.string.slow)+ "-");
		}

		// Speed in km/h, for example 5.23 km over 1800 s (0.5 h) gives 10.46. A duration of zero
		// skips the division and leaves speedText unchanged. The span shrinks the last five
		// characters, the unit.
		if(record.second != 0) {
			double hour = (record.second / 3600.0);
			double speed = kilometre / hour;
			SpannableString sssPeed = new SpannableString(CommonUtils.formatDecimal("" + speed) + getResources().getString(R.string.km_hour));
			sssPeed.setSpan(new RelativeSizeSpan(0.7f), sssPeed.length() - 5, sssPeed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			speedText.setText(sssPeed);
		}


		// Only rule "0" shows the warning. Any other value, including empty, hides it.
		if(!TextUtils.isEmpty(record.rule) && "0".equals(record.rule)) {//出圈
			warnText.setVisibility(View.VISIBLE);
		}else {
			warnText.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the two-point segment that the loop adds to the polyline and that distanceOf
	 * measures.
	 */
	private LatLng[] toLatLngs(Position p1, Position p2) {
		return new LatLng[]{p1._position, p2._position};
	}


	/**
	 * The map is fetched once. Zoom buttons, rotation and tilt are turned off, and this fragment
	 * is registered so that onMapLoaded triggers bindRecord.
	 */
	private void initMap(){
		if(map == null){
			map = ((SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		}
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setTiltGesturesEnabled(false);
		map.setOnMapLoadedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_record_map, null);

		timeText = (TextView) v.findViewById(R.id.tv_time);
		distanceText = (TextView) v.findViewById(R.id.tv_total_distance);
		secondText = (TextView) v.findViewById(R.id.tv_second);
		speedText = (TextView) v.findViewById(R.id.tv_speed);
		calText = (TextView) v.findViewById(R.id.tv_cal);

		fastPaceText = (TextView) v.findViewById(R.id.tv_fastpace);
		averPaceText = (TextView) v.findViewById(R.id.tv_averpace);
		slowPaceText = (TextView) v.findViewById(R.id.tv_slowpace);
		warnText = (TextView)v.findViewById(R.id.tv_warn);
		// The warning stays invisible until bindRecord decides to show or hide it, or for good if
		// the record has no points.
		warnText.setVisibility(View.INVISIBLE);

		// Runs after inflation because the map fragment comes from the inflated layout through the
		// child fragment manager.
		initMap();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		// The host activity must be ACRecordTab; runRecord is read when the map finishes loading.
		bindRecord(((ACRecordTab)getActivity()).runRecord);
	}
}

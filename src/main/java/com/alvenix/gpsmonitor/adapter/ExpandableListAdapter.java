/*
 * Turns an ordered list of header strings and a map from each header to its alarms into the rows
 * of an expandable list. Group positions index the header list, and child positions index the
 * alarm list found under that header, so every header needs a map entry. Group rows show the
 * header plus details of the group's first alarm, and child rows show one alarm each. Both kinds
 * of row pick an alarm icon and a vehicle status icon by mapping names through AlarmMapping and
 * resolving the result as a drawable name at run time.
 */
package com.alvenix.gpsmonitor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.bean.Alarm;
import com.alvenix.gpsmonitor.util.AlarmMapping;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private static class ChildItemViewHolder {
		private TextView txtListChild;
		private TextView tv_alarm_lv_item;
		private TextView tv_status_lv_item;
		private ImageView iv_status_lvItem;

	}

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// header title mapped to its alarms
	private HashMap<String, List<Alarm>> _listDataChild;

	/**
	 * Keeps the caller's list and map references rather than copies, so later changes to them show
	 * up in the next adapter call.
	 */
	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<Alarm>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Looks up the alarm list by the header at groupPosition; a header with no map entry
		// yields null, and the chained get then throws.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Alarm childAlarm = (Alarm) getChild(groupPosition, childPosition);

		// A recycled row is reused, and list_item is inflated only when none is given.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.tv_title_lv_child);

		TextView tv_alarm_lv_item = (TextView) convertView
				.findViewById(R.id.tv_alarm_lv_item);
		TextView tv_status_lv_item = (TextView) convertView
				.findViewById(R.id.tv_status_lv_item);
		ImageView iv_status_lvItem = (ImageView) convertView
				.findViewById(R.id.iv_status_lvItem);
		ImageView iv_car_status_lvItem = (ImageView) convertView
				.findViewById(R.id.iv_car_status_lv_item);

		// The child's date-time fills the title slot, while the full alarm name, not the shortened
		// heading, goes into the alarm text.
		txtListChild.setText(childAlarm.getAlarmDateTime());

		tv_alarm_lv_item.setText(childAlarm.getAlarmName());
		tv_status_lv_item.setText(childAlarm.getVehStatus());

		String heading;

		// Any alarm name containing "Geofence" is collapsed to one of two keys so that it matches
		// the icon mapping: "Geofence Out Zone 2" becomes "Geofence Out", and any other geofence
		// name becomes "Geofence In". getAlarmName must not return null here.
		if (childAlarm.getAlarmName().contains("Geofence")) {
			if (childAlarm.getAlarmName().contains("Geofence Out")) {
				heading = "Geofence Out";
			} else {
				heading = "Geofence In";
			}
		} else {
			heading = childAlarm.getAlarmName();
		}

		String alarmImage = AlarmMapping.getAlarmString(heading);
		// When no mapping is found, the "Fuel Sudden Drop" icon is used so that getIdentifier
		// always receives a non-null name.
		if (alarmImage == null)
			alarmImage = AlarmMapping.getAlarmString("Fuel Sudden Drop");

		int id = this._context.getResources().getIdentifier(alarmImage,
				"drawable", this._context.getPackageName());

		iv_status_lvItem.setImageResource(id);

		// getVehStatus must not return null, as equals is called on it directly.
		String vehStatus = childAlarm.getVehStatus();
		String carColor;

		// An empty status is shown with the "Parked" icon. An unmapped status gets the empty
		// name, for which getIdentifier returns 0 and no icon is shown.
		if (vehStatus.equals("")) {
			carColor = AlarmMapping.getAlarmString("Parked");
		} else {
			carColor = AlarmMapping.getAlarmString(vehStatus);
		}
		if (carColor == null)
			carColor = "";
		int carId = this._context.getResources().getIdentifier(carColor, "drawable",
				_context.getPackageName());
		iv_car_status_lvItem.setImageResource(carId);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same lookup as getChild, so a missing header throws here too.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Group rows inflate list_group only when no recycled view is passed.
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.tv_header_lv_head);
		TextView tv_date_lv_head = (TextView) convertView
				.findViewById(R.id.tv_date_lv_head);
		TextView tv_alarm_lv_head_group = (TextView) convertView
				.findViewById(R.id.tv_alarm_lv_head_group);
		TextView tv_status_lv_head_group = (TextView) convertView
				.findViewById(R.id.tv_status_lv_head_group);
		ImageView iv_car_head_group = (ImageView) convertView
				.findViewById(R.id.iv_car_status_head_group);
		ImageView iv_status = (ImageView) convertView
				.findViewById(R.id.iv_status_lvHead);

		// The group row is drawn from the first alarm under the header, so every group must hold
		// at least one alarm or this call throws.
		Alarm tmpAlarm = (Alarm) getChild(groupPosition, 0);

		lblListHeader.setText(headerTitle);
		tv_date_lv_head.setText(tmpAlarm.getAlarmDateTime());

		String heading;

		if (tmpAlarm.getAlarmName().contains("Geofence")) {
			if (tmpAlarm.getAlarmName().contains("Geofence Out")) {
				heading = "Geofence Out";
			} else {
				heading = "Geofence In";
			}
		} else {
			heading = tmpAlarm.getAlarmName();
		}
		// Unlike child rows, the group row shows the shortened heading as its alarm text.
		tv_alarm_lv_head_group.setText(heading);
		tv_status_lv_head_group.setText(tmpAlarm.getVehStatus());

		String alarmImage = AlarmMapping.getAlarmString(heading);
		if (alarmImage == null)
			alarmImage = AlarmMapping.getAlarmString("Fuel Sudden Drop");

		// Logs the chosen drawable name at error level on every group bind.
		Log.e("ImageName ", alarmImage);

		int id = this._context.getResources().getIdentifier(alarmImage,
				"drawable", this._context.getPackageName());

		iv_status.setImageResource(id);

		String vehStatus = tmpAlarm.getVehStatus();
		String carColor;

		if (vehStatus.equals("")) {
			carColor = AlarmMapping.getAlarmString("Parked");
		} else {
			carColor = AlarmMapping.getAlarmString(vehStatus);
		}
		// As in the child rows, an unmapped status shows no icon.
		if (carColor == null)
			carColor = "";

		// Logs the raw status and the resolved icon name each time a group is bound.
		Log.e("status", tmpAlarm.getVehStatus());
		Log.e("carColor ", carColor);

		int carId = this._context.getResources().getIdentifier(carColor,
				"drawable", _context.getPackageName());
		iv_car_head_group.setImageResource(carId);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Positions shift when the data changes, so ids are declared unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable, so child clicks reach the list's listeners.
		return true;
	}

}

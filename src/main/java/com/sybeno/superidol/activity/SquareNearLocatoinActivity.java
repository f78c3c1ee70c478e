/*
 * Lets the user pick a nearby place or type one in, and hands the choice back to the calling
 * screen as the result extras city and name. onCreate wires the views and starts a Baidu
 * LocationClient. The first non-null fix stops the client and starts NearLocationTask, which
 * reverse-geocodes the coordinates off the main thread. The task's onPostExecute refills the
 * locations list that LocationAdapter, the item click and the confirm button all read, so that
 * list changes only on the UI thread. The progress shown before locating stays up until the fix is
 * null or the task finishes.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.LocationBean;
import com.sybeno.superidol.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择附近的地点: 定位后列出附近地点,也可以自己输入地点名。
 * 传入 locationContent(当前地点名),返回 city 和 name。
 */
public class SquareNearLocatoinActivity extends BaseActivity {
	private final static String TAG = "SquareNearLocatoinActivity";
	/**
	 * Upper bound on the addresses asked of Geocoder.getFromLocation; it may return fewer, and
	 * entries without a name are dropped afterwards.
	 */
	private static final int MAX_LOCATIONS = 10;

	private EditText etLocation;
	private ListView listLocations;
	private LocationAdapter adapter;
	/**
	 * Filled only by NearLocationTask.onPostExecute; the adapter, the list click and the confirm
	 * button all read this one instance, so it is cleared and refilled rather than replaced.
	 */
	private List<LocationBean> locations = new ArrayList<LocationBean>();

	private LocationClient mLocationClient = null;
	/**
	 * Created once with the activity so the same listener instance is registered in
	 * initLocationService and unregistered in onDestroy.
	 */
	private BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_near_location_list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etLocation = (EditText) findViewById(R.id.search_key);
		String locationContent = getIntent().getStringExtra("locationContent");
		if (!StringUtils.isEmpty(locationContent)) {
			etLocation.setText(locationContent);
		}
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etLocation.getText().toString().trim();
				// The text is trimmed first, so a name of only spaces is rejected like an empty
				// one.
				if (StringUtils.isEmpty(name)) {
					showToast("请输入地点");
					return;
				}
				// 自己输入的地点,城市取定位到的城市
				returnLocation(locations.isEmpty() ? "" : locations.get(0).city, name);
			}
		});

		listLocations = (ListView) findViewById(R.id.listLocations);
		adapter = new LocationAdapter();
		listLocations.setAdapter(adapter);
		listLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list whose size getCount reports, so it stays in range
				// while the list is unchanged.
				LocationBean location = locations.get(position);
				returnLocation(location.city, location.locationName);
			}
		});

		initLocationService();
	}

	private void initLocationService() {
		// The progress is dismissed in only two places: the null-location branch of the listener
		// and NearLocationTask.onPostExecute.
		showProgress("定位中...");
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Cache disabled so each request gets a fresh fix rather than a stored one.
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// start() comes first; requestLocation then asks the running client for a fix, delivered
		// to myListener.
		mLocationClient.requestLocation();
	}

	private void returnLocation(String city, String name) {
		Intent data = new Intent();
		data.putExtra("city", city);
		data.putExtra("name", name);
		setResult(RESULT_OK, data);
		finish();
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix ends the flow here: the progress is dismissed, the client is not stopped
			// and no task is started.
			if (location == null) {
				dismisProgress();
				showToast("定位失败");
				return;
			}
			// Stopping after the first fix keeps further callbacks from launching more geocoding
			// tasks.
			mLocationClient.stop();
			LogInfo.d(TAG, "latitude:" + location.getLatitude() + ",longitude:" + location.getLongitude());
			// Latitude then longitude; doInBackground reads them as params[0] and params[1] in
			// that order.
			new NearLocationTask().execute(location.getLatitude(), location.getLongitude());
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 由经纬度查附近的地址
	 */
	class NearLocationTask extends AsyncTask<Double, Void, List<LocationBean>> {
		@Override
		protected List<LocationBean> doInBackground(Double... params) {
			List<LocationBean> ret = new ArrayList<LocationBean>();
			try {
				// Geocoder lookups block on the network, which is why this runs in doInBackground;
				// Locale.CHINA asks for names in Chinese.
				List<Address> addresses = new Geocoder(SquareNearLocatoinActivity.this, Locale.CHINA)
						.getFromLocation(params[0], params[1], MAX_LOCATIONS);
				if (addresses != null) {
					for (Address address : addresses) {
						LocationBean bean = new LocationBean();
						// City falls back to the admin area when there is no locality; the name
						// falls back to the first address line when there is no feature name.
						bean.city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
						bean.locationName = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
						bean.latitude = address.getLatitude();
						bean.lontitude = address.getLongitude();
						if (!StringUtils.isEmpty(bean.locationName)) {
							ret.add(bean);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// null, not an empty list, marks a failed lookup so onPostExecute can show a
				// different message from the no-results case.
				return null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(List<LocationBean> result) {
			dismisProgress();
			if (result == null) {
				showToast("查找附近地点失败");
				return;
			}
			// Clear-and-add keeps the list instance the adapter reads; notifyDataSetChanged must
			// follow so the ListView redraws with the new count.
			locations.clear();
			locations.addAll(result);
			adapter.notifyDataSetChanged();
			if (result.isEmpty()) {
				showToast("附近没有找到地点");
			}
		}
	}

	class LocationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return locations.size();
		}

		@Override
		public Object getItem(int position) {
			return locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SquareNearLocatoinActivity.this).inflate(R.layout.item_square_location, null);
			}
			LocationBean location = locations.get(position);
			((TextView) convertView.findViewById(R.id.tvLocation)).setText(location.locationName);
			((TextView) convertView.findViewById(R.id.tvLocationTip)).setText(location.city);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client and removes the listener when the screen closes, whether or not a fix
		// ever arrived.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}
}

/*
 * Shows two linked wheels in a RelativeLayout, one for a city and one for that city's shops, with
 * confirm and cancel buttons below them. initCityShopWheels fills both wheels and hooks the city
 * wheel to the shop wheel. When the city wheel changes outside a scroll, or a scroll ends, the
 * shop wheel is refilled from the matching row of the shop table. The shared scrolling flag keeps
 * the shop wheel from being rebuilt on every step of a fling. The buttons report the two selected
 * indices, or a cancel, to the listener set through setOnButtonClickLister.
 */
package com.sybeno.superidol.widget.dataPicker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sybeno.superidol.R;
import com.sybeno.superidol.widget.dataPicker.adapter.ArrayWheelAdapter;

public class CityWheelViews extends RelativeLayout implements View.OnClickListener {

	/**
	 * One instance for the whole process: getInst creates it on the first call and returns that
	 * same view afterwards, ignoring any later arguments.
	 */
	private static CityWheelViews _inst = null;

	private WheelView wheelCity, wheelShop;
	private Context context;
	private View cityShopView;
	private Button btn_sure, btn_cancel;
	private OnButtonClickListener onButtonClickListener;

	public static synchronized CityWheelViews getInst(Activity a, AttributeSet attr) {
		if (_inst == null) {
			_inst = new CityWheelViews(a, attr);
		}
		return _inst;
	}

	private CityWheelViews(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CityWheelViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		cityShopView = LayoutInflater.from(context).inflate(R.layout.city_shop_layout, null);
		wheelCity = (WheelView) cityShopView.findViewById(R.id.wheelCity);
		wheelShop = (WheelView) cityShopView.findViewById(R.id.wheelShop);
		btn_sure = (Button) cityShopView.findViewById(R.id.btn_cityshop_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel = (Button) cityShopView.findViewById(R.id.btn_cityshop_cancel);
		btn_cancel.setOnClickListener(this);
		this.addView(cityShopView);
	}

	/**
	 * True between the city wheel's scroll-start and scroll-finish callbacks; while it is set,
	 * change events from the city wheel leave the shop wheel alone.
	 */
	protected boolean scrolling = false;

	/**
	 * cityShops needs a row for every city index, and initCityItem and initShopItem must be valid
	 * indices into citys and cityShops[initCityItem].
	 */
	public void initCityShopWheels(final String[] citys, final String[][] cityShops, int initCityItem, int initShopItem) {
		initCityShopWheel(wheelCity, 5, citys, 20, initCityItem);
		initCityShopWheel(wheelShop, 5, cityShops[initCityItem], 20, initShopItem);

		// Looks up the shop wheel among this layout's children; the listeners below capture this
		// local reference.
		final WheelView wheelShop = (WheelView) findViewById(R.id.wheelShop);
		wheelShop.setVisibleItems(5);

		wheelCity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					// Refills the shop wheel for the new city and starts at its middle shop, so a
					// city with 7 shops opens on index 3.
					initCityShopWheel(wheelShop, 5, cityShops[newValue], 20, cityShops[newValue].length / 2);
				}
			}
		});

		wheelCity.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// The scroll has settled, so the shop wheel is rebuilt once, from whichever city
				// ended up selected.
				initCityShopWheel(wheelShop, 5, cityShops[wheelCity.getCurrentItem()], 20, cityShops[wheelCity.getCurrentItem()].length / 2);
			}
		});
	}

	/**
	 * Each call builds a new adapter, so the wheel's whole list is replaced rather than updated in
	 * place.
	 */
	private void initCityShopWheel(WheelView wheel, int visible, String[] strings, int textSize, int initItem) {
		wheel.setVisibleItems(visible);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, strings);
		adapter.setTextSize(textSize);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(initItem);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setOnButtonClickLister(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	@Override
	public void onClick(View v) {
		// Reports positions, not strings; callers map them back through the arrays they passed in.
		// A listener must be set before either button is tapped.
		if (v.getId() == R.id.btn_cityshop_sure) {
			int cityIndex = wheelCity.getCurrentItem();
			int shopIndex = wheelShop.getCurrentItem();
			onButtonClickListener.confirmClick(cityIndex, shopIndex);
		} else if (v.getId() == R.id.btn_cityshop_cancel) {
			onButtonClickListener.cancelClick();
		}
	}

	public interface OnButtonClickListener {

		void confirmClick(int c, int s);

		void cancelClick();
	}
}

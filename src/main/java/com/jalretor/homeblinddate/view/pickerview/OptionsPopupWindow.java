/*
 * An options picker built on PopupWindow. The constructor inflates the layout and wires both
 * buttons to onClick. setPicker fills the wheels through ListWheelAdapter, and onClick reads the
 * wheels' current items only when a button is pressed.
 */
package com.jalretor.homeblinddate.view.pickerview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalretor.homeblinddate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup with one or two wheels of options and a cancel and a confirm button. Confirm hands the
 * chosen indexes to the OnOptionsSelectListener and closes the popup.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	private WheelView wvOption1;
	private WheelView wvOption2;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Activity context) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.picker_pw_options, null);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		wvOption1 = (WheelView) rootView.findViewById(R.id.options1);
		wvOption2 = (WheelView) rootView.findViewById(R.id.options2);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets a tap outside close the popup, as Cancel does.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/** One wheel of options. */
	public <T> void setPicker(ArrayList<T> optionsItems) {
		setPicker(optionsItems, null, false);
	}

	/**
	 * Two wheels: the second shows options2Items.get(i) for the first wheel's item i when linkage
	 * is on, else always options2Items.get(0).
	 */
	public <T> void setPicker(ArrayList<T> options1Items,
			final ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		wvOption1.setAdapter(new ListWheelAdapter(options1Items));
		// Without second-level data the second wheel is hidden, and onClick then reports 0 for it.
		if (options2Items == null || options2Items.isEmpty()) {
			wvOption2.setVisibility(View.GONE);
			return;
		}
		wvOption2.setVisibility(View.VISIBLE);
		// The second wheel starts on the first group, which matches the first wheel's item 0.
		wvOption2.setAdapter(new ListWheelAdapter(options2Items.get(0)));
		if (linkage) {
			wvOption1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// If the first wheel has more items than there are groups, the second wheel
					// keeps whichever list it last showed. With three cities and two district
					// lists, choosing index 2 changes nothing.
					if (newValue < options2Items.size()) {
						wvOption2.setAdapter(new ListWheelAdapter(options2Items.get(newValue)));
					}
				}
			});
		}
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
			// A hidden second wheel reports 0. The third index is always 0, as there is no third
			// wheel.
			int option2 = wvOption2.getVisibility() == View.VISIBLE ? wvOption2.getCurrentItem() : 0;
			optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(), option2, 0);
		}
		// Cancel and confirm both close the popup; with no listener set, confirm only closes it.
		dismiss();
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	/** The items of a list, each shown by its toString. */
	private static class ListWheelAdapter implements WheelAdapter {
		private final List<?> items;

		ListWheelAdapter(List<?> items) {
			// A null list acts as an empty one, so the wheel shows no items.
			this.items = items == null ? new ArrayList<Object>() : items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			// Out-of-range indexes give null. Items are shown through String.valueOf, so a null
			// item reads "null".
			return index >= 0 && index < items.size() ? String.valueOf(items.get(index)) : null;
		}

		@Override
		public int getMaximumLength() {
			int max = 0;
			for (Object item : items) {
				// The length in chars of the longest text: 3 for the items 北京 and 哈尔滨.
				max = Math.max(max, String.valueOf(item).length());
			}
			return max;
		}
	}
}

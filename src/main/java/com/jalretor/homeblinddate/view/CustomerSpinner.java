/*
 * Replaces the stock Spinner drop-down with a full-screen popup list. setList stores the items and
 * also gives the spinner a plain ArrayAdapter over the same list, so the spinner's own display and
 * the popup share positions. performClick builds a fresh popup from the list and title, and
 * picking a row selects the same position on the spinner and closes the popup. The popup reads the
 * list and title at click time, so changes made through setList or setTitle apply on the next
 * click.
 */
package com.jalretor.homeblinddate.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.MyBaseAdapter;

import java.util.List;

public class CustomerSpinner extends Spinner{
	public Context context;
	private List<String> list;
	private String title;
	private PopupWindow mPopWin;
	public CustomerSpinner(Context context) {
		super(context);
	}
	
	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = getContext();
		if (isInEditMode()) {
			
		}
	}
	
	@Override
	public boolean performClick() {
		// A new view, adapter and popup are built on every click; nothing is reused from the
		// previous one.
		View view=LayoutInflater.from(getContext()).inflate(R.layout.view_custom_spinner, null);
		ListView listview=(ListView) view.findViewById(R.id.custom_spinner_list);
		TextView title_TV=(TextView) view.findViewById(R.id.label);
		title_TV.setText(title);
		listview.setAdapter(new MyBaseAdapter<String>(context,getList(), R.layout.view_custom_spinner_item) {
			
			@Override
			protected void convert(ViewHolder holder, String item, List<String> list ,int position) {
				holder.setText(R.id.itemText, item);
				// The first row hides its divider and the last row gets the bottom background. In
				// a three-item list, row 0 has no divider, rows 1 and 2 show one, and only row 2
				// uses the bottom selector.
				if (position==0) {
					holder.getView(R.id.viewSLine).setVisibility(View.GONE);
				}else {
					holder.getView(R.id.viewSLine).setVisibility(View.VISIBLE);
				}
				if (list.size() - 1 == position) {
					holder.setBackgroundResource(R.id.layLSpinnerItem, R.drawable.bg_spinner_bottom_selector);
				}else {
					holder.setBackgroundResource(R.id.layLSpinnerItem, R.drawable.bg_spinner_center_selector);
				}
			}
		});
		 listview.setOnItemClickListener(onItemClick);
		 listview.setSelection(25);
	        mPopWin = new PopupWindow(getContext());
	        mPopWin.setContentView(view);
	        //设置宽度、高度
	        mPopWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        mPopWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

	        mPopWin.setFocusable(true);
	        ColorDrawable dw = new ColorDrawable(0xb0000000);
	        mPopWin.setBackgroundDrawable(dw);
	        
	        // Touches that reach the popup's root view, rather than being taken by a list row,
	        // close the popup on release. Returning true consumes them so they do not pass
	        // through.
	        view.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mPopWin.isShowing()&&event.getAction()==MotionEvent.ACTION_UP) {
						mPopWin.dismiss();
					}
					return true;
				}
			});
	        
	        mPopWin.showAtLocation(this, Gravity.CENTER, 0, 0);
		return true;
	}

	/**
	 * 下拉菜单被选中事件
	 */
	AdapterView.OnItemClickListener onItemClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup position maps straight onto the spinner adapter because both adapters wrap
			// the same list. Only this path clears mPopWin; the outside-touch path dismisses the
			// popup but keeps the reference.
			setSelection(position);
			if (mPopWin != null) {
				mPopWin.dismiss();
				mPopWin = null;
			}
		}
	};
	
	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.view_custom_spinner_drop_down_item,list);
		adapter.setDropDownViewResource(R.layout.view_custom_spinner_drop_down_item);
		CustomerSpinner.this.setAdapter(adapter);
	}
	
	public void setTitle(String title){
		this.title=title;
	}
}

/*
 * Shows a full-screen, swipeable gallery of photo paths passed in the launching intent, starting
 * at a given index, and lets the user delete the photo on screen through a server request. The
 * intent supplies three extras: "arg1" is the start index, "arg2" is the list of path strings and
 * "arg3" hides the delete button. After a successful delete, the shared list mlist and the index
 * position are updated, the pager is rebuilt and the counter is refreshed. The activity finishes
 * once the list is empty. On destroy, if anything was deleted, a "reflash_photos" broadcast
 * carries the remaining paths joined by ",;,".
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.touch.HackyViewPager;
import com.jalretor.homeblinddate.view.touch.PhotoView;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.List;

/**
 * 附近人照片浏览
 */
public class FujinUserPhotosActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;// 返回按钮
	private TextView tvCurrentPhoto;// 照片位置
	private TextView tvDeletePhoto;// 删除此照片

	private HackyViewPager mVPtouch;// 图片滑动控件
	private int position;// 当前照片位置

	private List<String> mlist;// 所有照片url集合
	private boolean hasChange = false;// 照片集合是否发生了变化，本页删除了照片之类的
	private boolean hideDeleteBtn = false;// 为true时隐藏删除键
	private MineBusiness mMineBusiness;// 请求实现业务类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_user_photos_activity);
		// Index of the photo to show first; it is -1 when the extra is absent.
		position = getIntent().getIntExtra("arg1", -1);
		Serializable obj = getIntent().getSerializableExtra("arg2");
		hideDeleteBtn = getIntent().getBooleanExtra("arg3", false);
		// The extra is cast unchecked to a list of path strings, and later deletions remove
		// entries from this same list object.
		mlist = obj == null ? null : (List<String>) obj;

		initView();
		mMineBusiness = new MineBusiness(mContext);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvCurrentPhoto = (TextView) findViewById(R.id.tvCurrentPhoto);
		tvDeletePhoto = (TextView) findViewById(R.id.tvDeletePhoto);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvDeletePhoto.setOnClickListener(this);

		if (hideDeleteBtn) {
			tvDeletePhoto.setVisibility(View.GONE);
			tvDeletePhoto.setClickable(false);
		}

		// The counter is 1-based, so index 0 of 3 photos shows "1/3".
		if (mlist != null && mlist.get(position) != null) {
			tvCurrentPhoto.setText((position + 1) + "/" + mlist.size());
		}
		mVPtouch = (HackyViewPager) findViewById(R.id.touch_viewpager);
		reflash();
	}

	/**
	 * 初始化图片滑动控件
	 */
	private void reflash() {
		// A new adapter is set on each call so the pager redraws after a deletion; the adapter
		// shares the mlist reference.
		mVPtouch.setAdapter(new ViewPagerAdapter(mlist));
		mVPtouch.setCurrentItem(position);
		mVPtouch.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int location) {
				// Keeps position in step with the visible page so that the delete button targets
				// the photo on screen.
				position = location;
				if (mlist != null && mlist.get(position) != null) {
					tvCurrentPhoto.setText((position + 1) + "/" + mlist.size());
				}
			}

			@Override
			public void onPageScrolled(int location, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:// 返回按钮
			finish();
			break;
		case R.id.tvDeletePhoto:// 删除按钮
			deletePhoto();
			break;
		}
	}

	/**
	 * 删除图片
	 */
	private void deletePhoto() {
		// Without a network, only a toast is shown and no request is sent.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("path", mlist.get(position));
			// The response comes back through mHandler into reqeustSuccess, with the DELETE_PHOTO
			// task id.
			mMineBusiness.deletePhoto(Constants.DELETE_PHOTO, params, mHandler);
		}
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		case Constants.DELETE_PHOTO:
			if (result != null) {
				// A result of 1 means the server accepted the deletion; any other value shows the
				// server's message and leaves the list unchanged.
				if (result.getResult() == 1) {
					ToastUtil.showToast("删除成功");
					hasChange = true;
					// Removing the last photo steps position back so it still points at an
					// existing item: with 3 photos at index 2, 2 photos remain and position
					// becomes 1, shown as "2/2". Otherwise the following photo moves into the same
					// index.
					if ((position + 1) == mlist.size()) {
						mlist.remove(position);
						position--;
					}else {
						mlist.remove(position);
					}
					

					// An empty list finishes the activity, and onDestroy then broadcasts an empty
					// string.
					if (mlist.size() > 0) {
						reflash();
						tvCurrentPhoto.setText((position + 1) + "/" + mlist.size());
						mVPtouch.setCurrentItem(position);
					} else {
						finish();
					}
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		}
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {

	}

	@Override
	protected void reqeustNotNet(int taskId) {

	}

	@Override
	protected void clickBack() {

	}

	class ViewPagerAdapter extends PagerAdapter {
		private List<String> list;
		private PictureLoader picLoader;

		public ViewPagerAdapter(List<String> list) {
			this.list = list;
			picLoader = new PictureLoader(R.drawable.app_icon);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Entries that start with "http" load as given; any other entry, including an empty
			// one, is prefixed with the fixed image host.
			if (!TextUtils.isEmpty(list.get(position)) && list.get(position).startsWith("http")) {
				picLoader.displayImage(list.get(position), photoView);
			} else {
				picLoader.displayImage("http://image.example:9001" + list.get(position), photoView);
			}
			// The page must be added to the container and returned, because isViewFromObject
			// matches pages by this same view instance.
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((PhotoView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * 将图片集合转换成以",;,"隔开的字符串
	 * 
	 * @param list
	 *            ---图片集合
	 * @return 拼接后的字符串
	 */
	private String getPhotosString(List<String> list) {
		// Appends the separator after every item and then cuts at the last one, so ["a","b"]
		// becomes "a,;,b,;," and then "a,;,b"; the list must not be empty, which is why onDestroy
		// checks the size first.
		String pho = "";
		for (int i = 0; i < list.size(); i++) {
			pho += list.get(i) + ",;,";
		}
		return pho.substring(0, pho.lastIndexOf(",;,"));
	}

	@Override
	protected void onDestroy() {
		// Broadcasts only after a successful deletion on this screen, so the receiver can replace
		// its own photo list.
		if (hasChange) {
			Intent intent = new Intent("reflash_photos");
			if (mlist.size() > 0) {
				intent.putExtra("arg1", getPhotosString(mlist));
				sendBroadcast(intent);
			} else {
				intent.putExtra("arg1", "");
				sendBroadcast(intent);
			}
		}
		super.onDestroy();
		System.gc();
	}
}

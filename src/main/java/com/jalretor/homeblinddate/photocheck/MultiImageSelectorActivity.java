/*
 * onCreate reads the extras, fills images from the media store newest first, and builds a grid
 * whose first cell is a camera tile when showCamera is set. Taps go to selectImage or openCamera,
 * both of which edit resultList, and returnResult sends that list back. Thumbnails are decoded at
 * reduced size on one background thread and posted to the main thread, and shutdownNow in
 * onDestroy drops any still queued.
 */
package com.jalretor.homeblinddate.photocheck;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks up to max_select_count of the device's pictures, or takes one with the camera when
 * show_camera is set, starting from the paths in default_list. With select_count_mode 0 a tap
 * on a picture returns it at once; otherwise the done button returns the chosen paths as
 * select_result.
 */
public class MultiImageSelectorActivity extends Activity {
	private static final String EXTRA_SELECT_COUNT = "max_select_count";
	private static final String EXTRA_SELECT_MODE = "select_count_mode";
	private static final String EXTRA_SHOW_CAMERA = "show_camera";
	private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	private static final String EXTRA_RESULT = "select_result";
	private static final int MODE_SINGLE = 0;
	private static final int REQUEST_CAMERA = 100;
	private static final int THUMB_SIZE = 200;
	private int maxCount;
	private int mode;
	private boolean showCamera;
	private ArrayList<String> resultList = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	private File cameraFile;
	private Button btnCommit;
	private ImageAdapter adapter;
	private ExecutorService thumbLoader = Executors.newSingleThreadExecutor();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_photos_activity_default);
		Intent intent = getIntent();
		// Defaults when the extras are absent: up to 9 pictures, multi-select mode and no camera
		// tile.
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, 1);
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		// Preselected paths count toward maxCount, and they show as checked when they are among
		// the grid's images.
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			resultList.addAll(defaults);
		}
		loadImages();
		btnCommit = (Button) findViewById(R.id.commit);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The done button refuses an empty selection; back returns RESULT_CANCELED with no
				// data.
				if (resultList.isEmpty()) {
					ToastUtil.showToast("请选择照片");
				} else {
					returnResult();
				}
			}
		});
		GridView grid = (GridView) findViewById(R.id.grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera tile shown, every picture sits one position later, and getItem
				// maps positions back to images.
				if (showCamera && position == 0) {
					openCamera();
				} else {
					selectImage((String) adapter.getItem(position));
				}
			}
		});
		updateCommit();
	}

	private void loadImages() {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file is no longer on disk are left out of the grid.
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

	private void selectImage(String path) {
		if (mode == MODE_SINGLE) {
			// Single mode replaces any preselection with the tapped picture and returns at once.
			resultList.clear();
			resultList.add(path);
			returnResult();
			return;
		}
		// Tapping a selected picture deselects it; a new one is refused once the count has reached
		// maxCount, e.g. the tenth with the default of 9.
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			ToastUtil.showToast("最多只能选择" + maxCount + "张照片");
			return;
		} else {
			resultList.add(path);
		}
		// Redraws the checkmarks and the counter after each change.
		adapter.notifyDataSetChanged();
		updateCommit();
	}

	private void updateCommit() {
		btnCommit.setText("完成(" + resultList.size() + "/" + maxCount + ")");
	}

	private void openCamera() {
		// The limit is checked before the camera opens, since a photo that is taken gets added and
		// returned without any further check.
		if (mode != MODE_SINGLE && resultList.size() >= maxCount) {
			ToastUtil.showToast("最多只能选择" + maxCount + "张照片");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		// Each shot is named by the current time in milliseconds.
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && cameraFile != null) {
			// A zero-length file means the camera wrote nothing, so it is handled like a cancel
			// and deleted.
			if (resultCode == RESULT_OK && cameraFile.length() > 0) {
				if (mode == MODE_SINGLE) {
					resultList.clear();
				}
				resultList.add(cameraFile.getAbsolutePath());
				returnResult();
			} else {
				cameraFile.delete();
			}
			// Cleared so that a later result for the same request code is ignored.
			cameraFile = null;
		}
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		thumbLoader.shutdownNow();
	}

	private void showThumb(final ImageView imageView, final String path) {
		// The tag records which path this view should show now; a decode that finishes for an
		// older path finds a different tag and is dropped.
		imageView.setTag(path);
		imageView.setImageBitmap(null);
		thumbLoader.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles the sample size while both halved sides stay at least 200: a 4000x3000
				// photo goes to 2, 4, then 8 and stops there, since 3000/16 is 187, so it decodes
				// at about 500x375.
				while (options.outWidth / (sample * 2) >= THUMB_SIZE
						&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap, from a file that could not be decoded, leaves the cell
						// blank.
						if (bitmap != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera tile.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep camera and image rows from being recycled into each other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.view_photos_list_item_camera,
							parent, false);
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.view_photos_list_item_image,
						parent, false);
			}
			String path = (String) getItem(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
			// A recycled view already showing this path keeps its thumbnail instead of decoding it
			// again.
			if (!path.equals(image.getTag())) {
				showThumb(image, path);
			}
			checkmark.setVisibility(resultList.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}

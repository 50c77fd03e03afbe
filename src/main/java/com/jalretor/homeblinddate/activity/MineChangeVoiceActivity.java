/*
 * A press on the record label starts an AudioRecorder, and release, cancel or a 30 s timer stops
 * it. recordState moves from RECORD_NO to RECORD_ING, and reaches RECORD_ED only when the take
 * lasted at least MIN_TIME and the file from getAmrFile exists. Play and save both require
 * RECORD_ED. Saving reads that file, Base64-encodes it and sends it with the typed words through
 * MineBusiness; reqeustSuccess then stores the result in SharePreUtil and closes the screen.
 */
package com.jalretor.homeblinddate.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.AudioRecorder;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Records a new voice (hold the button, one second or longer, at most 30 s) with its words,
 * plays it back and saves it; the caller gets the code it passed as arg1.
 */
public class MineChangeVoiceActivity extends BaseActivity implements View.OnClickListener {
	private static final long MIN_TIME = 1000;
	private static final long MAX_TIME = 30000;
	/**
	 * Recording states: nothing usable, recording now, or a finished take on disk.
	 */
	private static final int RECORD_NO = 0;
	private static final int RECORD_ING = 1;
	private static final int RECORD_ED = 2;
	private EditText etVoiceWords;
	private TextView tvVoiceToRecord;
	private ImageView ivPlayVoice;
	private TextView tvSaveVoice;
	private AudioRecorder recorder;
	private int recordState = RECORD_NO;
	/**
	 * elapsedRealtime at the start of a take, used by stopRecord to measure its length; this clock
	 * does not jump when wall-clock time is changed.
	 */
	private long recordStart;
	private MediaPlayer mediaPlayer;
	private MineBusiness mMineBusiness;
	/**
	 * The words sent with the last save, kept so that reqeustSuccess stores what was sent rather
	 * than whatever the field holds when the reply arrives.
	 */
	private String voiceString;
	private Handler recordHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posted for MAX_TIME when recording starts and removed in stopRecord and onDestroy, so a take
	 * held past 30 s ends here.
	 */
	private Runnable maxTimeStop = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_change_introduce_activity);
		setTitle("修改乡音");
		showLeftButton();
		initViews();
		mMineBusiness = new MineBusiness(mContext);
	}

	private void initViews() {
		etVoiceWords = (EditText) findViewById(R.id.tvVoiceWords);
		tvVoiceToRecord = (TextView) findViewById(R.id.tvVoiceToRecord);
		ivPlayVoice = (ImageView) findViewById(R.id.ivPlayVoice);
		tvSaveVoice = (TextView) findViewById(R.id.tvSaveVoice);
		// Pre-fills the words that were last saved.
		etVoiceWords.setText(SharePreUtil.getInstance().getVoiceString());
		ivPlayVoice.setOnClickListener(this);
		tvSaveVoice.setOnClickListener(this);
		tvVoiceToRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
				// Returning true consumes ACTION_DOWN, which lets this view receive the later UP
				// or CANCEL that ends the take.
				return true;
			}
		});
		showVoiceState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivPlayVoice:
			playVoice();
			break;
		case R.id.tvSaveVoice:
			saveVoice();
			break;
		}
	}

	private File getAmrFile() {
		return new File(Environment.getExternalStorageDirectory(), "my/" + "voice.amr");
	}

	private void startRecord() {
		// A second DOWN while recording is ignored, so the running recorder is not replaced.
		if (recordState == RECORD_ING) {
			return;
		}
		// Playback is stopped before the file it reads is deleted and rewritten.
		stopPlay();
		// Removing the previous take means a failed recording cannot pass the existence check in
		// stopRecord with old audio.
		getAmrFile().delete();
		recorder = new AudioRecorder("voice");
		try {
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			recordState = RECORD_NO;
			ToastUtil.showToast("录音失败");
			showVoiceState();
			return;
		}
		recordState = RECORD_ING;
		recordStart = SystemClock.elapsedRealtime();
		tvVoiceToRecord.setText("松开结束录音");
		recordHandler.postDelayed(maxTimeStop, MAX_TIME);
	}

	private void stopRecord() {
		// Returns early when not recording, so the UP that follows a timer stop, or a failed
		// start, does nothing.
		if (recordState != RECORD_ING) {
			return;
		}
		recordHandler.removeCallbacks(maxTimeStop);
		try {
			recorder.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: a release 600 ms after the start gives 600 < 1000, so the take is discarded
		// even if the file was written.
		if (SystemClock.elapsedRealtime() - recordStart < MIN_TIME) {
			getAmrFile().delete();
			recordState = RECORD_NO;
			ToastUtil.showToast("时间太短   录音失败");
		} else if (!getAmrFile().exists()) {
			recordState = RECORD_NO;
			ToastUtil.showToast("录音失败");
		} else {
			recordState = RECORD_ED;
		}
		showVoiceState();
	}

	private void showVoiceState() {
		if (recordState == RECORD_ED) {
			tvVoiceToRecord.setText("录音完成!按住重录");
			ivPlayVoice.setBackgroundResource(R.drawable.has_voice_btn);
		} else {
			tvVoiceToRecord.setText("按住开始录音");
			ivPlayVoice.setBackgroundResource(R.drawable.has_no_voice_btn);
		}
	}

	private void playVoice() {
		if (recordState != RECORD_ED) {
			ToastUtil.showToast("请先录制乡音");
			return;
		}
		// Tapping play while a take is playing stops it instead, so the button acts as a toggle.
		if (mediaPlayer != null) {
			stopPlay();
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(getAmrFile().getAbsolutePath());
			mediaPlayer.prepare();
			// On completion the player is released and set to null, so the next tap starts a fresh
			// one.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mediaPlayer.start();
		} catch (IOException | IllegalStateException | IllegalArgumentException e) {
			e.printStackTrace();
			// Releases the half-prepared player so that mediaPlayer is null and the next tap tries
			// again.
			stopPlay();
			ToastUtil.showToast("播放失败");
		}
	}

	private void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void saveVoice() {
		// The checks run in order: words, a finished take, then network; the first one that fails
		// shows its toast and ends the save.
		voiceString = etVoiceWords.getText().toString().trim();
		if (TextUtils.isEmpty(voiceString)) {
			ToastUtil.showToast("请输入乡音的内容");
			return;
		}
		if (recordState != RECORD_ED) {
			ToastUtil.showToast("请先录制乡音");
			return;
		}
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		String voice;
		try {
			File amr = getAmrFile();
			// The whole file is read into one array sized by its length; readFully throws if the
			// file turns out shorter, which lands in the catch below.
			byte[] bytes = new byte[(int) amr.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(amr));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			// NO_WRAP yields a single line with no newlines, so the text can go into a
			// query-string parameter as is.
			voice = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showToast("录音文件读取失败");
			return;
		}
		showLoading("保存中...");
		RequestParams params = new RequestParams("utf-8");
		params.addQueryStringParameter("voicestring", voiceString);
		params.addQueryStringParameter("voice", voice);
		// Tagged with CHANGE_VOICE, the code that reqeustSuccess matches on.
		mMineBusiness.changeVoice(Constants.CHANGE_VOICE, params, mHandler);
	}

	@Override
	protected void reqeustSuccess(int what, SimpleJsonResult data) {
		switch (what) {
		case Constants.CHANGE_VOICE:
			// data is the saved voice file's path on the file server
			SharePreUtil.getInstance().setVoicefile(data.getData());
			SharePreUtil.getInstance().setVoiceString(voiceString);
			ToastUtil.showToast("乡音保存成功");
			// The result code is 0 when the caller passed no arg1.
			setResult(getIntent().getIntExtra("arg1", 0));
			finish();
			break;
		}
	}

	@Override
	protected void reqeustFailure(int what, SimpleJsonResult data) {

	}

	@Override
	protected void reqeustNotNet(int what) {

	}

	@Override
	protected void clickBack() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timer so stopRecord cannot run after the screen is gone, then stops a
		// take still in progress and releases any player.
		recordHandler.removeCallbacks(maxTimeStop);
		if (recordState == RECORD_ING) {
			try {
				recorder.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		stopPlay();
	}
}

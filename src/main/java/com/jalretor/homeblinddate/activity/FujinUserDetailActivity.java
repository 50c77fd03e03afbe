/*
 * Shows the profile of a nearby user whose id and nickname arrive as intent extras. The profile is
 * fetched through FujinBusiness, and the replies are handled in reqeustSuccess, which switches on
 * the same task ids passed to each call. The parsed userInfo is shared state that most click
 * branches need to be non-null. Taps drive sending a red packet, viewing contacts, sharing,
 * collecting and voice playback. Once a red packet has been sent from this page, isFromDetail
 * changes what a detail reply does: it opens the contact page or reports the packet as unaccepted
 * instead of redrawing the views.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.MyApplication;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.MyBaseAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.FujinBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.DateTools;
import com.jalretor.homeblinddate.utils.DistanceUtil;
import com.jalretor.homeblinddate.utils.PictureLoader;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.CircleImageView;
import com.jalretor.homeblinddate.view.NoScrollGridView;
import com.jalretor.homeblinddate.view.ViewHolder;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * @Description 附近的人的用户详情
 */
public class FujinUserDetailActivity extends BaseActivity implements
		View.OnClickListener {

	protected String TAG = getClass().getSimpleName();
	/**
	 * Profile from the latest detail reply; it stays null until the first reply parses, which is
	 * why the click branches check it.
	 */
	private ShowUserInfo userInfo;
	private CircleImageView civUserHead;
	private ImageView ivSeeContact,ivToCollect, ivToShare, ivUserVoice;
	private NoScrollGridView nsgvUserPhotos;
	private TextView tvContact, tvContinueSend, tvUserAge, tvUserHeight,
			tvEducation, tvSaraly, tvUserTown, tvHomeTown, tvDistance,
			tvIntroduce, tvUserID, tvNickname, tvUserSex, tvUserVoiceText,tvMinzu,tvShengxiao,
	tvXingzuo,tvWeight,ivHangye,tvZhiwei,tvFumuZhu,tvMarryInfo, tvOftenPlace,tvFaHongbao;
	private LinearLayout llAlreadySend,llBottom;
	private HorizontalScrollView hsvPhotos;
	private MediaPlayer mediaPlayer;
	private FujinBusiness mFujinBusiness;
	private PictureLoader pictureLoader;
	/**
	 * Taken from the arg1 extra; 0 means the extra was missing and nothing is loaded.
	 */
	private int userId;
	/**
	 * Set only when the send page returns result code 10007; after that, contact taps fetch the
	 * profile again instead of reading its cached flags.
	 */
	private boolean isFromDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_user_detail_activity);
		// The default 0 doubles as the missing-id marker checked just below.
		userId = getIntent().getIntExtra("arg1", 0);
		String nickname = getIntent().getStringExtra("arg2");
		// With no id, initViews is never run, so no click listeners are attached and the page
		// stays empty apart from the toast.
		if (userId == 0) {
			ToastUtil.showToast("用户信息错误，请退出重试");
		} else {
			setTitle(nickname);
			mFujinBusiness = new FujinBusiness(mContext);
			// Loader for the head image, built with the avatar drawable id; showPhotos makes its
			// own loader with the app icon.
			pictureLoader=new PictureLoader(R.drawable.avatar);
			initViews();
			getUserDetailInfo(userId);
		}

	}

	private void initViews() {
		tvContact = (TextView) findViewById(R.id.tvContact);
		tvContinueSend = (TextView) findViewById(R.id.tvContinueSend);
		llAlreadySend = (LinearLayout) findViewById(R.id.llAlreadySend);
		tvFaHongbao = (TextView) findViewById(R.id.tvFaHongbao);
		tvUserTown = (TextView) findViewById(R.id.tvUserTown);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvUserVoiceText = (TextView) findViewById(R.id.tvUserVoiceText);
		tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
		tvUserID = (TextView) findViewById(R.id.tvUserID);
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvUserSex = (TextView) findViewById(R.id.tvUserSex);
		tvUserAge = (TextView) findViewById(R.id.tvUserAge);
		tvUserHeight = (TextView) findViewById(R.id.tvUserHeight);
		tvEducation = (TextView) findViewById(R.id.tvEducation);
		tvSaraly = (TextView) findViewById(R.id.tvSaraly);
		tvHomeTown = (TextView) findViewById(R.id.tvHomeTown);
		tvOftenPlace = (TextView) findViewById(R.id.tvOftenPlace);
		tvMarryInfo = (TextView) findViewById(R.id.tvMarryInfo);
		tvMinzu = (TextView) findViewById(R.id.tvMinzu);
		tvShengxiao = (TextView) findViewById(R.id.tvShengxiao);
		tvXingzuo = (TextView) findViewById(R.id.tvXingzuo);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		ivHangye = (TextView) findViewById(R.id.ivHangye);
		tvZhiwei = (TextView) findViewById(R.id.tvZhiwei);
		tvFumuZhu = (TextView) findViewById(R.id.tvFumuZhu);
		ivUserVoice = (ImageView) findViewById(R.id.ivUserVoice);
		civUserHead = (CircleImageView) findViewById(R.id.civUserHead);
		ivToShare = (ImageView) findViewById(R.id.ivToShare);
		ivSeeContact = (ImageView) findViewById(R.id.ivSeeContact);
		ivToCollect = (ImageView) findViewById(R.id.ivToCollect);
		nsgvUserPhotos = (NoScrollGridView) findViewById(R.id.nsgvUserPhotos);
		hsvPhotos = (HorizontalScrollView) findViewById(R.id.hsvPhotos);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		// These seven views are the only ones wired to onClick below.
		ivToShare.setOnClickListener(this);
		ivSeeContact.setOnClickListener(this);
		ivToCollect.setOnClickListener(this);
		ivUserVoice.setOnClickListener(this);
		tvFaHongbao.setOnClickListener(this);
		tvContinueSend.setOnClickListener(this);
		tvContact.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the send page for a result with request 1001 and arg2 true; a 10007 result back
		// in onActivityResult switches the page to the sent state.
		case R.id.tvFaHongbao:
			if(userInfo!=null){
				Intent intent=new Intent(this, FujinSendHongbaoActivity.class);
				intent.putExtra("arg1",userInfo);
				intent.putExtra("arg2",true);
				startActivityForResult(intent,1001);
			}
			break;
		// Same send page with arg2 false, started without waiting for a result, so it never
		// changes isFromDetail.
		case R.id.tvContinueSend:
			if(userInfo!=null){
				Intent intent=new Intent(this, FujinSendHongbaoActivity.class);
				intent.putExtra("arg1",userInfo);
				intent.putExtra("arg2",false);
				startActivity(intent);
			}
			break;
		case R.id.tvContact:
		case R.id.ivSeeContact:
			if (userInfo!=null) {
				// After a packet was sent from here, the cached can-see flag may be stale, so the
				// profile is fetched again and reqeustSuccess decides whether to open the contact
				// page.
				if(isFromDetail){
					getUserDetailInfo(userId);
				}else{
					// Example: can_see_contact 0 with hassendredpacket 0 gives the send-a-packet
					// hint; can_see_contact 0 with a packet already sent gives the
					// not-yet-accepted hint; any other can_see_contact value opens the contact
					// page with the user id.
					if(userInfo.getCan_see_contact()==0){
						if(userInfo.getHassendredpacket()==0){
							ToastUtil.showToast("发红包给Ta，Ta接受后，即可看到联系方式");
						}else{
							ToastUtil.showToast("您发送的红包对方还未接收，您还不能查看对方的联系方式");
						}
					}else{
						Intent intent = new Intent(mContext,FujinContactActivity.class);
						intent.putExtra("arg1", userInfo.getId());
						mContext.startActivity(intent);
					}
				}
			}
			break;
		case R.id.ivToShare:
			if(userInfo==null){
				ToastUtil.showToast("分享失败，用户信息错误，请退出页面后重试");
			}else{
				share();
			}
			break;
		case R.id.ivToCollect:
			if (userInfo == null) {
				break;
			}
			// hascollect 1 means already collected, so the tap removes it; any other value adds
			// it. The flag and collectid change only in reqeustSuccess after the server confirms.
			if (userInfo.getHascollect() == 1) {
				deleteClollection();
			}else{
				addClollection();
			}
			break;
		case R.id.ivUserVoice:
			playVoice();
			break;
		}
	}

	/**
	 * Opens a share panel with two targets, text and a link carrying the user id, and the head
	 * image as the picture.
	 */
	private void share() {
		// One listener handles all three outcomes and is passed twice in the listener list.
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
			}
		};

		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE };

		UMImage image = null;
		if (!TextUtils.isEmpty(userInfo.getHeadimage())) {
			// A full URL is used as it is; a relative path gets the same image host prefix that
			// showData and showPhotos use.
			if (userInfo.getHeadimage().startsWith("http")) {
				image = new UMImage(mContext, userInfo.getHeadimage());
			} else {
				image = new UMImage(mContext, "http://image.matchapp.example:9001"
						+ userInfo.getHeadimage());
			}
		} else {
			// With no head image set, the bundled app icon bitmap is shared instead.
			image = new UMImage(mContext,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.app_icon));
		}

		new ShareAction(this)
				.setDisplayList(displaylist)
				.withText(
						"这个" + userInfo.getSex()
								+ "生挺适合你的，打开看看吧http://www.matchapp.example/website/sharepage?oid="
								+ userInfo.getId())
				.withTitle("过年回家相亲就用这个APP")
				.withTargetUrl(
						"http://www.matchapp.example/website/sharepage?oid="
								+ userInfo.getId()).withMedia(image)
				.setListenerList(umShareListener, umShareListener).open();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//红包发送成功后，切换为已发送状态
		if(resultCode==10007){
			// From here on, contact taps fetch the profile again instead of trusting the can-see
			// flag shown so far.
			isFromDetail=true;
			tvFaHongbao.setVisibility(View.GONE);
			llAlreadySend.setVisibility(View.VISIBLE);
		}else{
			/** attention to this below ,must add this **/  
		    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
	}

	private void playVoice() {
		// The relative voice path is joined to the media host.
		String xiangyin = "http://image.matchapp.example:9001" + userInfo.getVoicefile();
		// A new player is created on every tap; the one before it is released first, and the last
		// one when the page is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		Uri uri = Uri.parse(xiangyin);
		try {
			mediaPlayer.setDataSource(mContext, uri);
			// The remote file buffers off the UI thread; playing starts once it is prepared.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
			// The play animation starts as soon as preparation is queued, not when sound begins,
			// and only the completion listener stops it.
			ivUserVoice.setBackgroundResource(R.anim.play_voice);
			final AnimationDrawable playAnim = (AnimationDrawable) ivUserVoice
					.getBackground();
			playAnim.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playAnim.stop();
							// Puts back the idle button by the same voicefile rule that showData
							// uses.
							if (!TextUtils.isEmpty(userInfo.getVoicefile())) {
								ivUserVoice
										.setBackgroundResource(R.drawable.has_voice_btn);
								ivUserVoice.setClickable(true);
							} else {
								ivUserVoice
										.setBackgroundResource(R.drawable.has_no_voice_btn);
								ivUserVoice.setClickable(false);
							}
						}
					});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Not handled here, so the completion listener puts the button back.
					ToastUtil.showToast("语音播放失败");
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 收藏用户
	public void addClollection() {
		// Without a network connection only a toast is shown and no request is sent.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources()
					.getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams();
			// Adds by the viewed user's id; on success the reply data holds the new collection id.
			params.addQueryStringParameter("id", userInfo.getId() + "");
			mFujinBusiness.addCollection(Constants.COLLECTION_ADD, params,
					mHandler);
		}
	}

	// 删除收藏
	public void deleteClollection() {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources()
					.getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams();
			// Removes by the stored collection id, not the user id, with type 1.
			params.addQueryStringParameter("ids", userInfo.getCollectid() + "");
			params.addQueryStringParameter("type", "1");
			mFujinBusiness.deleteCollection(Constants.COLLECTION_DELETE, params,
					mHandler);
		}
	}

	/**
	 * Used both for the first load from onCreate and for the refetch on contact taps after a
	 * packet was sent.
	 */
	public void getUserDetailInfo(int userId) {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources()
					.getString(R.string.has_no_net));
		} else {
			showLoading("加载中...");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", userId + "");
			params.addQueryStringParameter("type", "1");
			mFujinBusiness.getUserDetailInfo(Constants.GET_USER_DETAIL_INFO, params,
					mHandler);
		}
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		// A null result is ignored. With result 1, userInfo is replaced by the parsed data; with
		// any other result, the server message is shown.
		case Constants.GET_USER_DETAIL_INFO:
			if (result != null) {
				if (result.getResult() == 1) {
					userInfo = JSON.parseObject(result.getData(),ShowUserInfo.class);
					if(userInfo!=null){
						// When isFromDetail is set, this reply only decides on the contact page,
						// and the views keep their earlier contents.
						if(isFromDetail){
							//如果对方收红包了的话，则可以查看对方的联系方式
							if(userInfo.getCan_see_contact()==0){
								ToastUtil.showToast("您发送的红包对方还未接收，您还不能查看对方的联系方式");
							}else{
								Intent intent = new Intent(mContext,FujinContactActivity.class);
								intent.putExtra("arg1", userInfo.getId());
								mContext.startActivity(intent);
							}
						}else{
							showData(userInfo);
						}
					}
				} else {
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		case Constants.COLLECTION_ADD://收藏
			if(result!=null){
				if(result.getResult()==1){
					ivToCollect
					.setImageResource(R.drawable.icon_collect_true);
					// The reply data is read as the integer collection id that a later delete
					// sends as ids.
					userInfo.setCollectid(Integer.parseInt(result.getData()));
					userInfo.setHascollect(1);
				}
				// For an add, the server message is shown whether it succeeded or not; a delete
				// shows it only on failure.
				ToastUtil.showToast(result.getMessage());
			}
			break;
		case Constants.COLLECTION_DELETE:
			if(result!=null){
				if(result.getResult()==1){
					userInfo.setCollectid(0);
					userInfo.setHascollect(0);
					ivToCollect
					.setImageResource(R.drawable.icon_collect_false);
				}else{
					ToastUtil.showToast(result.getMessage());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * A failed request or missing network causes no reaction in this page.
	 */
	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
	}

	@Override
	protected void reqeustNotNet(int taskId) {
	}

	/**
	 * Fills every view from one profile; it is reached only from a detail reply while isFromDetail
	 * is false.
	 */
	private void showData(ShowUserInfo userInfo) {
		// 判断是否为自己
		int loginUserID = SharePreUtil.getInstance().getUserId();

		// On the logged-in user's own profile, the whole bottom action bar is hidden.
		if (loginUserID == userInfo.getId()) {
			llBottom.setVisibility(View.GONE);
		}
		// A packet already sent hides the send button and shows the sent state, the same switch
		// onActivityResult makes.
		if(userInfo.getHassendredpacket()==0){
			tvFaHongbao.setVisibility(View.VISIBLE);
			llAlreadySend.setVisibility(View.GONE);
		}else{
			tvFaHongbao.setVisibility(View.GONE);
			llAlreadySend.setVisibility(View.VISIBLE);
		}
		// 判断是否已收藏
		if (userInfo.getHascollect() == 0) {
			ivToCollect.setImageResource(R.drawable.icon_collect_false);
		} else {
			ivToCollect.setImageResource(R.drawable.icon_collect_true);
		}
		tvUserTown.setText(userInfo.getAddressshow());
		// A distance of 0 or less hides the text but keeps its space, because INVISIBLE is used
		// rather than GONE.
		if(userInfo.getDistance()>0){
			tvDistance.setVisibility(View.VISIBLE);
			tvDistance.setText(DistanceUtil
					.getDistance(userInfo.getDistance() + ""));
		}else{
			tvDistance.setVisibility(View.INVISIBLE);
		}

		// ---------------------基本资料-------------------------
		// 判断是否有相亲语音
		tvUserVoiceText.setText(userInfo.getVoicestring());
		if (!TextUtils.isEmpty(userInfo.getVoicefile())) {
			ivUserVoice.setBackgroundResource(R.drawable.has_voice_btn);
			ivUserVoice.setClickable(true);
		} else {
			ivUserVoice.setBackgroundResource(R.drawable.has_no_voice_btn);
			ivUserVoice.setClickable(false);
		}
		tvIntroduce.setText(userInfo.getIntroduce());
		tvUserID.setText(userInfo.getId() + "");
		tvNickname.setText(userInfo.getNickername());
		tvUserSex.setText(userInfo.getSex());

		// A birthday of 0 leaves the age text untouched; if DateTools.getAge throws, 25岁 is shown
		// instead.
		if (!(userInfo.getBirthday() == 0)) {
			try {
				tvUserAge.setText(DateTools.getAge(userInfo.getBirthday())
						+ "岁");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("111","生日格式错误");
				tvUserAge.setText("25岁");
			}
		}
		tvUserHeight.setText(userInfo.getHeight() + "cm");
		tvEducation.setText(userInfo.getXueli());
		// Example: minincome 3000 and maxincome 5000 are shown as 3000-5000元.
		tvSaraly.setText(userInfo.getMinincome() + "-"
				+ userInfo.getMaxincome() + "元");
		// Home town shows the same addressshow value as the town line above.
		tvHomeTown.setText(userInfo.getAddressshow());
		tvOftenPlace.setText(userInfo.getLive_addressshow());
		tvMarryInfo.setText(userInfo.getMaritalstatus());
		tvMinzu.setText(userInfo.getNation());
		tvShengxiao.setText(userInfo.getYearofbirth());
		tvXingzuo.setText(userInfo.getConstellation());
		// Weights outside 40 to 120 get fixed texts: 35 shows the below-40 text, 130 the above-120
		// text, and 60 shows 60公斤.
		if (userInfo.getWeight() < 40) {
			tvWeight.setText("40公斤以下");
		} else if (userInfo.getWeight() > 120) {
			tvWeight.setText("120公斤以以上");
		} else {
			tvWeight.setText(userInfo.getWeight() + "公斤");
		}
		ivHangye.setText(userInfo.getCompanytype());
		tvZhiwei.setText(userInfo.getVocation());
		tvFumuZhu.setText(userInfo.getParenttongzhu());
		if (!TextUtils.isEmpty(userInfo.getHeadimage())) {
			if (userInfo.getHeadimage().startsWith("http")) {
				pictureLoader.displayImage(userInfo.getHeadimage(), civUserHead);
			} else {
				pictureLoader.displayImage("http://image.matchapp.example:9001"
						+ userInfo.getHeadimage(), civUserHead);
			}
		} else {
			civUserHead.setImageResource(R.drawable.avatar);
		}
		// An empty photo string hides the whole horizontal strip.
		if (!TextUtils.isEmpty(userInfo.getPhotos())) {
			hsvPhotos.setVisibility(View.VISIBLE);
			showPhotos(userInfo.getPhotos());
		} else {
			hsvPhotos.setVisibility(View.GONE);
		}
	}

	private void showPhotos(String photo) {
		// Paths are joined with ",;," in one string, so "a.jpg,;,b.jpg" gives two photos; split
		// always returns at least one element.
		final String[] photos = photo.split(",;,");
		if (photos != null && photos.length > 0) {
			final List<String> mlist = Arrays.asList(photos);
			PictureLoader loader = new PictureLoader(R.drawable.app_icon);
			int size = mlist.size();
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			float density = dm.density; // 密度
			// The grid is made wide enough to hold every photo in one row inside the horizontal
			// scroller: 75dp per photo in total, of which 70dp is the column. With density 2 and
			// three photos, that is 450px of width and 140px per column.
			int allWidth = (int) (75 * size * density); // gridview的布局总宽度
			int itemWidth = (int) (70 * density); // 每个item的大小 为70dp
			// 设置GridView组件布局
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			nsgvUserPhotos.setLayoutParams(params);// 重设layout_width
			nsgvUserPhotos.setColumnWidth(itemWidth);// 每个item的itemWidth
			// Spacing is given in raw pixels, not dp.
			nsgvUserPhotos.setHorizontalSpacing(20);// 每个item的间隔
			nsgvUserPhotos.setStretchMode(GridView.NO_STRETCH);
			// One column per photo keeps them all on a single row.
			nsgvUserPhotos.setNumColumns(size);// 有几张照片就几列

			nsgvUserPhotos
					.setAdapter(new MyBaseAdapter<String>(MyApplication
							.getContext(), mlist,
							R.layout.item_user_photos_list) {

						@Override
						protected void convert(ViewHolder holder,
								String item, List<String> list,
								int position) {
							if (item != null) {
								ImageView ivUserPhoto = (ImageView) holder
										.getView(R.id.ivUserPhoto);
								// Full URLs are loaded as they are; anything else, including an
								// empty entry, gets the image host prefix.
								if (!TextUtils.isEmpty(list.get(position))
										&& list.get(position).startsWith("http")) {
									loader.displayImage(list.get(position),
											ivUserPhoto);
								} else {
									loader.displayImage(
											"http://image.matchapp.example:9001"
													+ list.get(position),
											ivUserPhoto);
								}
							}
						}
					});
			nsgvUserPhotos
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Opens the photo viewer at the tapped index with the whole list,
							// passing arg3 as true.
							Intent intent = new Intent(mContext,FujinUserPhotosActivity.class);
							intent.putExtra("arg1", position);
							intent.putExtra("arg2", (Serializable)mlist);
							intent.putExtra("arg3", true);
							mContext.startActivity(intent);
						}
					});
		}

	}

	/**
	 * Replaces the base class's back hook with no action.
	 */
	@Override
	protected void clickBack() {
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last player that playVoice made; earlier ones are released on each new tap.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

}

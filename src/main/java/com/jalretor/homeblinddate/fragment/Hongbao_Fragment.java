/*
 * Shows a paged list of received red packets and lets the user accept or refuse one packet or all
 * of them. Requests go through HongbaoBusiness and MineBusiness, and every response comes back to
 * reqeustSuccess or reqeustFailure keyed by task id. Row buttons in the adapter post messages to
 * the handler, carrying the row position. Accepting requires both a WeChat and a QQ value on the
 * cached userInfo: if userInfo is missing it is fetched first, and a successful bind loops back
 * into checkWeixinQQ. The values dealPosition and fromItem are set before a dialog opens and are
 * read again when its response arrives.
 */
package com.jalretor.homeblinddate.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinUserDetailActivity;
import com.jalretor.homeblinddate.adapter.HongbaoListAdapter;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.HongbaoBusiness;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.jalretor.homeblinddate.view.AddContactDialog;
import com.jalretor.homeblinddate.view.LikeIOSDialog;
import com.jalretor.homeblinddate.view.SendMsgDialog;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:Hongbao_Fragment</>
 * <p>Description:红包接收页面fragment</>
 */

public class Hongbao_Fragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Both bulk-action buttons are routed to onClick through their view ids.
	 */
	private Button btnAcceptAll;
	private Button btnRefuseAll;

	private ListView lvHongbao;

	private MaterialRefreshLayout mrlLayout;

	/**
	 * Backing list shared with the adapter; it is only changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps seeing it.
	 */
	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();

	private HongbaoListAdapter adapter;

	// 是否加载更多
	private boolean isLoadMore = false;

	/**
	 * Incremented before a load-more request and decremented when that page fails, has no network
	 * or comes back empty, so it tracks the last page actually loaded. For example, if page 3
	 * returns empty it drops back to 2, and the next pull asks for 3 again.
	 */
	private int currentPage = 1; // 当前页

	/**
	 * Only the first list request shows the loading overlay; later pulls rely on the refresh
	 * layout's own indicator.
	 */
	private boolean isFirstTime = true;
	// 对第几条数据操作的记录
	private int dealPosition = 0;

	private HongbaoBusiness mHongbaoBusiness;

	private MineBusiness mMineBusiness;

	/**
	 * Cached result of GET_WEIXIN_AND_QQ; while null, any accept first triggers getMyDetailInfo.
	 */
	private ShowUserInfo userInfo;

	// 接收一条数据返回
	public static final int ACCEST_HONGBAO = 1111;
	// 拒绝一条数据
	public static final int REFUSE_HONGBAO = 1112;

	// 是否在item里面操作，否则为一次接受全部
	private boolean fromItem = false;

	/**
	 * Receives messages posted by HongbaoListAdapter, which gets this handler in initView; arg1 is
	 * the list position of the tapped row.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACCEST_HONGBAO:
				// Kept so that the dialog callback and the later ACCEPT_OR_REFUSE_ONE_HONGBAO
				// response both act on this row.
				dealPosition = msg.arg1;
				Log.e("111", "接收到消息 -- 接受第 " + dealPosition + " 条红包");
				fromItem = true;
				// When userInfo is missing, the GET_WEIXIN_AND_QQ branch of reqeustSuccess calls
				// checkWeixinQQ once the data arrives, which resumes this accept.
				if (userInfo == null) {
					getMyDetailInfo();
				} else {
					checkWeixinQQ();
				}
				break;
			case REFUSE_HONGBAO:
				dealPosition = msg.arg1;
				Log.e("111", "接收到消息 -- 拒绝第 " + dealPosition + " 条红包");
				// Refusing needs no contact binding; the dialog shows the amount and nickname of
				// the chosen row.
				SendMsgDialog dialog = new SendMsgDialog(mActivity, R.style.CustomProgress, "", "拒绝红包", "拒绝",
						"取消", nearbyUsers.get(dealPosition).getMoney(),
						nearbyUsers.get(dealPosition).getNickername(), "refuse_only_one");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				dialog.setOnLeftBtnClickListener(new SendMsgDialog.OnLeftBtnClickListener() {

					@Override
					public void clickLeft(String jiyu) {
						// Type 2 means refuse; jiyu is the text entered in the dialog and is sent
						// as end_message.
						acceptOrRefuseOneHongbao(nearbyUsers.get(dealPosition).getRedpacketid() + "", 2, jiyu);
					}
				});
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hongbao, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		btnAcceptAll = (Button) view.findViewById(R.id.btnAcceptAll);
		btnRefuseAll = (Button) view.findViewById(R.id.btnRefuseAll);

		lvHongbao = (ListView) view.findViewById(R.id.lvHongbao);

		mrlLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrlLayout);

		// Enables pull-up paging, which drives onRefreshLoadMore.
		mrlLayout.setLoadMore(true);

		adapter = new HongbaoListAdapter(mActivity, nearbyUsers, handler);

		lvHongbao.setAdapter(adapter);

		mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Pull-down restarts at page 1 and clears isLoadMore so the success branch
				// replaces the list instead of appending.
				currentPage = 1;
				isLoadMore = false;
				getHongbaoList(Constants.PAGE_SIZE, currentPage);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// Set before the request so the success branch appends the page and the failure
				// paths know to roll currentPage back.
				isLoadMore = true;
				currentPage++;
				Log.e("111", "111");
				getHongbaoList(Constants.PAGE_SIZE, currentPage);
			}
		});

		lvHongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Opens the detail screen with the row's id as arg1 and its nickname as arg2.
				Intent intent = new Intent(getActivity(), FujinUserDetailActivity.class);
				intent.putExtra("arg1", ((NearbyUser) adapter.getItem(position)).getId());
				intent.putExtra("arg2", ((NearbyUser) adapter.getItem(position)).getNickername());
				startActivity(intent);
			}
		});

		// Both business objects must exist before the getHongbaoList call below, which uses
		// mHongbaoBusiness.
		mMineBusiness = new MineBusiness(mActivity);

		mHongbaoBusiness = new HongbaoBusiness(mActivity);

		currentPage = 1;
		getHongbaoList(Constants.PAGE_SIZE, currentPage);
		Log.e("111", "红包");

		btnAcceptAll.setOnClickListener(this);
		btnRefuseAll.setOnClickListener(this);
	}

	@Override
	protected void reqeustFailure(int taskId, SimpleJsonResult result) {
		// The page is rolled back only for a failed list load-more; for any other task the
		// indicators are simply stopped.
		if (taskId == Constants.GET_ALL_HONGBAO && isLoadMore) {
			currentPage--;
		}
		mrlLayout.finishRefreshLoadMore();
		mrlLayout.finishRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAcceptAll:
			// With fromItem false, checkWeixinQQ builds the all-packets dialog and calls
			// acceptOrRefuseAllHongbao.
			fromItem = false;
			if (userInfo == null) {
				getMyDetailInfo();
			} else {
				checkWeixinQQ();
			}

			break;

		case R.id.btnRefuseAll:
			// Refusing all takes two steps: this confirmation, then a message dialog whose text is
			// sent with type 2.
			LikeIOSDialog dialog = new LikeIOSDialog(mActivity, R.style.CustomProgress, false, true, "提示",
					"亲，确定要拒绝接收所有红包吗？", "狠心拒绝", "", "取消");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			dialog.setOnLeftBtnClickListener(new LikeIOSDialog.OnLeftBtnClickListener() {

				@Override
				public void clickLeft() {
					SendMsgDialog msgdialog = new SendMsgDialog(mActivity, R.style.CustomProgress, "", "拒绝所有红包",
							"全部拒绝", "取消", 0, "", "accept_refuse_all");
					msgdialog.setCanceledOnTouchOutside(false);
					msgdialog.show();

					msgdialog.setOnLeftBtnClickListener(new SendMsgDialog.OnLeftBtnClickListener() {
						@Override
						public void clickLeft(String jiyu) {
							acceptOrRefuseAllHongbao(2, jiyu);
						}
					});
				}

			});

			break;
		}
	}

	@Override
	protected void reqeustSuccess(int taskId, SimpleJsonResult result) {
		switch (taskId) {
		// 红包列表
		case Constants.GET_ALL_HONGBAO:
			if (result != null) {
				if (result.getResult() == 1) {
					// The parsed result is copied into a new list; list is null when parsing
					// yields nothing.
					List<NearbyUser> parsed = JSONArray.parseArray(result.getData(), NearbyUser.class);
					List<NearbyUser> list = parsed == null ? null : new ArrayList<NearbyUser>(parsed);
					if (list != null && list.size() > 0) {
						// A non-empty page replaces the list on refresh and is appended on load
						// more.
						if (!isLoadMore) {
							nearbyUsers.clear();
							nearbyUsers.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							nearbyUsers.addAll(list);
							adapter.notifyDataSetChanged();
						}
					} else {
						// An empty page undoes the load-more page increment, or clears the list on
						// a refresh.
						if (isLoadMore) {
							currentPage--;
							ToastUtil.showToast("没有更多数据了");
						} else {
							ToastUtil.showToast("暂无数据");
							nearbyUsers.clear();
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// Any result code other than 1 just shows the server message.
					ToastUtil.showToast(result.getMessage());
				}
			}
			// Both indicators are stopped, since it is not tracked which gesture started the
			// request.
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			break;

		// 编辑用户微信和QQ
		case Constants.EDIT_WEIXIN_QQ:
			if (result != null) {
				ToastUtil.showToast("微信号和QQ号绑定成功");
				// Saves the values stored by showBindWeixinDialog, updates the cached userInfo,
				// then reruns checkWeixinQQ. With both values now set, it opens the accept dialog
				// and continues the interrupted accept.
				SharePreUtil.getInstance().setUserWeixin(userWeixin);
				SharePreUtil.getInstance().setUserQQ(userQQ);
				userInfo.setWeixin(userWeixin);
				userInfo.setQq(userQQ);
				checkWeixinQQ();
			}
			break;

		// 接受或拒绝一条红包
		case Constants.ACCEPT_OR_REFUSE_ONE_HONGBAO:
			if (result != null) {
				ToastUtil.showToast("操作成功");
				// Removes the row recorded in dealPosition by the handler message.
				nearbyUsers.remove(dealPosition);
				adapter.notifyDataSetChanged();
			}
			break;

		// 接受或拒绝全部红包
		case Constants.ACCEPT_OR_REFUSE_ALL_HONGBAO:
			if (result != null) {
				ToastUtil.showToast("操作成功");
				nearbyUsers.clear();
				adapter.notifyDataSetChanged();
			}
			break;

		// 获取我的参数信息（判断是否有微信和QQ）
		case Constants.GET_WEIXIN_AND_QQ:
			if (result != null) {
				// If parsing gives null, userInfo stays null, so the next accept fetches it again.
				userInfo = JSON.parseObject(result.getData(), ShowUserInfo.class);
				if (userInfo != null) {
					checkWeixinQQ();
				} else {
					ToastUtil.showToast("接收红包失败，个人信息获取失败");
					userInfo = null;
				}
			}
			break;

		}
	}

	@Override
	protected void reqeustNotNet(int taskId) {
	}

	/**
	 * <p>Description:获取红包列表</>
	 * <p>@param pagesize
	 * <p>@param currentPage</>
	 */
	public void getHongbaoList(int pagesize, int currentPage) {
		// With no network, the load-more page increment is undone and the indicators are stopped
		// so the layout does not keep spinning.
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			if (isLoadMore) {
				this.currentPage--;
			}
			mrlLayout.finishRefreshLoadMore();
			mrlLayout.finishRefresh();
			return;
		}
		if (isFirstTime) {
			showLoading("加载中...");
		}
		// Cleared after the first call, so later refreshes show no overlay.
		isFirstTime = false;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageSize", pagesize + "");
		params.addQueryStringParameter("currPage", currentPage + "");
		mHongbaoBusiness.getHongbaoList(Constants.GET_ALL_HONGBAO, params, mHandler);
	}

	/**
	 * Values typed into the bind dialog, held until EDIT_WEIXIN_QQ succeeds and they are saved.
	 */
	private String userQQ;
	private String userWeixin;

	/**
	 * <p>Description:编辑用户微信和QQ</>
	 * <p>@param weixin 微信号
	 * <p>@param qq QQ号</>
	 */
	public void editUserWeixinAndQQ(String weixin, String qq) {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		showLoading("加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("qq", qq);
		params.addQueryStringParameter("weixin", weixin);
		mHongbaoBusiness.editUserWeixinAndQQ(Constants.EDIT_WEIXIN_QQ, params, mHandler);
	}

	/**
	 * <p>Description:接受或拒绝一条红包</>
	 * <p>@param ids 红包ID
	 * <p>@param type 类型 1、接受 2、拒绝</>
	 */
	public void acceptOrRefuseOneHongbao(String ids, int type, String message) {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		showLoading("加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ids", ids);
		params.addQueryStringParameter("type", type + "");
		// The message typed in the dialog travels as end_message together with the packet id and
		// the type.
		params.addQueryStringParameter("end_message", message);
		mHongbaoBusiness.acceptOrRefuseOneHongbao(Constants.ACCEPT_OR_REFUSE_ONE_HONGBAO, params, mHandler);
	}

	/**
	 * <p>Description:接受或拒绝全部红包</>
	 * <p>@param type 类型 1、接受 2、拒绝</>
	 */
	public void acceptOrRefuseAllHongbao(int type, String message) {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		showLoading("加载中...");
		RequestParams params = new RequestParams();
		// 1、接受 2、拒绝
		params.addQueryStringParameter("type", type + "");
		params.addQueryStringParameter("end_message", message);
		mHongbaoBusiness.acceptOrRefuseAllHongbao(Constants.ACCEPT_OR_REFUSE_ALL_HONGBAO, params, mHandler);
	}

	/**
	 * <p>Description: 获取我的参数信息</>
	 */
	private void getMyDetailInfo() {
		if (!hasNetBeforeCall()) {
			ToastUtil.showToast(getResources().getString(R.string.has_no_net));
			return;
		}
		showLoading("加载中...");
		RequestParams params = new RequestParams();
		// 1为参会模块，2为红包模块
		params.addQueryStringParameter("type", "2");
		mMineBusiness.getMyDetailInfo(Constants.GET_WEIXIN_AND_QQ, params, mHandler);
	}

	// 是否有微信和QQ
	private void checkWeixinQQ() {
		// Both WeChat and QQ must be non-empty; otherwise the bind dialog opens, prefilled with
		// whatever values exist.
		if (!TextUtils.isEmpty(userInfo.getWeixin()) && !TextUtils.isEmpty(userInfo.getQq())) {
			// 弹出输入信息框
			SendMsgDialog dialog;
			// fromItem chooses between the single-row dialog, which shows dealPosition's amount
			// and nickname, and the accept-all dialog.
			if (fromItem) {
				dialog = new SendMsgDialog(mActivity, R.style.CustomProgress, "谢谢", "接收红包", "接收", "取消",
						nearbyUsers.get(dealPosition).getMoney(), nearbyUsers.get(dealPosition).getNickername(),
						"accept_only_one");
			} else {
				dialog = new SendMsgDialog(mActivity, R.style.CustomProgress, "谢谢", "接收所有红包", "全部接收", "取消", 0, "",
						"accept_refuse_all");
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			dialog.setOnLeftBtnClickListener(new SendMsgDialog.OnLeftBtnClickListener() {
				@Override
				public void clickLeft(String jiyu) {
					// fromItem is read when the button is clicked, so it follows the most recent
					// accept trigger.
					if (fromItem) {
						acceptOrRefuseOneHongbao(nearbyUsers.get(dealPosition).getRedpacketid() + "", 1, jiyu);
					} else {
						acceptOrRefuseAllHongbao(1, jiyu);
					}
				}
			});
		} else {
			showBindWeixinDialog(userInfo.getWeixin(), userInfo.getQq());
		}
	}

	/**
	 * <p>Description:显示绑定微信QQ弹框</>
	 */

	private void showBindWeixinDialog(String weixin, String qq) {
		// Prefilled with the current WeChat and QQ values so the user only fills in what is
		// missing.
		AddContactDialog dialog = new AddContactDialog(mActivity, R.style.CustomProgress, weixin, qq);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.setOnLeftBtnClickListener(new AddContactDialog.OnLeftBtnClickListener() {

			@Override
			public void clickLeft(String weixin, String qq) {
				// The typed values are kept in fields so the EDIT_WEIXIN_QQ success branch can
				// save them and copy them into userInfo.
				userQQ = qq;
				userWeixin = weixin;
				editUserWeixinAndQQ(weixin, qq);
			}
		});
	}

}

/*
 * Lists, a page at a time, the entries the server returns for type "4", shown through
 * ReceivedCailiListAdapter in a pull-to-refresh ListView. initViews builds the views and also
 * sends the first page request through getReceivedAndPublish. Refresh gestures call it again.
 * Replies under GET_RECEIVED_AND_PUBLISH replace or extend zhaoqinUsers, and currentPage is rolled
 * back when a pull-up brings nothing. Tapping a row opens FujinUserDetailActivity with that
 * entry's id and nickname.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.ReceivedCailiListAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineReceivedCailiActivity extends BaseActivity {

    private ListView lvReceivedHongbao;
    private MaterialRefreshLayout mrlLayout;
    private ReceivedCailiListAdapter adapter;
    /**
     * Shared with the adapter and edited in place, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<ZhaoQinUserEntity> zhaoqinUsers = new ArrayList<ZhaoQinUserEntity>();
    /**
     * Whether the pending request is a pull-up; it picks append versus replace and whether the
     * page counter is rolled back.
     */
    private boolean isLoadMore = false;
    private int currentPage = 1;
    private MineBusiness mMineBusiness;
    /**
     * Only the first request shows the loading dialog.
     */
    private boolean isFirstTime = true;

    @Override
    protected void clickBack() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_received_hongbao_activity);
        setTitle("我预约的招亲");
        initViews();
    }

    private void initViews() {

        lvReceivedHongbao = (ListView) findViewById(R.id.lvReceivedHongbao);
        mrlLayout = (MaterialRefreshLayout) findViewById(R.id.mrlLayout);
        mrlLayout.setLoadMore(true);
        adapter = new ReceivedCailiListAdapter(mContext, zhaoqinUsers);
        lvReceivedHongbao.setAdapter(adapter);

        // MineBusiness is created here, ahead of the first request below, because
        // getReceivedAndPublish uses it straight away.
        mMineBusiness = new MineBusiness(mContext);
        currentPage = 1;
        // The first request is sent before the refresh listener is attached. The reply still lands
        // in reqeustSuccess, which only needs mrlLayout and adapter, both set above.
        getReceivedAndPublish(Constants.PAGE_SIZE, currentPage);


        mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down starts again from page 1 and replaces the list.
                currentPage = 1;
                isLoadMore = false;
                getReceivedAndPublish(Constants.PAGE_SIZE, currentPage);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isLoadMore = true;
                // Example: with page 2 shown this asks for 3; if 3 is empty or fails, currentPage
                // is set back to 2.
                currentPage++;
                Log.e("111", "111");
                getReceivedAndPublish(Constants.PAGE_SIZE, currentPage);
            }
        });

        lvReceivedHongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(MineReceivedCailiActivity.this, FujinUserDetailActivity.class);
                // The entry's id and nickname are passed as arg1 and arg2.
                intent.putExtra("arg1", ((ZhaoQinUserEntity) adapter.getItem(position)).getId());
                intent.putExtra("arg2", ((ZhaoQinUserEntity) adapter.getItem(position)).getNickername());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void reqeustSuccess(int taskId, SimpleJsonResult simpleJsonResult) {
        switch (taskId) {
            case Constants.GET_RECEIVED_AND_PUBLISH:
                if (simpleJsonResult != null) {
                    if (simpleJsonResult.getResult() == 1) {
                        // A result of 1 means success and rows are parsed from getData(); any
                        // other result shows the server's message and keeps the list.
                        List<ZhaoQinUserEntity> list = JSONArray.parseArray(simpleJsonResult.getData(), ZhaoQinUserEntity.class);
                        if (list != null && list.size() > 0) {
                            if (!isLoadMore) {
                                zhaoqinUsers.clear();
                                zhaoqinUsers.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                zhaoqinUsers.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page ends load-more and restores the counter; on refresh it
                            // empties the list so stale entries disappear.
                            if (isLoadMore) {
                                currentPage--;
                                ToastUtil.showToast("没有更多数据了");
                            } else {
                                ToastUtil.showToast("暂无数据");
                                zhaoqinUsers.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtil.showToast(simpleJsonResult.getMessage());
                    }
                }
                // Runs whether or not the result is null, so the indicators stop after every
                // reply.
                mrlLayout.finishRefreshLoadMore();
                mrlLayout.finishRefresh();
                break;
        }
    }

    /**
     * The parameter currentPage hides the field, which is why the rollback writes
     * this.currentPage.
     */
    public void getReceivedAndPublish(int pagesize, int currentPage) {
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
            if (isLoadMore) {
                this.currentPage--;
            }
            mrlLayout.finishRefreshLoadMore();
            mrlLayout.finishRefresh();
        } else {
            if (isFirstTime == true) {
                showLoading("加载中...");
            }
            isFirstTime = false;
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageSize", pagesize + "");
            params.addQueryStringParameter("currPage", currentPage + "");
            // The type sent from this screen is always 4.
            params.addQueryStringParameter("type", "4");
            mMineBusiness.getReceivedAndPublish(Constants.GET_RECEIVED_AND_PUBLISH, params, mHandler);
        }
    }

    @Override
    protected void reqeustFailure(int what, SimpleJsonResult simpleJsonResult) {
        // A failed pull-up leaves currentPage at the last page shown.
        if (isLoadMore) {
            currentPage--;
        }
        mrlLayout.finishRefreshLoadMore();
        mrlLayout.finishRefresh();
    }

    @Override
    protected void reqeustNotNet(int what) {

    }
}

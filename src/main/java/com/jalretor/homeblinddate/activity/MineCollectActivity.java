/*
 * Shows one of three paged lists of users in a pull-to-refresh ListView. The integer extra "arg1"
 * (1, 2 or 3) picks both the title and the type query parameter. onCreate and the refresh listener
 * call getMyCollection, which sends a request tagged QUERY_MY_COLLECT. The reply arrives in
 * reqeustSuccess or reqeustFailure, which fill or roll back the shared nearbyUsers list and
 * currentPage. Tapping a row opens FujinUserDetailActivity for that user.
 */
package com.jalretor.homeblinddate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.NearbyAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineCollectActivity extends BaseActivity {

    private ListView lvMyCollect;
    private MaterialRefreshLayout mrlLayout;
    private NearbyAdapter adapter;
    /**
     * Backing list shared with the adapter; reqeustSuccess changes it in place and then notifies
     * the adapter, so the list object itself is never replaced.
     */
    private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
    /**
     * True while the pending request came from a pull-up; it decides whether a reply is appended
     * or replaces the list, and whether currentPage is rolled back on no data or failure.
     */
    private boolean isLoadMore = false;
    /**
     * Last page requested, counting from 1; it is raised before a load-more request and lowered
     * again if that page brings nothing back.
     */
    private int currentPage = 1;
    private MineBusiness mMineBusiness;
    /**
     * Only the first request shows the loading dialog; later ones rely on the refresh layout's own
     * indicator.
     */
    private boolean isFirstTime = true;
    private int from = 0;

    @Override
    protected void clickBack() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_collect_activity);
        // Any value other than 1, 2 or 3 shows an error toast and returns before the views are set
        // up or a request is sent.
        from = getIntent().getIntExtra("arg1", 0);
        if (from == 1) {
            setTitle("我的收藏");
        } else if (from == 2) {
            setTitle("我看过的人");
        } else if (from == 3) {
            setTitle("看过我的人");
        } else {
            ToastUtil.showToast("类型错误");
            return;
        }
        initViews();

        mMineBusiness = new MineBusiness(mContext);
        currentPage = 1;
        getMyCollection(Constants.PAGE_SIZE, currentPage);
    }

    private void initViews() {
        lvMyCollect = (ListView) findViewById(R.id.lvMyCollect);
        mrlLayout = (MaterialRefreshLayout) findViewById(R.id.mrlLayout);
        // Enables the pull-up gesture that triggers onRefreshLoadMore.
        mrlLayout.setLoadMore(true);
        adapter = new NearbyAdapter(mContext, nearbyUsers);
        lvMyCollect.setAdapter(adapter);

        mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down always restarts from page 1 and replaces the list.
                currentPage = 1;
                isLoadMore = false;
                getMyCollection(Constants.PAGE_SIZE, currentPage);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isLoadMore = true;
                // Example: after pages 1 and 2 are shown, this asks for page 3; if page 3 is empty
                // or fails, currentPage drops back to 2, so the next pull-up asks for 3 again.
                currentPage++;
                getMyCollection(Constants.PAGE_SIZE, currentPage);
            }
        });

        lvMyCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(mContext, FujinUserDetailActivity.class);
                // The row's user id and nickname are passed as the extras arg1 and arg2.
                intent.putExtra("arg1", ((NearbyUser) adapter.getItem(position)).getId());
                intent.putExtra("arg2", ((NearbyUser) adapter.getItem(position)).getNickername());
                startActivity(intent);
            }
        });

    }


    /**
     * The currentPage parameter shadows the field, so the rollback below has to use
     * this.currentPage.
     */
    public void getMyCollection(int pagesize, int currentPage) {
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
            if (isLoadMore) {
                this.currentPage--;
            }
            // Both indicators are stopped because this path serves both gestures and either one
            // may be spinning.
            mrlLayout.finishRefreshLoadMore();
            mrlLayout.finishRefresh();
        } else {
            if (isFirstTime == true) {
                showLoading("加载中...");
            }
            isFirstTime = false;
            RequestParams params = new RequestParams();
            // The from value is sent unchanged as the type parameter; onCreate only gets as far as
            // requesting for 1, 2 or 3.
            if (from == 1) {
                params.addQueryStringParameter("type", "1");
            } else if (from == 2) {
                params.addQueryStringParameter("type", "2");
            } else if (from == 3) {
                params.addQueryStringParameter("type", "3");
            }
            params.addQueryStringParameter("pageSize", pagesize + "");
            params.addQueryStringParameter("currPage", currentPage + "");
            // The reply is handled in reqeustSuccess or reqeustFailure, which switch on the
            // QUERY_MY_COLLECT id.
            mMineBusiness.queryMyCollect(Constants.QUERY_MY_COLLECT, params, mHandler);
        }
    }

    @Override
    protected void reqeustSuccess(int what, SimpleJsonResult result) {
        switch (what) {
            case Constants.QUERY_MY_COLLECT:
                if (result != null) {
                    // A result of 1 means success; any other value shows the server's message and
                    // leaves the list as it was.
                    if (result.getResult() == 1) {
                        List<NearbyUser> list = JSONArray.parseArray(result.getData(), NearbyUser.class);
                        if (list != null && list.size() > 0) {
                            // A refresh swaps in the new page; a load-more appends it after the
                            // rows already shown.
                            if (!isLoadMore) {
                                nearbyUsers.clear();
                                nearbyUsers.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                nearbyUsers.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page on load-more means the end was reached, so the page
                            // counter is undone; on refresh the list is cleared so old rows do not
                            // stay on screen.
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
                        ToastUtil.showToast(result.getMessage());
                    }
                }
                // Runs for a null result too, so the indicators stop once any reply arrives.
                mrlLayout.finishRefreshLoadMore();
                mrlLayout.finishRefresh();
                break;
        }
    }

    @Override
    protected void reqeustFailure(int taskId, SimpleJsonResult simpleJsonResult) {
        // Same rollback as the no-network path, keeping currentPage at the last page actually
        // shown.
        if (isLoadMore) {
            currentPage--;
        }
        mrlLayout.finishRefreshLoadMore();
        mrlLayout.finishRefresh();
    }

    @Override
    protected void reqeustNotNet(int taskId) {

    }
}

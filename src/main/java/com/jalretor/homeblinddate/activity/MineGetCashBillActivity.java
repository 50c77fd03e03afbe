/*
 * Shows the user's withdrawal records in a pull-to-refresh ListView, a page at a time. onCreate
 * sends the first request through getCashRecord. Pull-down restarts at page 1 and pull-up asks for
 * the next page. Replies arrive in reqeustSuccess or reqeustFailure under GET_CASH_LIST, which
 * replace or extend billList and keep currentPage in step with the pages shown.
 */
package com.jalretor.homeblinddate.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.adapter.GetCashListAdapter;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.BillEntity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineGetCashBillActivity extends BaseActivity {
    private ListView lvCashBill;
    private MaterialRefreshLayout mrlLayout;
    private GetCashListAdapter adapter;
    /**
     * Shared with GetCashListAdapter and changed in place, each change followed by
     * notifyDataSetChanged.
     */
    private List<BillEntity> billList = new ArrayList<BillEntity>();
    /**
     * Set by the last gesture: false replaces the list with the reply, true appends it and allows
     * a page rollback.
     */
    private boolean isLoadMore = false;
    private int currentPage = 1;
    private MineBusiness mMineBusiness;
    /**
     * Limits the loading dialog to the first request.
     */
    private boolean isFirstTime = true;

    @Override
    protected void clickBack() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_get_cash_bill_activity);
        setTitle("提现记录");
        initViews();

        mMineBusiness = new MineBusiness(mContext);
        currentPage = 1;
        getCashRecord(Constants.PAGE_SIZE, currentPage);
    }

    private void initViews() {
        lvCashBill = (ListView) findViewById(R.id.lvCashBill);
        mrlLayout = (MaterialRefreshLayout) findViewById(R.id.mrlLayout);
        mrlLayout.setLoadMore(true);
        adapter = new GetCashListAdapter(mContext, billList);
        lvCashBill.setAdapter(adapter);

        mrlLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down resets paging to the first page.
                currentPage = 1;
                isLoadMore = false;
                getCashRecord(Constants.PAGE_SIZE, currentPage);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isLoadMore = true;
                // Incremented before the request and undone on no network, failure or an empty
                // page. So with 4 pages loaded, an empty page 5 leaves currentPage at 4.
                currentPage++;
                getCashRecord(Constants.PAGE_SIZE, currentPage);
            }
        });
    }

    /**
     * The currentPage parameter shadows the field, which is why the rollback uses
     * this.currentPage.
     */
    public void getCashRecord(int pagesize, int currentPage) {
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
            // This endpoint takes limit and page rather than pageSize and currPage.
            params.addQueryStringParameter("limit", pagesize + "");
            params.addQueryStringParameter("page", currentPage + "");
            mMineBusiness.getCashRecord(Constants.GET_CASH_LIST, params, mHandler);
        }
    }

    @Override
    protected void reqeustSuccess(int taskId, SimpleJsonResult simpleJsonResult) {
        switch (taskId) {
            case Constants.GET_CASH_LIST:
                if (simpleJsonResult != null) {
                    if (simpleJsonResult.getResult() == 1) {
                        // Records are parsed from getRows() of the reply; a result other than 1
                        // shows the server's message instead.
                        List<BillEntity> list = JSONArray.parseArray(simpleJsonResult.getRows(), BillEntity.class);
                        if (list != null && list.size() > 0) {
                            if (!isLoadMore) {
                                billList.clear();
                                billList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                billList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // On load-more an empty page marks the end and restores the counter;
                            // on refresh it clears the list so no earlier records remain.
                            if (isLoadMore) {
                                currentPage--;
                                ToastUtil.showToast("没有更多数据了");
                            } else {
                                ToastUtil.showToast("暂无数据");
                                billList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ToastUtil.showToast(simpleJsonResult.getMessage());
                    }
                }
                // Stopping both indicators covers either gesture, including when the reply is
                // null.
                mrlLayout.finishRefreshLoadMore();
                mrlLayout.finishRefresh();
                break;
        }
    }

    @Override
    protected void reqeustFailure(int taskId, SimpleJsonResult simpleJsonResult) {
        // Keeps currentPage at the last page actually shown after a failed load-more.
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

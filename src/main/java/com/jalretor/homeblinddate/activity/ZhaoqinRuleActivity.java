/*
 * Shows the zhaoqin rules screen from its layout with a fixed title. It sends no requests.
 */
package com.jalretor.homeblinddate.activity;

import android.os.Bundle;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;

public class ZhaoqinRuleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhaoqin_rule_activity);
        setTitle("招亲规则");
    }

    /**
     * The back and request hooks are required by BaseActivity, and none of them does anything
     * here.
     */
    @Override
    protected void clickBack() {
        
    }

    @Override
    protected void reqeustSuccess(int what, SimpleJsonResult result) {
        
    }

    @Override
    protected void reqeustFailure(int what, SimpleJsonResult result) {
        
    }

    @Override
    protected void reqeustNotNet(int what) {
        
    }
}

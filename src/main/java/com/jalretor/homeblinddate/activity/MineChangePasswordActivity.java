/*
 * Changes the signed-in user's password. A tap on the save button runs changePassword, which
 * checks the network and the three fields in order and compares the current password with the one
 * stored locally. It then posts the old and new passwords through MineBusiness, passing mHandler
 * for the reply. The base activity's callback reqeustSuccess receives the CHANGE_PASSWORD task,
 * saves the new password locally and closes the screen. The newPassword field carries the value
 * from the request to that callback.
 */
package com.jalretor.homeblinddate.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.base.BaseActivity;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.MineBusiness;
import com.jalretor.homeblinddate.db.Constants;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * @ClassName: MineChangePasswordActivity
 * @Description: 修改密码类
 */
public class MineChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private MineBusiness mMineBusiness;
    private TextView tvSaveNewPassword;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordAgain;
    /**
     * Set just before the request is sent and read in reqeustSuccess, because the callback
     * receives only a task id and a result, not the password that was sent.
     */
    private String newPassword;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_change_password_activity);
        setTitle("修改密码");
        initViews();
        mMineBusiness = new MineBusiness(mContext);
    }

    private void initViews() {

        tvSaveNewPassword = (TextView) findViewById(R.id.tvSaveNewPassword);
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etNewPasswordAgain = (EditText) findViewById(R.id.etNewPasswordAgain);
        tvSaveNewPassword.setOnClickListener(this);
    }

    // 点击事件的分发处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSaveNewPassword:
                // 修改密码
                changePassword();
                break;

            default:
                break;
        }
    }

    /**
     *
     * @方法名：changePassword
     * @描述：修改密码
     */
    public void changePassword(){
        // Without a connection a toast is shown and no field is checked.
        if (!hasNetBeforeCall()) {
            ToastUtil.showToast(getResources().getString(R.string.has_no_net));
            return;
        }

        String oldPwd = etOldPassword.getText().toString();
        // Only lengths 6 to 18 pass: "abc12" (5 characters) is rejected, "abc123" (6) is accepted.
        // The new and confirm fields use the same bounds.
        if (TextUtils.isEmpty(oldPwd) || (oldPwd.length() < 6 || oldPwd.length() > 18)) {
            ToastUtil.showToast("请输入6-18位的当前密码");
            return;
        }

        String oldPassword = SharePreUtil.getInstance().getUserPassword();
        // The typed current password must match the copy kept in shared preferences, so a wrong
        // value is rejected here without a server call.
        if (!oldPwd.equals(oldPassword)) {
            ToastUtil.showToast("旧密码错误");
            return;
        }

        String newPwd = etNewPassword.getText().toString();
        if (TextUtils.isEmpty(newPwd) || (newPwd.length() < 6 || newPwd.length() > 18)) {
            ToastUtil.showToast("请设置6-18位的新密码");
            return;
        }

        String newPwdAgain = etNewPasswordAgain.getText().toString();
        if (TextUtils.isEmpty(newPwdAgain) || (newPwdAgain.length() < 6 || newPwdAgain.length() > 18)) {
            ToastUtil.showToast("请设置6-18位的确认密码");
            return;
        }

        // Both new fields must match exactly, so "abc123" against "abc124" stops here.
        if(!newPwdAgain.equals(newPwd)) {
            ToastUtil.showToast("新密码两次输入不一致");
            return;
        }
        newPassword = newPwdAgain;

        showLoading("加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("oldPassword", oldPwd);
        requestParams.addBodyParameter("newPassword", newPwdAgain);
        // CHANGE_PASSWORD is the task id that reqeustSuccess switches on to handle this reply.
        mMineBusiness.changePassword(Constants.CHANGE_PASSWORD, requestParams, mHandler);
    }

    @Override
    protected void reqeustNotNet(int taskId) {

    }

    @Override
    protected void reqeustSuccess(int taskId, SimpleJsonResult result) {

        switch (taskId) {
            case Constants.CHANGE_PASSWORD:

                // With a null result there is no toast, the stored password stays unchanged and
                // the screen remains open.
                if(result != null) {
                    ToastUtil.showToast("密码修改成功");
                    // 修改成功后，本地保存新密码
                    SharePreUtil.getInstance()
                            .setUserPassword(newPassword);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void reqeustFailure(int taskId, SimpleJsonResult result) {

    }

    @Override
    protected void clickBack() {

    }
}

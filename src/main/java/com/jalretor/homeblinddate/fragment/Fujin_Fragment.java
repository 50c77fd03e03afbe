/*
 * Shows the nearby screen, where two child list fragments (the home one and the other one) share
 * the container flWhereFrom and are toggled by two radio buttons whose underline views follow the
 * selection. A search popup collects a sex choice plus age, height, education and salary filters;
 * the last four are chosen in FujinSearchItemActivity and come back through onActivityResult.
 * toSearch packs the filters into a MyEvent tagged with the checked tab and posts it on the
 * default EventBus, where initFragment registered both children. The popup's view fields stay null
 * until showSearchPop first builds the popup, so the reset, search and result paths rely on it
 * having been opened.
 */
package com.jalretor.homeblinddate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.activity.FujinSearchItemActivity;
import com.jalretor.homeblinddate.base.BaseFragment;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.eventbus.MyEvent;
import com.jalretor.homeblinddate.view.CommonPopupWindow;
import com.jalretor.homeblinddate.view.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as click listener both for its own tab and search views and for the popup's views, so
 * onClick dispatches on view id across both layouts.
 */
public class Fujin_Fragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout llSearchAge,llSearchHeight,llSearchEducation,llSearchSalary;
    private TextView tvUserPosition,tvLineHome,tvLineOther,tvSearchAge,tvSearchHeight
            ,tvSearchEducation,tvSearchSalary,tvSearchReset,tvSearch;
    private RadioButton rbSearchMan,rbSearchWoman;
    private ImageView ivSearch;
    private RadioButton rbFromHome,rbFromOther;
    /**
     * The child currently shown in flWhereFrom; switchContent hides this one before showing
     * another, so it must always point at the visible child.
     */
    private BaseFragment mContent;
    private Fujin_From_Home_Fragment mFromHome;
    private Fujin_From_Other_Fragment mFromOther;
    private RelativeLayout rlFujinHead;
    /**
     * Created on first use in showSearchPop and then reused, so filter text and the sex choice
     * persist between openings until reset.
     */
    private CommonPopupWindow mPopupWinSearch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fujin, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvUserPosition = (TextView) view.findViewById(R.id.tvUserPosition);
        tvLineHome = (TextView) view.findViewById(R.id.tvLineHome);
        tvLineOther = (TextView) view.findViewById(R.id.tvLineOther);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        rbFromHome = (RadioButton) view.findViewById(R.id.rbFromHome);
        rbFromOther = (RadioButton) view.findViewById(R.id.rbFromOther);
        rlFujinHead = (RelativeLayout) view.findViewById(R.id.rlFujinHead);

        rbFromHome.setOnClickListener(this);
        rbFromOther.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        initFragment();
        Log.e("111", "附近");
    }

    private void initFragment() {
        FragmentTransaction mFragementTransaction = getFragmentManager().beginTransaction();
        mFromHome = new Fujin_From_Home_Fragment();
        mFromOther = new Fujin_From_Other_Fragment();
        // Both children are registered before either is shown, so each receives posted search
        // events even while hidden or, for the other one, not yet added.
        EventBus.getDefault().register(mFromHome);
        EventBus.getDefault().register(mFromOther);
        mContent = mFromHome;
        // Only the home child is added now; the other child is added by switchContent when it is
        // first selected.
        mFragementTransaction.add(R.id.flWhereFrom, mFromHome);
        mFragementTransaction.commitAllowingStateLoss();
        tvLineHome.setVisibility(View.VISIBLE);
        tvLineOther.setVisibility(View.INVISIBLE);
        rbFromHome.setChecked(true);
        rbFromOther.setChecked(false);
    }

    /**
     * Hides the current child and shows the target instead of replacing it, so the hidden child
     * keeps its view and loaded data. A target that is not yet added is added to flWhereFrom in
     * the same transaction, and passing the current child does nothing.
     */
    public void switchContent(BaseFragment to) {
        if (mContent != to) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(mContent).add(R.id.flWhereFrom, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
            mContent = to;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                showSearchPop();
                break;
            case R.id.rbFromHome:
                tvLineHome.setVisibility(View.VISIBLE);
                tvLineOther.setVisibility(View.INVISIBLE);
                if (mFromHome == null) {
                    mFromHome = new Fujin_From_Home_Fragment();
                }
                switchContent(mFromHome);
                break;
            case R.id.rbFromOther:
                tvLineOther.setVisibility(View.VISIBLE);
                tvLineHome.setVisibility(View.INVISIBLE);
                if (mFromOther == null) {
                    mFromOther = new Fujin_From_Other_Fragment();
                }
                switchContent(mFromOther);
                break;
            case R.id.llSearchAge:
                // All four pickers use request code 10001 and pass the filter they fill in the
                // from extra; onActivityResult tells them apart by that extra, not by the request
                // code.
                Intent ageIntent = new Intent(getActivity(),FujinSearchItemActivity.class);
                ageIntent.putExtra("from","age");
                startActivityForResult(ageIntent,10001);

                break;
            case R.id.llSearchHeight:
                Intent heightIntent = new Intent(getActivity(),FujinSearchItemActivity.class);
                heightIntent.putExtra("from","height");
                startActivityForResult(heightIntent,10001);

                break;
            case R.id.llSearchEducation:
                Intent educationIntent = new Intent(getActivity(),FujinSearchItemActivity.class);
                educationIntent.putExtra("from","education");
                startActivityForResult(educationIntent,10001);

                break;
            case R.id.llSearchSalary:
                Intent salaryIntent = new Intent(getActivity(),FujinSearchItemActivity.class);
                salaryIntent.putExtra("from","salary");
                startActivityForResult(salaryIntent,10001);

                break;
            case R.id.tvSearchReset:
                // With both sex buttons cleared, toSearch sends an empty sex value, and the
                // emptied text views send empty strings.
                tvSearchAge.setText("");
                tvSearchHeight.setText("");
                tvSearchEducation.setText("");
                tvSearchSalary.setText("");
                rbSearchMan.setChecked(false);
                rbSearchWoman.setChecked(false);
                break;
            case R.id.tvSearch:
                toSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the filter map and broadcasts it. Every key is always present, with an empty string
     * for any unset filter. The two sex checks are separate ifs, so if both were checked the woman
     * value would win. For example, with the man button checked, an age picked and nothing else
     * set, the map holds sex 男, that age text, and empty height, education and salary, and from is
     * home while the home tab is checked.
     */
    private void toSearch() {
        String sex = "";
        if(rbSearchMan.isChecked()){
            sex = "男";
        }
        if(rbSearchWoman.isChecked()){
            sex = "女";
        }
        String age  = tvSearchAge.getText().toString();
        String height = tvSearchHeight.getText().toString();
        String education = tvSearchEducation.getText().toString();
        String salary = tvSearchSalary.getText().toString();
        Map<String,String> conditions = new HashMap<>();
        conditions.put("sex",sex);
        conditions.put("age",age);
        conditions.put("height",height);
        conditions.put("education",education);
        conditions.put("salary",salary);
        MyEvent event = new MyEvent();
        event.setConditions(conditions);
        // Any state other than the home tab being checked is tagged as other.
        if(rbFromHome.isChecked()){
            event.setFrom("home");
        }else{
            event.setFrom("other");
        }
        EventBus.getDefault().post(event);
        if(mPopupWinSearch!=null&&mPopupWinSearch.isShowing()){
            mPopupWinSearch.dismiss();
        }
    }

    /**
     * Left empty because this fragment issues no requests of its own, so the three request
     * callbacks have nothing to handle.
     */
    @Override
    protected void reqeustSuccess(int taskId, SimpleJsonResult result) {

    }

    @Override
    protected void reqeustFailure(int taskId, SimpleJsonResult result) {

    }

    @Override
    protected void reqeustNotNet(int taskId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 is handled, whatever the request code. The picker must then set
        // both from and text, because from is dereferenced. For example, from age with some text
        // puts that text in tvSearchAge, while an unknown from changes nothing.
        if(resultCode==1001){
            String from = data.getStringExtra("from");
            String text = data.getStringExtra("text");
            if(from.equals("age")){
                tvSearchAge.setText(text);
            }else if(from.equals("height")){
                tvSearchHeight.setText(text);
            }else if(from.equals("education")){
                tvSearchEducation.setText(text);
            }else if(from.equals("salary")){
                tvSearchSalary.setText(text);
            }

        }
    }

    /**
     * Does nothing until the header view exists, since the popup drops down below it.
     */
    private void showSearchPop(){
        if(rlFujinHead!=null){
            if(mPopupWinSearch==null){
                // initPopView is passed as the view-creation callback, and it is what assigns the
                // popup view fields that onClick, toSearch and onActivityResult use.
                mPopupWinSearch = new CommonPopupWindow(getActivity(),R.layout.view_search_popwindow,this,new CommonPopupWindow.PopupWindowCallback() {
                    @Override
                    public void createView(ViewHolder holder) {
                        initPopView(holder);
                    }
                });
            }
            mPopupWinSearch.showAsDropdown(rlFujinHead);
        }
    }
    /**
     * Looks up the popup's filter views through the holder and routes their clicks to this
     * fragment's onClick. The age, height, education and salary rows open pickers, reset clears
     * the filters, and search posts them.
     */
    private void initPopView(ViewHolder holder) {
        llSearchAge = (LinearLayout) holder.getView(R.id.llSearchAge);
        llSearchHeight = (LinearLayout) holder.getView(R.id.llSearchHeight);
        llSearchEducation = (LinearLayout) holder.getView(R.id.llSearchEducation);
        llSearchSalary = (LinearLayout) holder.getView(R.id.llSearchSalary);
        tvSearchAge = (TextView) holder.getView(R.id.tvSearchAge);
        tvSearchHeight = (TextView) holder.getView(R.id.tvSearchHeight);
        tvSearchEducation = (TextView) holder.getView(R.id.tvSearchEducation);
        tvSearchSalary = (TextView) holder.getView(R.id.tvSearchSalary);
        rbSearchMan = (RadioButton) holder.getView(R.id.rbSearchMan);
        rbSearchWoman = (RadioButton) holder.getView(R.id.rbSearchWoman);
        tvSearchReset = (TextView) holder.getView(R.id.tvSearchReset);
        tvSearch = (TextView) holder.getView(R.id.tvSearch);

        llSearchAge.setOnClickListener(this);
        llSearchHeight.setOnClickListener(this);
        llSearchEducation.setOnClickListener(this);
        llSearchSalary.setOnClickListener(this);
        tvSearchReset.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
    }

}

/*
 * Shows eight AI sport tiles and, on a tap, opens the sport guide screen for that tile. initData
 * makes this fragment the click listener of each tile. onViewClick then turns the tapped view id
 * into a "type" code and a "sportIndex" and passes both as extras to AiSportGuideActivity.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Intent;
import android.view.View;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.aisports.AiSportGuideActivity;
import com.raldefen.yinghuo.fragment.BaseFragment;

public class AISportsFragment extends BaseFragment {

    public static AISportsFragment newInstance() {
        return new AISportsFragment();
    }

    @Override
    public void initData() {

        // Each tile sends its clicks to this fragment, and onViewClick tells the tiles apart by
        // view id.
        findView(R.id.ai_sport1).setOnClickListener(this);
        findView(R.id.ai_sport2).setOnClickListener(this);
        findView(R.id.ai_sport3).setOnClickListener(this);
        findView(R.id.ai_sport4).setOnClickListener(this);
        findView(R.id.ai_sport5).setOnClickListener(this);
        findView(R.id.ai_sport6).setOnClickListener(this);
        findView(R.id.ai_sport7).setOnClickListener(this);
        findView(R.id.ai_sport8).setOnClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();

    }

    @Override
    public void onViewClick(View v) {
        // The intent is built before the switch, so an id that no case matches still starts the
        // guide, only with no extras.
        Intent intent = new Intent(getActivity(), AiSportGuideActivity.class);
        switch (v.getId()) {
            // The mapping does not follow tile order. For example, ai_sport1 sends type 1003 with
            // sportIndex 2, and ai_sport5 sends type 1006 with sportIndex 6.
            case R.id.ai_sport5:
                intent.putExtra("type", 1006);
                intent.putExtra("sportIndex", 6);
                break;

            case R.id.ai_sport2:
                intent.putExtra("type", 1001);
                intent.putExtra("sportIndex", 1);
                break;

            case R.id.ai_sport3:
                intent.putExtra("type", 1000);
                intent.putExtra("sportIndex", 3);
                break;

            case R.id.ai_sport1:
                intent.putExtra("type", 1003);
                intent.putExtra("sportIndex", 2);
                break;

            case R.id.ai_sport7:
                intent.putExtra("type", 1004);
                intent.putExtra("sportIndex", 7);
                break;

            case R.id.ai_sport6:
                intent.putExtra("type", 1005);
                intent.putExtra("sportIndex", 5);
                break;

            case R.id.ai_sport4:
                intent.putExtra("type", 1002);
                intent.putExtra("sportIndex", 4);
                break;

            case R.id.ai_sport8:
                intent.putExtra("type", 1007);
                intent.putExtra("sportIndex", 8);
                break;
        }

        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_ai_sports2;
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {

    }

}

/*
 * Provides a form block for marriage and childbirth history: two counters stepped by minus and
 * plus buttons within 0 to 99, plus a free-text field. Each counter is held both as an int and in
 * its EditText; the buttons step the ints, setData loads both from JSON, and getData reads only
 * the text fields back into a MarriageChildbirthBean and serializes it. A sex value of 1 hides the
 * second counter and makes the first one mean births rather than pregnancies.
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.MarriageChildbirthBean;
import com.yx.hospitalonline.utils.StringUtils;
import com.yx.hospitalonline.utils.http.GsonUtil;

public class MarrchilHistoryView extends FrameLayout {
    /**
     * Track the numbers in mInput1 and mInput2 for the buttons; typed text does not update them,
     * so after typing 5 into a field whose counter is 0, pressing plus shows 1.
     */
    private int mCount1 = 0, mCount2 = 0;
    private TextView mTitleTextTv,mTvTip,mTvDw,mTvTip2;
    private ImageView mIv1, mIv2, mIv3, mIv4;
    private EditText mInput1,mInput2,mInput3;

    public MarrchilHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MarrchilHistoryView,
                0, 0);
        String mTitleText = typedArray.getString(R.styleable.MarrchilHistoryView_marrTitle); //标题
        // Inflates with this as parent, so the layout's views are attached directly to this
        // FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.include_marr_chil_view,this);
        initView(view);
        // The title only replaces the layout's text when the attribute is non-empty, so an unset
        // attribute keeps the inflated default.
        if (!isEmpty(mTitleText)){
            mTitleTextTv.setText(mTitleText);
        }
        initStatus();
        //回收属性数组
        typedArray.recycle();
    }

    private void initView(View view) {
        mTitleTextTv = view.findViewById(R.id.tv_title);
        mIv1 = view.findViewById(R.id.iv_pregnancy_count_subtract);
        mIv2 = view.findViewById(R.id.iv_pregnancy_count_add);
        mIv3 = view.findViewById(R.id.iv_yield_count_subtract);
        mIv4 = view.findViewById(R.id.iv_yield_count_add);
        mInput1 = view.findViewById(R.id.mInput1);
        mInput2 = view.findViewById(R.id.mInput2);
        mInput3 = view.findViewById(R.id.mInput3);
        mTvTip = view.findViewById(R.id.mTvTip);
        mTvTip2 = view.findViewById(R.id.mTvTip2);
        mTvDw = view.findViewById(R.id.mTvDw);
    }

    /**
     * Minus at 0 and plus at 99 only rewrite the bound into the field and return, keeping each
     * count within 0 to 99; for example plus at 98 gives 99, and a second press leaves 99.
     */
    private void initStatus() {
        mIv1.setOnClickListener(view -> {
            if (mCount1 <= 0) {
                mInput1.setText(String.valueOf(0));
                return;
            }
            mCount1--;
            mInput1.setText(String.valueOf(mCount1));
        });
        mIv2.setOnClickListener(view -> {
            if (mCount1 >= 99) {
                mInput1.setText(String.valueOf(99));
                return;
            }
            mCount1++;
            mInput1.setText(String.valueOf(mCount1));
        });
        mIv3.setOnClickListener(view -> {
            if (mCount2 <= 0) {
                mInput2.setText(String.valueOf(0));
                return;
            }
            mCount2--;
            mInput2.setText(String.valueOf(mCount2));
        });
        mIv4.setOnClickListener(view -> {
            if (mCount2 >= 99) {
                mInput2.setText(String.valueOf(99));
                return;
            }
            mCount2++;
            mInput2.setText(String.valueOf(mCount2));
        });
    }

    public boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Same hiding as the start of setData, for callers that only need the layout switched without
     * loading data.
     */
    public void setSex(String sex) {
        if ("1".equals(sex)) {
            mTvTip.setText("育");
            mIv3.setVisibility(GONE);
            mIv4.setVisibility(GONE);
            mInput2.setVisibility(GONE);
            mTvDw.setVisibility(GONE);
            mTvTip2.setVisibility(GONE);
        }
    }
    public void setData(String sex,String oldData) {
        if ("1".equals(sex)) {
            mTvTip.setText("育");
            mIv3.setVisibility(GONE);
            mIv4.setVisibility(GONE);
            mInput2.setVisibility(GONE);
            mTvDw.setVisibility(GONE);
            mTvTip2.setVisibility(GONE);
        }
        // Counts are parsed with Integer.parseInt inside the try, so a non-numeric stored count
        // stops loading at that point; fields already set keep their values and the error is only
        // printed. Empty counts are skipped and leave those counters as they were.
        if (!isEmpty(oldData)){
            try {
                MarriageChildbirthBean mb = GsonUtil.toGson(oldData, MarriageChildbirthBean.class);
                if ("1".equals(sex)) {
                    if(!StringUtils.isEmpty(mb.getGiveBirthCount())){//产次
                        mCount1=Integer.parseInt(mb.getGiveBirthCount());
                        mInput1.setText(""+mCount1);
                    }
                } else {
                    if(!StringUtils.isEmpty(mb.getPregnancyCount())){//孕次
                        mCount1=Integer.parseInt(mb.getPregnancyCount());
                        mInput1.setText(""+mCount1);
                    }
                    if(!StringUtils.isEmpty(mb.getYieldCount())){//产次
                        mCount2=Integer.parseInt(mb.getYieldCount());
                        mInput2.setText(""+mCount2);
                    }
                }
                // Runs for both sexes, after the counts are loaded.
                mInput3.setText(mb.getOther());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads the text fields, not the counters, so typed values are included. Parsing normalizes
     * them, e.g. 007 is stored as 7; non-numeric text makes parseInt throw out of this method, as
     * nothing here catches it. The sex passed should match the one given to setData so the first
     * field lands in the same bean property.
     */
    public String getData(String sex){
        MarriageChildbirthBean mb = new MarriageChildbirthBean();

        if ("1".equals(sex)){
            if(!StringUtils.isEmpty(mInput1.getText().toString())){
                mb.setGiveBirthCount(""+Integer.parseInt(mInput1.getText().toString()));
            }
        }else {
            if(!StringUtils.isEmpty(mInput1.getText().toString())){//孕次
                mb.setPregnancyCount(""+Integer.parseInt(mInput1.getText().toString()));
            }
            if(!StringUtils.isEmpty(mInput2.getText().toString())){//产次
                mb.setYieldCount(""+Integer.parseInt(mInput2.getText().toString()));
            }
        }
        mb.setOther(mInput3.getText().toString());
        return GsonUtil.toGsonString(mb);
    }
}

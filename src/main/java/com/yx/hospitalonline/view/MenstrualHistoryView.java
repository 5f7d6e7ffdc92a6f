/*
 * Provides a form widget that records a patient's menstrual history into a MenstrualHistoryBean,
 * which it exposes through getValue and setData. The constructor builds a date picker, inflates
 * the layout, and binds click handlers and radio-group listeners in that order. Each popup
 * confirm, picker selection or radio change writes its value straight into the shared mBean, while
 * the free-text note is read only when getValue is called. setData swaps in a new bean and pushes
 * its values back into the widgets. setDep and isChildren only toggle which sections are visible.
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.info.MenstrualHistoryBean;
import com.yx.hospitalonline.utils.StringUtils;
import com.yx.hospitalonline.view.basepop.MenstruationPopView;
import com.yx.hospitalonline.view.basepop.SelectDayPopView;
import com.yx.hospitalonline.view.basepop.SelectTsDayPopView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MenstrualHistoryView extends FrameLayout {
    private Context mContext;
    private TextView mTitleTextTv;
    private EditText mEditInputContent;
    private TextView mTvTime;
    private TextView mTvMc;
    private TextView mTvZq;
    private TextView mTvTs;
    private String mRB1Str;
    /**
     * Each default text matches the first option of its radio group. The bean receives it only
     * when that group's listener fires, either from a user tap or from a check call in setData.
     */
    private String mRB2Str = "少";
    private RadioGroup mRB1;
    private RadioGroup mRB2;
    private RadioGroup mRB3;
    private RadioGroup mRB4;
    private RadioGroup mRB5;
    private LinearLayout mLlHas;
    private LinearLayout mLlNo;
    private LinearLayout mIsmenopauseLayout;
    private String mRB3Str = "鲜红";
    private String mRB4Str = "无";
    private String mRB5Str = "从不";
    private MenstrualHistoryBean mBean;
    private MenstruationPopView mPopView;
    private TimePickerView mTimePickerView;
    /**
     * These hold the last confirmed value of the menopause, cycle and duration popups. Each is
     * written when its popup is confirmed and then copied into the text view and the bean.
     */
    private String mPop1Str = "";
    private String mPop2Str = "";
    private String mPop3Str = "";
    private String mSelectDate = "";
    private boolean isGynaecology = false;
    private LinearLayout mMenstrualLayout;

    /**
     * mContext and mBean must be set before initPicker runs, because the picker's builder uses the
     * context. initFindView must run before initClick and initRB, which dereference the views it
     * assigns.
     */
    public MenstrualHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mBean = new MenstrualHistoryBean();
        // The picker callback touches mTvMc, which is still null at this point. This works because
        // the callback runs only later, when a date is chosen.
        initPicker();
        // The array is recycled only after the title has been applied.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenstrualHistoryView, 0, 0);
        String title = typedArray.getString(R.styleable.MenstrualHistoryView_menstrualTitle);
        View root = LayoutInflater.from(context).inflate(R.layout.include_menstrual_his_view, this);
        initFindView(root);
        initClick();
        initRB();
        if (!isEmpty(title)) {
            mTitleTextTv.setText(title);
        }
        typedArray.recycle();
    }

    /**
     * Binds the popups that fill the menopause date, cycle length and period duration, writing
     * each confirmed value into both its text view and the bean.
     */
    private void initClick() {
        // A single menopause popup is created once and reused, so its confirm listener is bound
        // only once. The cycle and duration popups below are created anew on every tap.
        mPopView = new MenstruationPopView(mContext);
        (mPopView.findViewById(R.id.tv_select_confirm)).setOnClickListener(v -> {
            mPop1Str = mPopView.getSelectItemValue();
            mTvTime.setText(mPop1Str);
            mBean.setMenopauseDate(mPop1Str);
            mPopView.dismiss();
        });
        mLlHas.setOnClickListener(v -> {
            mPopView.showPopupWindow();
        });

        mTvMc.setOnClickListener(v -> mTimePickerView.show());
        mTvZq.setOnClickListener(v -> {
            SelectDayPopView view = new SelectDayPopView(mContext);
            view.showPopupWindow();
            (view.findViewById(R.id.tv_select_confirm)).setOnClickListener(v1 -> {
                // The unit is appended before storing, so a selection of 28 becomes "28天" in both
                // the text view and the bean.
                mPop2Str = view.getSelectItemValue() + "天";
                mTvZq.setText(mPop2Str);
                mBean.setMonthliesCycle(mPop2Str);
                view.dismiss();
            });
        });
        mTvTs.setOnClickListener(v -> {
            SelectTsDayPopView view = new SelectTsDayPopView(mContext);
            view.showPopupWindow();
            (view.findViewById(R.id.tv_select_confirm)).setOnClickListener(v12 -> {
                mPop3Str = view.getSelectItemValue() + "天";
                mTvTs.setText(mPop3Str);
                mBean.setMonthliesDay(mPop3Str);
                view.dismiss();
            });
        });
    }

    private void initFindView(View root) {
        mTitleTextTv = (TextView) root.findViewById(R.id.tv_title);
        mTvTime = (TextView) root.findViewById(R.id.tv_menopause_date);
        mTvMc = (TextView) root.findViewById(R.id.tv_mc);
        mTvZq = (TextView) root.findViewById(R.id.tv_zq);
        mTvTs = (TextView) root.findViewById(R.id.tv_ts);
        mRB1 = (RadioGroup) root.findViewById(R.id.check_group1);
        mRB2 = (RadioGroup) root.findViewById(R.id.radio_group2);
        mRB3 = (RadioGroup) root.findViewById(R.id.radio_group3);
        mRB4 = (RadioGroup) root.findViewById(R.id.radio_group4);
        mRB5 = (RadioGroup) root.findViewById(R.id.radio_group5);
        mLlHas = (LinearLayout) root.findViewById(R.id.ll_has);
        mLlNo = (LinearLayout) root.findViewById(R.id.ll_no_jj);
        mIsmenopauseLayout = (LinearLayout) root.findViewById(R.id.ll_ismenopause);
        mEditInputContent = (EditText) root.findViewById(R.id.edit_input_content);
        mMenstrualLayout = (LinearLayout) root.findViewById(R.id.ll_menstrual_layout);
    }

    /**
     * Returns true for a null or zero-length input. A string of only spaces counts as non-empty.
     */
    public boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }

    /**
     * Maps each checked radio id to a fixed string and stores it in the bean. An id that matches
     * none of a group's three options leaves the previous string unchanged, and that string is
     * stored again.
     */
    private void initRB() {
        mRB1.setOnCheckedChangeListener((radioGroup, i) -> {
            // "1" marks the menopause branch and shows its date row. "2" marks the other branch
            // and shows the period-date section.
            if (i == R.id.check_group1_1) {
                mLlHas.setVisibility(VISIBLE);
                mLlNo.setVisibility(GONE);
                mBean.setMenopause("1");
                // Copies the date already shown into the bean when switching branches, so a date
                // picked earlier is kept. An empty text leaves the bean's date as it was.
                if (!mTvTime.getText().toString().isEmpty())
                    mBean.setMenopauseDate(mTvTime.getText().toString());
            } else if (i == R.id.check_group1_2) {
                mLlHas.setVisibility(GONE);
                mLlNo.setVisibility(VISIBLE);
                mBean.setMenopause("2");
                if (!mTvMc.getText().toString().isEmpty())
                    mBean.setMonthliesDate(mTvMc.getText().toString());
            }
        });
        mRB2.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radio_group2_1) {
                mRB2Str = "少";
            } else if (i == R.id.radio_group2_2) {
                mRB2Str = "正常";
            } else if (i == R.id.radio_group2_3) {
                mRB2Str = "多";
            }
            mBean.setMonthliesAmount(mRB2Str);
        });
        mRB3.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radio_group3_1) {
                mRB3Str = "鲜红";
            } else if (i == R.id.radio_group3_2) {
                mRB3Str = "暗红";
            } else if (i == R.id.radio_group3_3) {
                mRB3Str = "黑褐色";
            }

            mBean.setMonthliesColor(mRB3Str);
        });
        mRB4.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radio_group4_1) {
                mRB4Str = "无";
            } else if (i == R.id.radio_group4_2) {
                mRB4Str = "少量";
            } else if (i == R.id.radio_group4_3) {
                mRB4Str = "多";
            }
            mBean.setMonthliesClot(mRB4Str);
        });
        mRB5.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radio_group5_1) {
                mRB5Str = "从不";
            } else if (i == R.id.radio_group5_2) {
                mRB5Str = "偶尔";
            } else if (i == R.id.radio_group5_3) {
                mRB5Str = "经常";
            }
            mBean.setMonthliesMenalgia(mRB5Str);
        });
    }

    /**
     * Only the free-text note is read at call time; every other field was written into mBean as
     * the user made choices. The returned bean is the same instance the widget keeps editing.
     */
    public MenstrualHistoryBean getValue() {
        if (mBean != null) {
            mBean.setOther(mEditInputContent.getText().toString());
        }
        return mBean;
    }

    /**
     * Builds a year-month-day picker whose initial selection and upper bound are both the moment
     * of construction, with a lower bound of 1970-01-01.
     */
    private void initPicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The range ends at the current time, so future dates cannot be picked.
        startDate.set(1970, Calendar.JANUARY, 1);
        // Runs when returnData is invoked from the custom confirm button. It formats the chosen
        // date and stores it as the period date.
        mTimePickerView = new TimePickerBuilder(mContext, (date, v) -> {
            mSelectDate = getTime(date);
            mTvMc.setText(mSelectDate);
            mBean.setMonthliesDate(mSelectDate);
        }).setDate(selectedDate).setRangDate(startDate, selectedDate)
                .setLayoutRes(R.layout.pop_select_usage_dose_time_n, view -> {
                    TextView btnSubmit = (TextView) view.findViewById(R.id.btn_complete);
                    TextView ivCancel = (TextView) view.findViewById(R.id.btn_cancel);
                    btnSubmit.setOnClickListener(v -> {
                        mTimePickerView.returnData();
                        mTimePickerView.dismiss();
                    });
                    ivCancel.setOnClickListener(v -> mTimePickerView.dismiss());
                }).setContentTextSize(16).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .build();
    }

    /**
     * Formats a date with zero-padded month and day, so month 3, day 5 yields "03月05日" after the
     * year and "年".
     */
    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    /**
     * Gynaecology shows the structured menstrual section and hides the free-text box; otherwise
     * the reverse. getValue still reads the free-text box in both cases.
     */
    public void setDep(boolean isGynaecology) {
        this.isGynaecology = isGynaecology;
        if (isGynaecology) {
            mEditInputContent.setVisibility(GONE);
            mMenstrualLayout.setVisibility(VISIBLE);
        } else {
            mEditInputContent.setVisibility(VISIBLE);
            mMenstrualLayout.setVisibility(GONE);
        }
    }

    /**
     * When true, hides the menopause question and shows the period-detail section. When false,
     * nothing changes.
     */
    public void isChildren(boolean b) {
        if (b) {
            mIsmenopauseLayout.setVisibility(GONE);
            mLlNo.setVisibility(VISIBLE);
        }
    }

    public boolean isGynaecology() {
        return isGynaecology;
    }

    public void setData(MenstrualHistoryBean menstrualHistoryBean) {
        // A null argument installs a fresh empty bean, and the widgets keep whatever they were
        // showing before.
        mBean = menstrualHistoryBean != null ? menstrualHistoryBean : new MenstrualHistoryBean();
        if (menstrualHistoryBean != null) {
            // Both date texts are set before mRB1.check runs below, because that check can fire
            // the group-1 listener, which copies these texts back into the bean.
            if (mBean.getMonthliesDate() != null && !mBean.getMonthliesDate().isEmpty())
                mTvMc.setText(mBean.getMonthliesDate());
            else
                mTvMc.setText("");
            if (mBean.getMenopauseDate() != null && !mBean.getMenopauseDate().isEmpty())
                mTvTime.setText(mBean.getMenopauseDate());
            else
                mTvTime.setText("");
            // "1" and "2" match the values the group-1 listener writes. Any other value leaves the
            // radio group as it was and shows the period-detail section.
            if ("1".equals(mBean.isMenopause())) {
                mRB1.check(R.id.check_group1_1);
                mLlHas.setVisibility(VISIBLE);
                mLlNo.setVisibility(GONE);
            } else if ("2".equals(mBean.isMenopause())) {
                mRB1.check(R.id.check_group1_2);
                mLlHas.setVisibility(GONE);
                mLlNo.setVisibility(VISIBLE);
            } else {
                mLlHas.setVisibility(GONE);
                mLlNo.setVisibility(VISIBLE);
            }
            // These two values are set as given, so a null or empty value clears the text views.
            mTvZq.setText(mBean.getMonthliesCycle());
            mTvTs.setText(mBean.getMonthliesDay());

            // Each check call may fire its group's listener, which writes the same string back
            // into the bean. Values outside the three known options leave the group's selection
            // unchanged.
            if (!StringUtils.isEmpty(mBean.getMonthliesAmount()))
                switch (mBean.getMonthliesAmount()) {
                    case "少":
                        mRB2.check(R.id.radio_group2_1);
                        break;
                    case "正常":
                        mRB2.check(R.id.radio_group2_2);
                        break;
                    case "多":
                        mRB2.check(R.id.radio_group2_3);
                        break;
                }
            if (!StringUtils.isEmpty(mBean.getMonthliesColor()))
                switch (mBean.getMonthliesColor()) {
                    case "鲜红":
                        mRB3.check(R.id.radio_group3_1);
                        break;
                    case "暗红":
                        mRB3.check(R.id.radio_group3_2);
                        break;
                    case "黑褐色":
                        mRB3.check(R.id.radio_group3_3);
                        break;
                }
            if (!StringUtils.isEmpty(mBean.getMonthliesClot()))
                switch (mBean.getMonthliesClot()) {
                    case "无":
                        mRB4.check(R.id.radio_group4_1);
                        break;
                    case "少量":
                        mRB4.check(R.id.radio_group4_2);
                        break;
                    case "多":
                        mRB4.check(R.id.radio_group4_3);
                        break;
                }
            if (!StringUtils.isEmpty(mBean.getMonthliesMenalgia()))
                switch (mBean.getMonthliesMenalgia()) {
                    case "从不":
                        mRB5.check(R.id.radio_group5_1);
                        break;
                    case "偶尔":
                        mRB5.check(R.id.radio_group5_2);
                        break;
                    case "经常":
                        mRB5.check(R.id.radio_group5_3);
                        break;
                }
            // The note is restored whatever the department mode, so it survives a later switch of
            // visibility by setDep.
            mEditInputContent.setText(mBean.getOther());
        }
    }
}

/*
 * Shows an empty-state panel with an icon, a content line and a message line, all inflated from a
 * layout. The constructor first copies the XML attributes into fields and then calls initView,
 * which applies them to the views. The setters change those same views afterwards. The stored
 * attribute content also serves as the fallback text in setEmptyContent(int).
 */
package com.yx.hospitalonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yx.hospitalonline.R;
import com.yx.hospitalonline.utils.StringUtils;

public class TJEmptyView extends LinearLayout {
    ImageView IVIcon;
    TextView tvContent;
    TextView tvMessage;
    private Context mContext;
    private int iconResource;
    private CharSequence content;
    private CharSequence message;
    private CharSequence mBtnTitle;

    /**
     * Only the XML constructors exist, and this one passes defStyleAttr 0, so no theme default
     * style is applied.
     */
    public TJEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TJEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute values are copied into fields before recycle, because the TypedArray must not
        // be read after it is recycled. A missing text attribute yields null, and a missing icon
        // yields 0.
        TypedArray ob = context.obtainStyledAttributes(attrs, R.styleable.EmptyViewAtt, defStyleAttr, 0);
        content = ob.getText(R.styleable.EmptyViewAtt_emptyContent);
        message = ob.getText(R.styleable.EmptyViewAtt_emptyMessage);
        iconResource = ob.getResourceId(R.styleable.EmptyViewAtt_emptyIcon, 0);
        mBtnTitle = ob.getText(R.styleable.EmptyViewAtt_emptyBtnTitle);
        ob.recycle();

        initView(context);
    }

    private void initView(Context mcontext) {
        this.mContext = mcontext;

        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // lookups below search this view's own subtree.
        View view = LayoutInflater.from(mcontext).inflate(R.layout.view_empty_layout, this);

        IVIcon = view.findViewById(R.id.img_icon);
        tvContent = view.findViewById(R.id.tv_content);
        tvMessage = view.findViewById(R.id.tv_message);
        // A value of 0 means no icon attribute was set, so the layout's own image is kept.
        if (0 != iconResource) {
            IVIcon.setImageResource(iconResource);
        }
        // TextUtils.isEmpty treats both null and "" as empty, so an absent attribute leaves the
        // layout's text unchanged.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // The message view is only forced visible here. Otherwise it keeps whatever visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(VISIBLE);
            tvMessage.setText(message);
        }
    }


    /**
     * Empty content hides the text; a non-empty value shows it again.
     */
    public void setEmptyContent(String content) {
        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(GONE);
        } else {
            tvContent.setVisibility(VISIBLE);
        }
        tvContent.setText(content);
    }

    public void setEmptyContentColor(int contentColor) {
        // The argument is a colour resource id, not an ARGB value. ContextCompat resolves it and
        // throws if the id does not exist.
        tvContent.setTextColor(ContextCompat.getColor(mContext, contentColor));
    }

    public void setEmptyContent(int resid) {
        // -1 hides the text and restores the attribute content. Other values show the text; 0 or
        // below restore the attribute content.
        if (resid == -1) {
            tvContent.setVisibility(GONE);
        } else {
            tvContent.setVisibility(VISIBLE);
        }
        // For example, 0 shows the view but sets the attribute content, which is null (an empty
        // line) if no emptyContent attribute was given.
        if (resid > 0) {
            tvContent.setText(resid);
        } else {
            tvContent.setText(content);
        }
    }

    public void setEmptyImage(int resourceid) {
        IVIcon.setImageResource(resourceid);
    }

    /**
     * Only the text changes here. The visibility stays as the layout or the constructor left it.
     */
    public void setEmptyMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * Takes a string resource id, which TextView resolves and throws on if it is unknown.
     */
    public void setEmptyMessage(int resMessgeId) {
        tvMessage.setText(resMessgeId);
    }
}

/*
 * Shows a non-cancelable dialog with a title, an organisation name and an image fetched from the
 * server. The user can save that image to the gallery or send it through WeChat. The caller must
 * set fragment arguments holding imgUrl, title and orgName before the view is created. The full
 * image URL is DataLayer's server base joined with imgUrl. Glide loads it asynchronously and sets
 * canSave once it is shown, which gates saving. Sending copies that same URL into shareBean, and
 * shareWc builds the WeChat share parameters from it.
 */
package com.yx.hospitalonline.ui.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yx.hospitalonline.R;
import com.yx.hospitalonline.bean.result.ShareBean;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.utils.SaveImageUtils;

import java.util.HashMap;

public class YaoXieErWeiMaDialog extends DialogFragment {
    private ImageView mIv_close, imgEWM;
    private TextView tvOrgName;
    private Context context;
    /**
     * Becomes true only when Glide delivers the image; a failed load keeps saving disabled.
     */
    private boolean canSave = false;
    /**
     * Only imageUrl is ever set here; the other share fields keep the bean's initial values.
     */
    private ShareBean shareBean = new ShareBean();

    public YaoXieErWeiMaDialog(Context context) {
        this.context = context;
    }

    /**
     * Used when the framework recreates the fragment; onAttach then supplies the context.
     */
    public YaoXieErWeiMaDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context given to the constructor takes precedence over the one passed at attach.
        if (this.context == null) {
            this.context = context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Colour 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back presses and outside taps no longer dismiss the dialog; in this class only the close
        // icon does.
        setCancelable(false);
        // Throws if no arguments were set; a missing key gives null, which the text views show as
        // empty text.
        String imgUrl = getArguments().getString("imgUrl");
        String title = getArguments().getString("title");
        String orgName = getArguments().getString("orgName");
        View view = inflater.inflate(R.layout.dialog_yao_xie_er_wei_ma, null);
        mIv_close = view.findViewById(R.id.iv_close);
        tvOrgName = view.findViewById(R.id.tvOrgName);
        imgEWM = view.findViewById(R.id.imgEWM);
        TextView tvTitle = view.findViewById(io.rong.imkit.R.id.tv_title);
        tvTitle.setText(title);
        tvOrgName.setText(orgName);
        mIv_close.setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvSave).setOnClickListener(v -> {
            // The cast assumes Glide set a BitmapDrawable; canSave ensures a loaded drawable is
            // present.
            if (canSave) {
                Bitmap bitmap = ((BitmapDrawable) imgEWM.getDrawable()).getBitmap();
                SaveImageUtils.saveImageToGallery(context, bitmap);
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        // Plain concatenation: the server base and imgUrl must already join correctly, with
        // exactly one separator between them.
        Glide.with(context).load(DataLayer.serverUrl(context) + imgUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imgEWM.setImageDrawable(resource);
                canSave = true;
            }
        });
        view.findViewById(R.id.llSend).setOnClickListener(v -> {
            // WeChat receives the image by URL, not the bitmap shown in the dialog.
            shareBean.setImageUrl(DataLayer.serverUrl(context) + imgUrl);
            shareWc();
        });
        return view;
    }


    /**
     * 微信分享
     *
     */
    private void shareWc() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareBean.getTitle());
        sp.setUrl(shareBean.getUrl());
        sp.setImageUrl(shareBean.getImageUrl());
        sp.setShareType(shareBean.getShareType());
        sp.setText(shareBean.getText());
        // The listener is attached before share() so the result reaches it.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p0, int p1, HashMap p2) {

            }

            @Override
            public void onError(Platform p0, int p1, Throwable p2) {
                ToastUtils.showShort("分享失败\n" + (p2 == null ? null : p2.getMessage()));
            }

            @Override
            public void onCancel(Platform p0, int p1) {
                ToastUtils.showShort("分享已取消");
            }
        });
        // Returns without waiting. Success is silent, while error and cancel each show a toast.
        wechat.share(sp);
    }
}

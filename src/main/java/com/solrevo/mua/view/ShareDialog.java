/*
 * Builds a bottom share sheet in code and opens it on request. The constructor assembles a
 * vertical layout with a title row, a row of three equal-width targets and a cancel row. Each
 * target dismisses the dialog, then calls the matching OnShare method with a new helper built on
 * the same Activity. Callers set the callback with setCallback before the sheet can be tapped,
 * then call show.
 */
package com.solrevo.mua.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.wxapi.WeiXinHelper;

/**
 * A sheet at the bottom of the screen with the share targets Weibo, WeChat and Moments. Tapping a
 * target closes the sheet and hands the caller's OnShare the helper for that target.
 */
public class ShareDialog {

    public interface OnShare {
        void weibo(ShareUtils shareUtils);

        void wechat(WeiXinHelper weiXinHelper);

        void circle(WeiXinHelper weiXinHelper);
    }

    private final Activity mActivity;
    private final Dialog mDialog;
    /**
     * Read only when a target is tapped, not when the sheet is built, so it can be set or changed
     * after construction; it must be non-null by then.
     */
    private OnShare mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
        // A sheet starts with no shared show; a show's share puts its id after this.
        MuaApp.sharedObj.remove("sharedShowId");
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the sheet closes it without any callback.
        mDialog.setCanceledOnTouchOutside(true);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = createItem("分享到");
        title.setTextColor(Color.GRAY);
        layout.addView(title);

        LinearLayout targets = new LinearLayout(activity);
        targets.setOrientation(LinearLayout.HORIZONTAL);
        targets.addView(createTarget("微博", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mCallback.weibo(new ShareUtils(mActivity));
            }
        }));
        targets.addView(createTarget("微信好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mCallback.wechat(new WeiXinHelper(mActivity));
            }
        }));
        targets.addView(createTarget("朋友圈", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mCallback.circle(new WeiXinHelper(mActivity));
            }
        }));
        layout.addView(targets);

        TextView cancel = createItem("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        layout.addView(cancel);

        // The content is set once here; show only changes where the window is placed.
        mDialog.setContentView(layout);
    }

    public void setCallback(OnShare callback) {
        mCallback = callback;
    }

    public void show() {
        // A zero margin puts the sheet flush with the bottom edge.
        show(0);
    }

    /**
     * Shows the sheet over the bottom edge, raised by marginBottom pixels (e.g. above a bar the
     * screen keeps at the bottom).
     */
    public void show(int marginBottom) {
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width, with the height of the content; this is applied on every show, after the
        // content view exists.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // With bottom gravity, y is the offset upward from the bottom edge, so 48 lifts the sheet
        // 48 pixels.
        attributes.y = marginBottom;
        window.setAttributes(attributes);
        mDialog.show();
    }

    private TextView createItem(String text) {
        TextView item = new TextView(mActivity);
        // 14 dp is turned into pixels for this screen's density, so the padding keeps the same
        // physical size across densities.
        int padding = DensityUtils.dp2px(mActivity, 14);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setText(text);
        return item;
    }

    private TextView createTarget(String text, View.OnClickListener listener) {
        TextView target = createItem(text);
        // Width 0 with weight 1 shares the row equally, so each of the three targets gets a third.
        target.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        target.setOnClickListener(listener);
        return target;
    }
}

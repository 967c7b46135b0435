/*
 * Builds a two-field form in code and wraps it in an AlertDialog that show() displays. The confirm
 * button passes the trimmed title and address straight to the listener, with no checks, so either
 * may be empty.
 */
package com.solrevo.mua.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrevo.mua.util.DensityUtils;

/**
 * Asks for the title and address of a link tag and hands both to the listener.
 */
public class CreateLinkDialog {

    public interface OnLinkCreateListener {
        /**
         * Both strings are trimmed; neither is checked for content or form.
         */
        void onLinkCreate(String title, String link);
    }

    private final AlertDialog mDialog;
    private final EditText mEditTitle;
    private final EditText mEditLink;

    public CreateLinkDialog(Context context, final OnLinkCreateListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dp2px(context, 16);
        layout.setPadding(padding, padding, padding, 0);

        mEditTitle = new EditText(context);
        mEditTitle.setHint("标题");
        mEditTitle.setSingleLine(true);
        layout.addView(mEditTitle);

        mEditLink = new EditText(context);
        mEditLink.setHint("http://");
        mEditLink.setSingleLine(true);
        // The URI variation asks for a keyboard suited to typing addresses.
        mEditLink.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        layout.addView(mEditLink);

        mDialog = new AlertDialog.Builder(context)
                .setTitle("添加链接")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called on every confirm, whatever the fields hold; cancelling calls
                        // nothing.
                        listener.onLinkCreate(mEditTitle.getText().toString().trim(),
                                mEditLink.getText().toString().trim());
                    }
                })
                .create();
    }

    public void show() {
        mDialog.show();
    }
}

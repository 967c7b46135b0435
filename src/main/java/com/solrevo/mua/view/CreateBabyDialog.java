/*
 * The constructor builds the form and the AlertDialog in code, and show() displays it. The
 * positive button calls create(), which checks the name, reads the gender and the picked day, and
 * posts them to the server. The asynchronous callback then appends the returned profile to the
 * stored list, saves it and notifies the listener, in that order. Nothing changes locally on
 * failure.
 */
package com.solrevo.mua.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for a baby's name, gender and birthday and creates the profile for the current user on
 * the server (UserServer.createBaby). The new profile is added to the locally kept profiles and
 * handed to the listener.
 */
public class CreateBabyDialog {

    /**
     * Called only after the server returns the profile and it has been saved locally.
     */
    public interface OnBabyCreateListener {
        void onBabyCreate(Profile baby);
    }

    /**
     * Gender values of a profile: 1 is a girl, anything else a boy.
     */
    private static final int GENDER_GIRL = 1;
    private static final int GENDER_BOY = 0;

    private final Activity mActivity;
    private final OnBabyCreateListener mListener;
    private final AlertDialog mDialog;
    private final EditText mEditName;
    /**
     * Only the girl button is kept; gender is read from it alone, so any other state means boy.
     */
    private final RadioButton mRadioGirl;
    private final DatePicker mDatePicker;

    public CreateBabyDialog(Activity activity, OnBabyCreateListener listener) {
        mActivity = activity;
        mListener = listener;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp is converted to pixels for the left, top and right padding; the bottom stays 0.
        int padding = DensityUtils.dp2px(activity, 16);
        layout.setPadding(padding, padding, padding, 0);

        mEditName = new EditText(activity);
        mEditName.setHint("宝贝的名字");
        mEditName.setSingleLine(true);
        layout.addView(mEditName);

        RadioGroup gender = new RadioGroup(activity);
        gender.setOrientation(RadioGroup.HORIZONTAL);
        mRadioGirl = new RadioButton(activity);
        mRadioGirl.setText("女孩");
        RadioButton radioBoy = new RadioButton(activity);
        radioBoy.setText("男孩");
        gender.addView(mRadioGirl);
        gender.addView(radioBoy);
        // Girl is preselected, so one of the two buttons is always checked.
        gender.check(mRadioGirl.getId());
        layout.addView(gender);

        mDatePicker = new DatePicker(activity);
        mDatePicker.setCalendarViewShown(false);
        // Days after today cannot be picked, so a birthday is never in the future.
        mDatePicker.setMaxDate(System.currentTimeMillis());
        layout.addView(mDatePicker);

        mDialog = new AlertDialog.Builder(activity)
                .setTitle("添加宝贝信息")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The actual work runs in create(); the builder's button closes the
                        // dialog.
                        create();
                    }
                })
                .create();
    }

    public void show() {
        mDialog.show();
    }

    private void create() {
        // Trimmed, so a name of only spaces counts as empty and stops the request.
        String name = mEditName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mActivity, "请填写宝贝的名字", Toast.LENGTH_SHORT).show();
            return;
        }
        int gender = mRadioGirl.isChecked() ? GENDER_GIRL : GENDER_BOY;

        // The chosen day at local midnight, sent as the server's UTC ISO time.
        Calendar birthday = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds; without it the current time of day
        // would be kept in the birthday.
        birthday.clear();
        birthday.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        // With the UTC zone, local midnight moves by the device offset: in UTC+8 the picked day is
        // sent as 16:00 of the day before.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The request is made for the uid kept in LocalDataManager.
        Agent.getUserServer().createBaby(LocalDataManager.getUid(), name, format.format(birthday.getTime()),
                gender, new Callback<Profile>() {
                    @Override
                    public void success(Profile profile, Response response) {
                        // No profiles stored yet gives null, so a new list is started.
                        ArrayList<Profile> profiles = LocalDataManager.getProfiles();
                        if (profiles == null) {
                            profiles = new ArrayList<>();
                        }
                        profiles.add(profile);
                        // Saved before the listener runs, so the listener already finds the new
                        // profile in local data.
                        LocalDataManager.saveProfiles(profiles);
                        mListener.onBabyCreate(profile);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure only a toast is shown; nothing is saved and the listener is
                        // not called.
                        Toast.makeText(mActivity, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

/*
 * Shows a birthday picker screen and passes the chosen date on through a callback. Tapping the
 * birthday field opens a date wheel limited to 1 January 1900 through today. The chosen date is
 * stored as a fixed yyyyMMdd string and shown in a form that depends on the app language. The
 * confirm button hands the stored string to the callback set through setOnNextCallBack, so that
 * setter must run before confirm is tapped. The close button removes the current user, and for a
 * local guest also the guest, then replaces this screen with the quick login screen.
 */
package com.taltator.norravia.core.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.utils.AppUtils;
import com.taltator.norravia.core.utils.DataUtils;
import com.taltator.norravia.core.utils.DeviceUtils;
import com.taltator.norravia.core.views.contrarywind.pickerview.builder.TimePickerBuilder;
import com.taltator.norravia.core.views.contrarywind.pickerview.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BirthdayKRFragment extends AbsFragment implements View.OnClickListener {
    private TextView tvBirthday;
    private LinearLayout llMoneyTip;
    private TextView tvMoneyTip, tvMoneyTip1;
    private Button btnConfirm;

    /**
     * dataStr stays null until a date has been picked, so confirming first passes null to onNext.
     */
    private String dataStr, extraData;

    private void setTopLayout() {
        ivBack.setVisibility(View.INVISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        lineTitle.setVisibility(View.GONE);
        ivTitle.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
    }

    private void showBirthday() {
        Calendar startCalendar = Calendar.getInstance();
        // Months are zero-based, so (1900, 0, 1) is 1 January 1900, and the time of day keeps the
        // current clock value.
        startCalendar.set(1900, 0, 1);
        Calendar endCalendar = Calendar.getInstance();
        // The range ends on today's date, which is also the initial selection, so no future
        // birthday can be chosen.
        endCalendar.set(endCalendar.get(Calendar.YEAR),
                endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH));

        TimePickerBuilder pvTimeBuilder = new TimePickerBuilder(mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // This fixed form is the value later passed to onNext; for example, 5 March 1990
                // becomes "19900305".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                dataStr = DataUtils.dateToString(dateFormat, date);

                // Any language other than English, Korean, Japanese, French or German leaves text
                // empty, so the field stays blank even though dataStr has been set.
                String text = "";
                String language = AppUtils.getAppLanguageSame();
                if (TextUtils.equals(Locale.ENGLISH.getLanguage(), language)) {
                    // For example, 5 March 1990 is shown as "03/05/1990"; French and German below
                    // give "05/03/1990".
                    dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    text = DataUtils.dateToString(dateFormat, date);
                } else if (TextUtils.equals(Locale.KOREAN.getLanguage(), language)) {
                    dateFormat = new SimpleDateFormat("yyyy년MM월dd일");
                    text = DataUtils.dateToString(dateFormat, date);
                } else if (TextUtils.equals(Locale.JAPANESE.getLanguage(), language)) {
                    dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    text = DataUtils.dateToString(dateFormat, date);
                } else if (TextUtils.equals(Locale.FRENCH.getLanguage(), language)
                        || TextUtils.equals(Locale.GERMAN.getLanguage(), language)) {
                    dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    text = DataUtils.dateToString(dateFormat, date);
                }

                tvBirthday.setText(text);
            }
        });

        pvTimeBuilder
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.confirm))
                .setContentTextSize(DeviceUtils.px2dip(mActivity, getResources().getDimension(R.dimen.sp16)))
                .setTitleSize(DeviceUtils.px2dip(mActivity, getResources().getDimension(R.dimen.sp16)))
                .isCyclic(false)
                .setSubmitColor(0xFF000000)
                .setCancelColor(0xFF000000)
                .setDate(endCalendar)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("", "", "", "", "", "")
                .build()
                .show();
    }

    private void showTip() {
        // INVISIBLE keeps the tip row's space in the layout while hiding it, unlike GONE.
        llMoneyTip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_birthday_select_kr;
    }

    @Override
    protected void initView(View root) {
        setTopLayout();

        // Close logs out: a local guest login removes both the guest and the current user, any
        // other login removes only the current user, and quick login then replaces this screen
        // without a back entry.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserConfig userConfig = UserConfig.getCurrentUser();
                if (userConfig.isLoginLocalGuest()) {
                    userConfig.removeGuestAndCurrentUser();
                } else {
                    userConfig.removeCurrentUser();
                }

                LoginQuickFragment loginQuickFragment = new LoginQuickFragment();
                FragmentOperateManager.getInstance().replaceFragmentNotBack(loginQuickFragment);
            }
        });

        tvBirthday = root.findViewById(R.id.tv_birthday);
        llMoneyTip = root.findViewById(R.id.ll_money_tip);
        tvMoneyTip = root.findViewById(R.id.tv_money_tip);
        tvMoneyTip1 = root.findViewById(R.id.tv_money_tip1);
        btnConfirm = root.findViewById(R.id.btn_confirm);

        tvBirthday.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        showTip();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_birthday) {
            showBirthday();
        } else if (v.getId() == R.id.btn_confirm) {
            // onNextCallBack is null unless setOnNextCallBack was called earlier, so this call
            // requires that setup.
            onNextCallBack.onNext(dataStr);
        }
    }

    private OnNextCallBack onNextCallBack;
    public interface OnNextCallBack {
        void onNext(String birthday);
    }
    /**
     * Stores extraData and the callback together and replaces any earlier callback.
     */
    public void setOnNextCallBack(String extraData, OnNextCallBack callBack) {
        this.extraData = extraData;
        onNextCallBack = callBack;
    }
}

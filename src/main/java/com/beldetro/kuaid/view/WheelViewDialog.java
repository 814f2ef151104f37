/*
 * Lets the user pick a pickup time on three linked wheels: day, hour and minute. The day wheel
 * starts on its blank entry, with a lone immediate-pickup hour. Choosing today or tomorrow refills
 * the hour and minute arrays and rebinds fresh adapters, while moving the hour wheel resets the
 * minute wheel. The todayhour field marks that today has no hours left, and confirm then shows a
 * toast instead of calling the listener. Views are looked up in onCreate, so the wheels exist only
 * once the dialog is first shown.
 */
package com.beldetro.kuaid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gc.materialdesign.wheel.ArrayWheelAdapter;
import com.gc.materialdesign.wheel.OnWheelChangedListener;
import com.gc.materialdesign.wheel.WheelView;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.util.ToastUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelViewDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private WheelView daywheel;
    private WheelView hourwheel;
    private WheelView mnutiewheel;
    private String[] days = new String[]{"", "今天", "明天"};
    private String[] hours;
    private String[] miuntes = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    /**
     * Fixed-size list view over the first twelve five-minute steps. Later reassignments of miuntes
     * never touch that first array, so toStrs can always restore the full set from this list.
     */
    private List<String> minutelist = Arrays.asList(miuntes);
    private ExpressStyleListener expressStyleListener;
    /**
     * Set to 23 only when today is chosen during the last hour of the day. It becomes -1 after the
     * other day choices and is 0 before any choice.
     */
    private int todayhour;

    public WheelViewDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }


    public void setListener(ExpressStyleListener expressStyleListener) {
        this.expressStyleListener = expressStyleListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_view_dialog);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        daywheel = (WheelView) findViewById(R.id.day_wheel);
        hourwheel = (WheelView) findViewById(R.id.hour_wheel);
        mnutiewheel = (WheelView) findViewById(R.id.minute_wheel);
        daywheel.setVisibleItems(7);//设置列表项显示的个数
        hourwheel.setVisibleItems(7);
        mnutiewheel.setVisibleItems(7);
        daywheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), days));
        daywheel.setCurrentItem(0);
        hours = new String[1];
        hours[0] = "立即取件";
        hourwheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), hours));
        hourwheel.setCurrentItem(0);
        miuntes = new String[1];
        // The minute wheel starts with one blank entry to match the lone immediate-pickup hour.
        miuntes[0] = "";
        mnutiewheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), miuntes));
        daywheel.addChangingListener(this);
        // The minute wheel gets no changing listener, so only day and hour changes reach
        // onChanged.
        hourwheel.addChangingListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.select_cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_cancel:
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if (expressStyleListener != null) {
                    Calendar cal = Calendar.getInstance();
                    int nowhour = cal.get(Calendar.HOUR_OF_DAY);
                    // The values sent are the strings at each wheel's current index in the arrays
                    // last bound by updateDate. The dialog closes whether or not the listener ran.
                    if (todayhour != 23) {
                        expressStyleListener.getStyle(days[daywheel.getCurrentItem()], hours[hourwheel.getCurrentItem()], miuntes[mnutiewheel.getCurrentItem()]);
                    } else {
                        ToastUtil.showToast(getContext(), "今天无法预约");
                    }

                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == daywheel) {
            updateDate(daywheel.getCurrentItem());
        } else {
            // Only the hour wheel reaches this branch; a new hour sends the minute wheel back to
            // its first entry.
            mnutiewheel.setCurrentItem(0);
        }
    }

    //设置显示小时跟分钟
    private void updateDate(int currentItem) {
        switch (currentItem) {
            case 0:
                clearOther();
                break;
            case 1:
                getToadyhours();
                break;
            case 2:

                getTomHours();
                break;
            default:
                break;
        }
        // The old adapters still wrap the arrays that were just replaced, so new adapters are
        // needed for the wheels to show the new entries. Both wheels then return to their first
        // item.
        hourwheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), hours));
        mnutiewheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), miuntes));
        hourwheel.setCurrentItem(0);
        mnutiewheel.setCurrentItem(0);
    }

    //选择立即取件之后的设置
    private void clearOther() {
        hours = new String[1];
        hours[0] = "立即取件";
        miuntes = new String[1];
        miuntes[0] = "";
        // Clearing the last-hour flag lets confirm call the listener again after today had been
        // blocked.
        todayhour = -1;
    }

    //选择明天之后的设置
    private void getTomHours() {
        String[] strs = new String[24];
        for (int i = 0; i < 24; i++) {
            // Tomorrow offers every hour from 0 to 23 along with the full minute list.
            strs[i] = String.valueOf(i);
        }
        hours = strs;
        todayhour = -1;
        miuntes = toStrs(minutelist);
    }


    //获取今天剩余的小时
    public void getToadyhours() {
        Calendar cal = Calendar.getInstance();
        int nowhour = cal.get(Calendar.HOUR_OF_DAY);
        int lesthours = 24 - nowhour;
        int houro = nowhour + 1;
        // Today lists the hours after the current one, up to 23. At 14:xx lesthours is 10, giving
        // nine entries "15" to "23"; at 0:xx it gives "1" to "23".
        String[] strs = new String[lesthours - 1];
        for (int i = 0; i < lesthours - 1; i++) {
            strs[i] = String.valueOf(houro);
            ++houro;
        }
        hours = strs;
        miuntes = toStrs(minutelist);
        // At 23:xx the loop above builds an empty array, so both wheels get one blank entry
        // instead and todayhour blocks confirm.
        if (nowhour == 23) {
            todayhour = 23;
            hours = new String[1];
            hours[0] = "";
            miuntes = new String[1];
            miuntes[0] = "";
        }
        Log.e("kdev", miuntes.length + "");

    }

    public String[] toStrs(List<String> list) {
        // Copies the list into a new array, so each caller gets its own array rather than a view
        // of minutelist.
        return list.toArray(new String[list.size()]);
    }

    public interface ExpressStyleListener {
        void getStyle(String day, String hour, String minute);
    }
}

/*
 * Lets the user edit two sets of twelve control values, one for acceleration and one for slowing
 * down, plus a speed shown on a dashboard dial, then stores them and sends them to a device. Each
 * set is three groups, and each group is one two-ended Bar followed by two CustomProgressBar
 * sliders. readAndSaveBars copies the widgets into the shared accelerate and Slow_down arrays
 * before any save or send, and writes them under "controlBean". That key is read back in initView
 * and written again in onStop. init must bind the views before setListener, ShowControl or any
 * dialog touches them, and a "type" value of "1" picks the CN labels and drawables throughout.
 */
package com.solrolin.carmyth.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.solrolin.carmyth.R;
import com.solrolin.carmyth.bean.ControlBean;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.ui.SaveDialogFragment;
import com.solrolin.carmyth.util.CrcUtil;
import com.solrolin.carmyth.util.GetInfoThread;
import com.solrolin.carmyth.util.Utils;
import com.solrolin.carmyth.view.Bar;
import com.solrolin.carmyth.view.CustomProgressBar;
import com.solrolin.carmyth.view.dashboard.DashboardView2;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class ControlFragment extends ReposeBaseFragment implements View.OnClickListener {
    public TextView tv_accelerate_1, tv_accelerate_2, tv_accelerate_3, tv_Slow_down_1, tv_Slow_down_2, tv_Slow_down_3, tv_apply, tv_save;
    public ScrollView mScrollView;
    public LinearLayout ll_Inlet_flow, ll_Slow_down, ll_Engine_torque, ll_Booster_state, ll_accelerate;
    public ImageView ivBianJi1, ivBianJi2, ivBianJi3, img_et_no1, img_et_no2, img_et_no3;
    public Bar bar_accelerate1, bar_accelerate2, bar_accelerate3;
    public CustomProgressBar custom_bar_accelerate1_1, custom_bar_accelerate1_2, custom_bar_accelerate2_1, custom_bar_accelerate2_2, custom_bar_accelerate3_1, custom_bar_accelerate3_2;
    public Bar bar_Slow_down1, bar_Slow_down2, bar_Slow_down3;
    public CustomProgressBar custom_bar_Slow_down1_1, custom_bar_Slow_down1_2, custom_bar_Slow_down2_1, custom_bar_Slow_down2_2, custom_bar_Slow_down3_1, custom_bar_Slow_down3_2;
    public ImageView iv_open_accelerate, iv_open_Slow_down, iv_open_Booster_state, iv_open_Engine_torque, iv_open_Inlet_flow;
    public LinearLayout ll_apply, ll_save;
    /**
     * Label prefixes: index 0 heads the three acceleration groups and index 1 the three slow-down
     * groups, and init appends the group number 1 to 3.
     */
    public String CN[] = new String[]{"", ""};
    public String EN[] = new String[]{"SETTING", "ENGINE DECELERATE INTERVAL"};
    /**
     * Group g (0..2) uses slots 4g and 4g+1 for its Bar's red and blue ends, and 4g+2 and 4g+3 for
     * its two sliders. ShowControl, readAndSaveBars and getStringBuffer all rely on this order,
     * and Slow_down uses the same layout.
     */
    public int accelerate[] = new int[12];
    public int Slow_down[] = new int[12];
    /**
     * Null when nothing has been stored under "controlBean" yet, in which case ShowControl is
     * skipped.
     */
    public ControlBean mControlBean;
    TextView tvCurSpped;
    public DashboardView2 dashboardView2;
    public ImageView ivApply;
    boolean isSetTextMax = false;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_control;
    }

    @Override
    protected void initView() {
        // init must run first, because setListener and ShowControl below dereference the bar
        // fields it assigns.
        setTitleViewHidden(true);

        init();
        // ll_save gets its click listener only here, not in init, so onShow's re-run of init
        // leaves it as set.
        ll_save.setOnClickListener(this);
        setListener();
        mControlBean = (ControlBean) Utils.getObject(getContext(), "controlBean");
        if (mControlBean != null) ShowControl();


        Utils.printHexString(CrcUtil.setParamCRC(new byte[]{}));

    }


    /**
     * Pushes the stored arrays into the widgets using the slot layout of the accelerate field;
     * both arrays need at least twelve entries or indexing throws.
     */
    public void ShowControl() {

        int[] accelerate = mControlBean.getAccelerate();
        int[] slow_down = mControlBean.getSlow_down();
        Log.d("saveObject1", Arrays.toString(accelerate));
        Log.d("saveObject1", Arrays.toString(slow_down));

        bar_accelerate1.setNum(accelerate[0], accelerate[1]);
        custom_bar_accelerate1_1.setNum(accelerate[2]);
        custom_bar_accelerate1_2.setNum(accelerate[3]);
        bar_accelerate2.setNum(accelerate[4], accelerate[5]);
        custom_bar_accelerate2_1.setNum(accelerate[6]);
        custom_bar_accelerate2_2.setNum(accelerate[7]);
        bar_accelerate3.setNum(accelerate[8], accelerate[9]);
        custom_bar_accelerate3_1.setNum(accelerate[10]);
        custom_bar_accelerate3_2.setNum(accelerate[11]);


        bar_Slow_down1.setNum(slow_down[0], slow_down[1]);
        custom_bar_Slow_down1_1.setNum(slow_down[2]);
        custom_bar_Slow_down1_2.setNum(slow_down[3]);
        bar_Slow_down2.setNum(slow_down[4], slow_down[5]);
        custom_bar_Slow_down2_1.setNum(slow_down[6]);
        custom_bar_Slow_down2_2.setNum(slow_down[7]);
        bar_Slow_down3.setNum(slow_down[8], slow_down[9]);
        custom_bar_Slow_down3_1.setNum(slow_down[10]);
        custom_bar_Slow_down3_2.setNum(slow_down[11]);


    }

    /**
     * Chains each set's bars so that releasing one bar moves the starting point of the bars after
     * it; the third bar of each set has no followers.
     */
    public void setListener() {

        bar_accelerate1.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int setStart) {
                // round up to the next multiple of Bar.per
                int start = setStart;
                // With a per of 10, a setStart of 23 becomes 23 + 10 - 3 = 30, while 30 stays 30.
                if (setStart % Bar.per != 0) {
                    start = setStart + Bar.per - (setStart % Bar.per);
                }
                // Both later bars start at the rounded value and are set to an empty range there,
                // so whatever they held before is replaced.
                bar_accelerate2.start = start;
                bar_accelerate3.start = start;
                bar_accelerate2.setNum(start, start);
                bar_accelerate3.setNum(start, start);
                Log.i("", "setStart" + setStart);
            }
        });
        bar_accelerate2.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int setStart) {
                // Same rounding as for the first bar, but only bar 3 follows bar 2.
                if (setStart % Bar.per != 0) {
                    setStart = setStart + Bar.per - (setStart % Bar.per);
                }
                bar_accelerate3.start = setStart;
                bar_accelerate3.setNum(setStart, setStart);


            }
        });
        bar_accelerate3.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int setStart) {


            }
        });


        // Unlike the acceleration chain, the slow-down chain passes setStart through unrounded via
        // setStart() and does not reset the later bars' values.
        bar_Slow_down1.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int setStart) {
                bar_Slow_down2.setStart(setStart);
                bar_Slow_down3.setStart(setStart);
            }
        });
        bar_Slow_down2.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int setStart) {
                bar_Slow_down3.setStart(setStart);

            }
        });
        bar_Slow_down3.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int setStart) {


            }
        });
    }

    /**
     * Overwrites the shared arrays in place, so a bean built from them and any later send see
     * these values. An IOException while storing is only printed, and the arrays stay filled.
     */
    public void readAndSaveBars() {

        accelerate[0] = bar_accelerate1.getRed();
        accelerate[1] = bar_accelerate1.getBlue();
        accelerate[2] = custom_bar_accelerate1_1.getNum();
        accelerate[3] = custom_bar_accelerate1_2.getNum();
        accelerate[4] = bar_accelerate2.getRed();
        accelerate[5] = bar_accelerate2.getBlue();
        accelerate[6] = custom_bar_accelerate2_1.getNum();
        accelerate[7] = custom_bar_accelerate2_2.getNum();
        accelerate[8] = bar_accelerate3.getRed();
        accelerate[9] = bar_accelerate3.getBlue();
        accelerate[10] = custom_bar_accelerate3_1.getNum();
        accelerate[11] = custom_bar_accelerate3_2.getNum();

        Slow_down[0] = bar_Slow_down1.getRed();
        Slow_down[1] = bar_Slow_down1.getBlue();
        Slow_down[2] = custom_bar_Slow_down1_1.getNum();
        Slow_down[3] = custom_bar_Slow_down1_2.getNum();
        Slow_down[4] = bar_Slow_down2.getRed();
        Slow_down[5] = bar_Slow_down2.getBlue();
        Slow_down[6] = custom_bar_Slow_down2_1.getNum();
        Slow_down[7] = custom_bar_Slow_down2_2.getNum();
        Slow_down[8] = bar_Slow_down3.getRed();
        Slow_down[9] = bar_Slow_down3.getBlue();
        Slow_down[10] = custom_bar_Slow_down3_1.getNum();
        Slow_down[11] = custom_bar_Slow_down3_2.getNum();
        ControlBean bean = new ControlBean();

        // The bean holds the field arrays themselves, so a later readAndSaveBars changes what it
        // refers to.
        bean.setAccelerate(accelerate);
        bean.setSlow_down(Slow_down);

        try {
            Utils.saveObject(Utils.serialize(bean), getContext(), "controlBean");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("accelerate", Arrays.toString(accelerate));

    }


    @Override
    public void onShow() {
        // Marks the control tab in MainActivity, then re-binds views and rebuilds labels so a
        // change of "type" shows up.
        super.onShow();
        ((MainActivity) baseactivity).choose(Constants.TYPE_CONTROL);
        init();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The three edit icons open the min/max dialog for the matching acceleration Bar; the
            // number only sets the dialog title and the cascade in showEditDialogTwo.
            case R.id.ivBianJi1:
                showEditDialogTwo(bar_accelerate1, 1);
                break;
            case R.id.ivBianJi2:
                showEditDialogTwo(bar_accelerate2, 2);
                break;
            case R.id.ivBianJi3:
                showEditDialogTwo(bar_accelerate3, 3);
                break;

            // These icons edit only the first slider of each acceleration group.
            case R.id.img_et_no1:
                showEditDlgOne(custom_bar_accelerate1_1, 1);
                break;
            case R.id.img_et_no2:
                showEditDlgOne(custom_bar_accelerate2_1, 2);
                break;
            case R.id.img_et_no3:
                showEditDlgOne(custom_bar_accelerate3_1, 3);
                break;
            case R.id.iv_open_accelerate:
                showLinearLayout(ll_accelerate, iv_open_accelerate);
                break;
            case R.id.iv_open_Slow_down:
                showLinearLayout(ll_Slow_down, iv_open_Slow_down);
                break;
            case R.id.iv_open_Booster_state:
                showLinearLayout(ll_Booster_state, iv_open_Booster_state);
                break;
            case R.id.iv_open_Engine_torque:
                showLinearLayout(ll_Engine_torque, iv_open_Engine_torque);
                break;
            case R.id.iv_open_Inlet_flow:
                showLinearLayout(ll_Inlet_flow, iv_open_Inlet_flow);
                break;
            case R.id.ll_save:
                // readAndSaveBars already writes "controlBean"; the same arrays are then stored a
                // second time under "mood".
                readAndSaveBars();
                ControlBean bean = new ControlBean();
                bean.setSlow_down(Slow_down);
                bean.setAccelerate(accelerate);
                Log.d("toHexString", Arrays.toString(accelerate));
                Log.d("toHexString", Arrays.toString(Slow_down));
                try {
                    Utils.saveObject(Utils.serialize(bean), getContext(), "mood");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SaveDialogFragment fragment = new SaveDialogFragment();
                // Not cancelable, so the dialog can only be closed by its own controls.
                fragment.setCancelable(false);
                fragment.show(getFragmentManager(), "container");
                break;

            case R.id.ll_apply:
                // Sends the values to the device; see Accelerate for the two transport paths.
                Accelerate();
                break;

        }

    }

    /**
     * Asks for one slider value, accepts 0 to 90 and snaps it to a multiple of 5. The dialog stays
     * open after an error toast and closes only once a value is applied.
     */
    public void showEditDlgOne(CustomProgressBar customProgressBar, int sheding) {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_one, null, false);
        AlertDialog mMaxDialog = new AlertDialog.Builder(getContext())
                .setView(rootView)
                .create();
        mMaxDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMaxDialog.show();
        TextView tvTile = rootView.findViewById(R.id.tvTile);
        final EditText tvNum = rootView.findViewById(R.id.et_num);
        Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
        if (Utils.getValue("type", getContext()).equals("1")) {
            tvTile.setText("" + sheding + "");
        } else {
            tvTile.setText("SETTING" + sheding + "");
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String et_mun = tvNum.getText().toString();
                if (TextUtils.isEmpty(et_mun)) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Please enter the value correctly", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Integer.parseInt throws on text that is not a whole number, and that is not
                // caught here.
                int et_mun_int = Integer.parseInt(et_mun);
                if (et_mun_int > 90 || et_mun_int < 0) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "\u8bf7\u8f93\u51650~90\u4ee5\u5185\u7684\u6570\u503c", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Please enter a value within 0 ~ 90", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // round to the nearest multiple of 5
                double value = Double.parseDouble(et_mun) / 5.0;
                // For example, 37 / 5 = 7.4 rounds to 7, giving 35, and 38 / 5 = 7.6 rounds to 8,
                // giving 40. An integer over 5 never ends in .5, so Math.round's handling of
                // halves never matters.
                Long num = Math.round(value);
                int real_getnum = (int) (5 * num);
                customProgressBar.setNum(real_getnum);

                mMaxDialog.dismiss();

            }
        });
    }

    /**
     * Edits a Bar's max and min in the units the dialog shows, snaps both to multiples of 10,
     * checks them against a floor and against 1000, and converts them to bar units with bigChu.
     * For bars 1 and 2 it then moves the start of the bars after them.
     */
    public void showEditDialogTwo(final Bar barAccelerate, final int sheding) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View rootView = mInflater.inflate(R.layout.dialog_edit_two, null, false);
        AlertDialog mMaxDialog = new AlertDialog.Builder(getContext())
                .setView(rootView)
                .create();
        mMaxDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMaxDialog.show();
        TextView tvTile = rootView.findViewById(R.id.tvTile);
        TextView tvMax = rootView.findViewById(R.id.tvMax);
        TextView tvMin = rootView.findViewById(R.id.tvMin);
        // The floor comes from the edited bar's own blue end for bars 2 and 3; for bar 1 blue
        // stays 0, so the floor is Bar.bigCheng(0).
        int blue = 0;
        if (Utils.getValue("type", getContext()).equals("1")) {
            tvTile.setText("" + sheding);
        } else {
            tvTile.setText("SETTING" + sheding);
        }


        switch (sheding) {
            case 1:

                break;
            case 2:
                blue = bar_accelerate2.blue;
                break;
            case 3:
                blue = bar_accelerate3.blue;
                break;
        }
        String xianMin = Bar.bigCheng(blue);
        // Integer.parseInt requires bigCheng to return a plain integer string.
        final int finalXianMin = Integer.parseInt(xianMin);
        if (Utils.getValue("type", getContext()).equals("1")) {
            tvMax.setText("");
            tvMin.setText("" + finalXianMin + ")");
        } else {
            tvMax.setText("Max(" + 1000 + ")");
            tvMin.setText("Min(" + finalXianMin + ")");
        }
        final EditText etMax = rootView.findViewById(R.id.etMax);
        final EditText etMin = rootView.findViewById(R.id.etMin);
        Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String max = etMax.getText().toString();
                String min = etMin.getText().toString();
                if (TextUtils.isEmpty(max) || TextUtils.isEmpty(min)) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "please input max and min", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                int maxInt = Integer.parseInt(max);
                int minInt = Integer.parseInt(min);

                // round both values to the nearest multiple of 10
                int maxInt_gai = maxInt % 10;
                // A remainder below 5 rounds down and 5 or more rounds up: 123 gives 120, 125
                // gives 130 and 127 gives 130.
                if (maxInt_gai != 0) {
                    if (maxInt_gai < 5) {
                        maxInt -= maxInt_gai;
                    } else {
                        maxInt = maxInt + 10 - maxInt_gai;
                    }
                }
                int minInt_gai = minInt % 10;
                if (minInt_gai != 0) {
                    if (minInt_gai < 5) {
                        minInt -= minInt_gai;
                    } else {
                        minInt = minInt + 10 - minInt_gai;
                    }
                }

                // The checks use the snapped values, so a min of 124 and a max of 121 both become
                // 120 and pass.
                if (minInt > maxInt) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "\u6700\u4f4e\u503c\u5fc5\u987b\u5c0f\u4e8e\u6700\u9ad8\u503c", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "please input current value", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                // The CN branch also resets the min field to the floor; the EN branch only shows a
                // toast.
                if (minInt < finalXianMin) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "\u6700\u4f4e\u503c\u5fc5\u987b\u9ad8\u4e8e" + finalXianMin, Toast.LENGTH_SHORT).show();
                        etMin.setText("" + finalXianMin);
                    } else {
                        Toast.makeText(getContext(), "please input current min value", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Snapping happens first, so 1004 becomes 1000 and passes, while 1005 becomes 1010
                // and is rejected.
                if (maxInt > 1000) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "\u6700\u9ad8\u503c\u5fc5\u987b\u4f4e\u4e8e1000", Toast.LENGTH_SHORT).show();
                        etMax.setText("1000");
                    } else {
                        Toast.makeText(getContext(), "please input current max value", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                // The max goes in the first argument, the slot that ShowControl fills from the red
                // entry.
                barAccelerate.setNum(bigChu(maxInt), bigChu(minInt));
                int barMax = bigChu(maxInt);
                // This repeats the PackUpListener cascade using the new max, but without rounding
                // to Bar.per.
                switch (sheding) {
                    case 1:
                        bar_accelerate2.start = barMax;
                        bar_accelerate3.start = barMax;
                        bar_accelerate2.setNum(barMax, barMax);
                        bar_accelerate3.setNum(barMax, barMax);
                        break;
                    case 2:

                        bar_accelerate3.start = barMax;
                        bar_accelerate3.setNum(barMax, barMax);

                        break;
                    case 3:

                        break;

                }


                mMaxDialog.dismiss();
            }
        });


    }

    /**
     * Lets the user type a speed from 1 to 10000, turns it into a dial angle for dashboardView2
     * and shows the number in tvCurSpped.
     */
    public void showEditDialog(int num) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_speed, null, false);
        final AlertDialog mMaxDialog = new AlertDialog.Builder(getContext())
                .setView(rootView)
                .create();
        mMaxDialog.show();
        final EditText etSpeed = rootView.findViewById(R.id.etSpeed);
        ImageView ivSave = rootView.findViewById(R.id.ivSave);
        ImageView ivTitle = rootView.findViewById(R.id.ivTitle);
        TextView tvShuZhi = rootView.findViewById(R.id.tvShuZhi);
        if (Utils.getValue("type", getContext()).equals("1")) {
            tvShuZhi.setText("");
            ivTitle.setImageResource(R.drawable.cn_dlg_speed_title);
            ivSave.setImageResource(R.drawable.cn_dlg_speed_confirm);
        } else {
            tvShuZhi.setText("");
            ivTitle.setImageResource(R.drawable.en_dlg_speed_title);
            ivSave.setImageResource(R.drawable.en_dlg_speed_confirm);
        }
        //以tvCurSpped为依据
        etSpeed.setText(tvCurSpped.getText());
        // Clamps while typing: above 10000 becomes 10000 and 0 becomes 1. Each setText re-enters
        // afterTextChanged, which then sees an in-range value and stops.
        etSpeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                if (!TextUtils.isEmpty(string)) {
                    if (Integer.parseInt(string) > 10000) {
                        etSpeed.setText("10000");
                    }
                    if (Integer.parseInt(string) == 0) {
                        etSpeed.setText("1");
                    }

                }

            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String objString = etSpeed.getText().toString();
                if (TextUtils.isEmpty(objString)) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "not a empty", Toast.LENGTH_SHORT).show();

                    }
                    return;
                }
                // The clamping is repeated on save, and obj holds the value actually used.
                int obj = Integer.parseInt(objString);
                if (Integer.parseInt(objString) > 10000) {
                    etSpeed.setText("10000");
                    obj = 10000;
                }
                if (Integer.parseInt(objString) == 0) {
                    etSpeed.setText("1");
                    obj = 1;
                }
                // Maps the speed linearly onto 0 to 120 degrees, with 10000 or more pinned at 120.
                int findegree = 0;
                if (obj >= 10000) {
                    findegree = 120;
                } else {
                    BigDecimal x1 = new BigDecimal(120);
                    BigDecimal x2 = new BigDecimal(10000);
                    // 120 / 10000 = 0.012 is exact, so BigDecimal.divide needs no MathContext
                    // here.
                    BigDecimal divide = x1.divide(x2);
                    BigDecimal Obj = new BigDecimal(obj);
                    // toBigInteger truncates the fraction: 2500 gives 30, and 4999 gives 59.988,
                    // which becomes 59.
                    String s = divide.multiply(Obj).toBigInteger().toString();
                    findegree = Integer.parseInt(s);

                }
                dashboardView2.setDegree(findegree);
                tvCurSpped.setText("" + obj);
                mMaxDialog.dismiss();
            }
        });

    }

    /**
     * Converts a dialog value into bar units by dividing by Bar.barWidthbili, then drops any
     * fraction through intValue. The quotient must terminate, or BigDecimal.divide throws
     * ArithmeticException.
     */
    public int bigChu(int one) {
        BigDecimal xiao_BigNum = new BigDecimal(one);
        BigDecimal lv_BigNum = new BigDecimal(xiao_BigNum.divide(Bar.barWidthbili) + "");
        return lv_BigNum.intValue();
    }

    /**
     * Builds the frame for the GetInfoThread path. It reads the widgets, turns each of the 24
     * values into a hex string for Utils.getByte, and joins the acceleration bytes before the
     * slow-down bytes. CrcUtil.setParamCRC then wraps the result, and the '#' byte goes last.
     */
    public byte[] getStringBuffer() {
        readAndSaveBars();
        String[] acceler = new String[12];
        for (int i = 0; i < accelerate.length; i++) {
            // Integer.toHexString writes no leading zeros, so 10 becomes "a" and 255 becomes "ff".
            acceler[i] = Integer.toHexString(accelerate[i]);
        }
        byte[] byte1 = Utils.getByte(acceler);
        String[] Slow = new String[12];
        for (int i = 0; i < Slow_down.length; i++) {
            Slow[i] = Integer.toHexString(Slow_down[i]);
        }
        byte[] byte2 = Utils.getByte(Slow);

        byte[] concat1 = CrcUtil.concatAll(byte1, byte2);
        Utils.printHexString(concat1);
        byte[] concat2 = CrcUtil.concatAll(new byte[]{}, concat1);
        byte[] setParamCRC = CrcUtil.setParamCRC(concat2);
        // trailing '#' terminator
        byte[] bytes = new byte[]{35};
        byte[] concat3 = CrcUtil.concatAll(new byte[]{}, setParamCRC);
        byte[] concat4 = CrcUtil.concatAll(concat3, bytes);
        Utils.printHexString(concat4);
        return concat4;

    }

    /**
     * Sends the command chosen by state over BLE; the ivApplyOn icon passes 1 and ivApplyOff
     * passes 2. Both callbacks ignore the outcome, so failures are not reported.
     */
    public void openModeSwitch(int state) {
        byte[] byte11 = new byte[]{};
        switch (state) {
            case 1:
                byte11 = new byte[]{};
                break;
            case 2:
                byte11 = new byte[]{};
                break;
        }

        MainActivity.bleSendMsg(byte11, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int i, int i1, final byte[] bytes) {

            }

            @Override
            public void onWriteFailure(BleException e) {

            }
        });

    }

    public void setSpeedToBle() {
        // The cast to short keeps the value exactly, because showEditDialog limits it to 10000,
        // below 32767. Text that is not a number makes parseInt throw.
        short curSpeed = (short) Integer.parseInt(tvCurSpped.getText().toString());
        byte[] bytes = Utils.shortToByteArray(curSpeed);
        // The length field is the payload's byte count, also encoded as a short, and it goes ahead
        // of the payload.
        byte[] head_length = Utils.shortToByteArray((short) bytes.length);

        byte[] concat1 = CrcUtil.concatAll(new byte[]{}, head_length);
        byte[] concat2 = CrcUtil.concatAll(concat1, new byte[]{});
        byte[] concat3 = CrcUtil.concatAll(concat2, bytes);
        byte[] concat4 = CrcUtil.concatAll(concat3, new byte[]{});


        // Write results are ignored, and the caller hides ivApply right away whatever happens.
        MainActivity.bleSendMsg(concat4, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int i, int i1, final byte[] bytes) {

            }

            @Override
            public void onWriteFailure(BleException e) {

            }
        });
    }

    /**
     * With BLE ready, only the twelve acceleration values go out, as shorts behind a length field.
     * Otherwise the full acceleration and slow-down frame from getStringBuffer goes to a
     * GetInfoThread, and a Timer checks on it.
     */
    public void Accelerate() {
        if (WifiFragment.bleIsOk()) {
            // Refreshes and stores the arrays from the widgets before they are packed.
            readAndSaveBars();
            byte[] bytes = Utils.shortArrayToByteArray(accelerate);
            byte[] head_length = Utils.shortToByteArray((short) bytes.length);

            byte[] concat1 = CrcUtil.concatAll(new byte[]{}, head_length);
            byte[] concat2 = CrcUtil.concatAll(concat1, new byte[]{});
            byte[] concat3 = CrcUtil.concatAll(concat2, bytes);
            byte[] concat4 = CrcUtil.concatAll(concat3, new byte[]{});
            MainActivity.bleSendMsg(concat4, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, final byte[] bytes) {

                }

                @Override
                public void onWriteFailure(BleException e) {

                }
            });
        } else {
            byte[] stringBuffer = getStringBuffer();
            final GetInfoThread getInfoThread = new GetInfoThread(stringBuffer);
            getInfoThread.start();
            final Timer timer = new Timer();
            // First run is immediate and then every 10 ms on the Timer's own thread, which is why
            // the toasts go through runOnUiThread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // polls until the send has ended, with the box's reply or without one
                        if (getInfoThread.isAlive()) return;
                        String bytes1 = getInfoThread.getBytes();
                        timer.cancel();
                        // An empty reply counts as success and any other text as failure.
                        if ("".equals(bytes1)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Utils.getValue("type", getContext()).equals("1")) {
                                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "submit successfully", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), Utils.getValue("type", getContext()).equals("1") ? "失败" : "fail", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
            }, 0, 10);
        }
    }


    /**
     * Opens or closes a section and swaps its arrow icon, and calls setListener again each time a
     * section opens.
     */
    public void showLinearLayout(LinearLayout view, ImageView iv) {
        int visibility = view.getVisibility();
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.GONE);
            iv.setImageResource(R.mipmap.open_ll);


        } else {
            view.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ll_close);
            setListener();

        }
    }

    /**
     * Binds every view from the inflated layout, hooks up the click and dial listeners, and sets
     * labels and images for the language chosen by "type". It runs from initView and again on
     * every onShow.
     */
    public void init() {
        dashboardView2 = view.findViewById(R.id.dashboardView2);
        // The dialog is seeded from tvCurSpped rather than from the mcurSpeed value passed in.
        view.findViewById(R.id.ivZSSD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(dashboardView2.mcurSpeed);
            }
        });
        view.findViewById(R.id.ivApplyOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModeSwitch(2);
            }
        });
        view.findViewById(R.id.ivApplyOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModeSwitch(1);

            }
        });
        // Sends the current speed, then hides the button until the dial reports a new speed.
        view.findViewById(R.id.ivApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeedToBle();

                ivApply.setVisibility(View.INVISIBLE);
            }
        });
        tvCurSpped = view.findViewById(R.id.tvCurSpped);
        // Dragging the dial updates the number and shows ivApply, so the new speed can be sent.
        dashboardView2.setListener(new DashboardView2.Listener() {
            @Override
            public void backCurSpeed(int speed) {
                tvCurSpped.setText("" + speed);
                ivApply.setVisibility(View.VISIBLE);

            }
        });


        tv_accelerate_1 = view.findViewById(R.id.tv_accelerate);
        tv_accelerate_2 = view.findViewById(R.id.tv_accelerate2);
        tv_accelerate_3 = view.findViewById(R.id.tv_accelerate3);
        tv_Slow_down_1 = view.findViewById(R.id.tv_Slow_down);
        tv_Slow_down_2 = view.findViewById(R.id.tv_Slow_down2);
        tv_Slow_down_3 = view.findViewById(R.id.tv_Slow_down3);
        tv_apply = view.findViewById(R.id.tv_apply);
        tv_save = view.findViewById(R.id.tv_save);

        mScrollView = view.findViewById(R.id.scrollView);

        ll_Inlet_flow = view.findViewById(R.id.ll_Inlet_flow);
        ll_Slow_down = view.findViewById(R.id.ll_Slow_down);
        ll_Engine_torque = view.findViewById(R.id.ll_Engine_torque);
        ll_Booster_state = view.findViewById(R.id.ll_Booster_state);
        ll_accelerate = view.findViewById(R.id.ll_accelerate);


        bar_accelerate1 = view.findViewById(R.id.bar_accelerate1);
        ivBianJi1 = view.findViewById(R.id.ivBianJi1);
        ivBianJi2 = view.findViewById(R.id.ivBianJi2);
        ivBianJi3 = view.findViewById(R.id.ivBianJi3);

        img_et_no1 = view.findViewById(R.id.img_et_no1);
        img_et_no2 = view.findViewById(R.id.img_et_no2);
        img_et_no3 = view.findViewById(R.id.img_et_no3);

        bar_accelerate2 = view.findViewById(R.id.bar_accelerate2);
        bar_accelerate3 = view.findViewById(R.id.bar_accelerate3);
        // Each bar and slider gets the scroll view, so they are given it after all of them have
        // been found.
        bar_accelerate1.setScrollView(mScrollView);
        bar_accelerate2.setScrollView(mScrollView);
        bar_accelerate3.setScrollView(mScrollView);
        bar_Slow_down1 = view.findViewById(R.id.bar_Slow_down1);
        bar_Slow_down2 = view.findViewById(R.id.bar_Slow_down2);
        bar_Slow_down3 = view.findViewById(R.id.bar_Slow_down3);
        bar_Slow_down1.setScrollView(mScrollView);
        bar_Slow_down2.setScrollView(mScrollView);
        bar_Slow_down3.setScrollView(mScrollView);


        custom_bar_accelerate1_1 = view.findViewById(R.id.bar_accelerate1_1);
        custom_bar_accelerate1_2 = view.findViewById(R.id.bar_accelerate1_2);
        custom_bar_accelerate2_1 = view.findViewById(R.id.bar_accelerate2_1);
        custom_bar_accelerate2_2 = view.findViewById(R.id.bar_accelerate2_2);
        custom_bar_accelerate3_1 = view.findViewById(R.id.bar_accelerate3_1);
        custom_bar_accelerate3_2 = view.findViewById(R.id.bar_accelerate3_2);

        custom_bar_accelerate1_1.setScrollView(mScrollView);
        custom_bar_accelerate1_2.setScrollView(mScrollView);
        custom_bar_accelerate2_1.setScrollView(mScrollView);
        custom_bar_accelerate2_2.setScrollView(mScrollView);
        custom_bar_accelerate3_1.setScrollView(mScrollView);
        custom_bar_accelerate3_2.setScrollView(mScrollView);

        custom_bar_Slow_down1_1 = view.findViewById(R.id.bar_Slow_down1_1);
        custom_bar_Slow_down1_2 = view.findViewById(R.id.bar_Slow_down1_2);
        custom_bar_Slow_down2_1 = view.findViewById(R.id.bar_Slow_down2_1);
        custom_bar_Slow_down2_2 = view.findViewById(R.id.bar_Slow_down2_2);
        custom_bar_Slow_down3_1 = view.findViewById(R.id.bar_Slow_down3_1);
        custom_bar_Slow_down3_2 = view.findViewById(R.id.bar_Slow_down3_2);

        custom_bar_Slow_down1_1.setScrollView(mScrollView);
        custom_bar_Slow_down1_2.setScrollView(mScrollView);
        custom_bar_Slow_down2_1.setScrollView(mScrollView);
        custom_bar_Slow_down2_2.setScrollView(mScrollView);
        custom_bar_Slow_down3_1.setScrollView(mScrollView);
        custom_bar_Slow_down3_2.setScrollView(mScrollView);
        ll_save = view.findViewById(R.id.ll_save);
        ll_apply = view.findViewById(R.id.ll_apply);

        iv_open_accelerate = view.findViewById(R.id.iv_open_accelerate);
        iv_open_Slow_down = view.findViewById(R.id.iv_open_Slow_down);
        iv_open_Booster_state = view.findViewById(R.id.iv_open_Booster_state);
        iv_open_Engine_torque = view.findViewById(R.id.iv_open_Engine_torque);
        iv_open_Inlet_flow = view.findViewById(R.id.iv_open_Inlet_flow);


        ivBianJi1.setOnClickListener(this);
        ivBianJi2.setOnClickListener(this);
        ivBianJi3.setOnClickListener(this);

        img_et_no1.setOnClickListener(this);
        img_et_no2.setOnClickListener(this);
        img_et_no3.setOnClickListener(this);

        iv_open_accelerate.setOnClickListener(this);
        iv_open_Slow_down.setOnClickListener(this);
        iv_open_Booster_state.setOnClickListener(this);
        iv_open_Engine_torque.setOnClickListener(this);
        iv_open_Inlet_flow.setOnClickListener(this);

        // ll_save is not registered here; initView does that once.
        ll_apply.setOnClickListener(this);


        ImageView ivZSKZMS = view.findViewById(R.id.ivZSKZMS);
        ImageView ivZSSD = view.findViewById(R.id.ivZSSD);
        ivApply = view.findViewById(R.id.ivApply);
        if (Utils.getValue("type", getContext()).equals("1")) {
            ivZSKZMS.setImageResource(R.drawable.control_zskjms_cn);
            ivZSSD.setImageResource(R.drawable.control_zssd_cn);
            ivApply.setImageResource(R.drawable.control_applay_cn);
            tv_save.setText("");
            tv_apply.setText("");

            tv_accelerate_1.setText(CN[0] + "1");
            tv_accelerate_2.setText(CN[0] + "2");
            tv_accelerate_3.setText(CN[0] + "3");
            tv_Slow_down_1.setText(CN[1] + "1");
            tv_Slow_down_2.setText(CN[1] + "2");
            tv_Slow_down_3.setText(CN[1] + "3");

        } else {
            ivZSKZMS.setImageResource(R.drawable.control_zskjms_en);
            ivZSSD.setImageResource(R.drawable.control_zssd_en);
            ivApply.setImageResource(R.drawable.control_appley_en);
            tv_save.setText("SAVE TO");
            tv_apply.setText("APPLY");


            tv_accelerate_1.setText(EN[0] + "1");
            tv_accelerate_2.setText(EN[0] + "2");
            tv_accelerate_3.setText(EN[0] + "3");
            tv_Slow_down_1.setText(EN[1] + "1");
            tv_Slow_down_2.setText(EN[1] + "2");
            tv_Slow_down_3.setText(EN[1] + "3");
        }


    }

    @Override
    public void onStop() {

        // Persists the current widget values before the fragment stops.
        readAndSaveBars();
        ControlBean bean = new ControlBean();
        bean.setAccelerate(accelerate);
        bean.setSlow_down(Slow_down);

        try {
            Utils.saveObject(Utils.serialize(bean), getContext(), "controlBean");
            Log.d("saveObject", Arrays.toString(accelerate));
            Log.d("saveObject", Arrays.toString(Slow_down));
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}

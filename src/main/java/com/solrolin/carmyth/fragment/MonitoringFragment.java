/*
 * Live engine monitor page. When shown, it marks itself as the chosen page, sets its labels from
 * the stored "type" setting and, if stopped, starts a MonitoringThread. That thread gets a frame
 * made of start byte 0x2A, a CRC-tagged empty payload and end byte 0x23. A Timer sets a listener
 * on the thread every 100 ms; each callback turns reply bytes 5 and 6 into a decimal engine speed.
 * hide() stops both, clears the "choose" preference and sends a frame built the same way through
 * GetInfoThread.
 */
package com.solrolin.carmyth.fragment;

import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.carmyth.R;
import com.solrolin.carmyth.constants.Constants;
import com.solrolin.carmyth.ui.MainActivity;
import com.solrolin.carmyth.util.CrcUtil;
import com.solrolin.carmyth.util.GetInfoThread;
import com.solrolin.carmyth.util.MonitoringThread;
import com.solrolin.carmyth.util.Utils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MonitoringFragment extends ReposeBaseFragment {

    TextView tv_engine_speed,tv_Engine_speed,tv_Engine_torque,tv_Booster_state,tv_Inlet_flow;
    Timer timer;
    public MonitoringThread monitoringThread;
    /**
     * Holds the last parsed speed, so it is shown again when a reply lacks bytes 5 and 6.
     */
    int speed1 =0;
    /**
     * Starts true so the first onShow starts monitoring. onShow clears it and hide sets it again,
     * so showing the page twice does not start a second thread.
     */
    boolean stopped=true;
    @Override
    protected void initView() {
        setTitleViewHidden(true);
        initing();
    }
    private void initing(){
        tv_engine_speed =view.findViewById(R.id.tv_engine_speed);
        tv_Engine_speed=view.findViewById(R.id.tv_Engine_speed);
        tv_Engine_torque=view.findViewById(R.id.tv_Engine_torque);
        tv_Booster_state=view.findViewById(R.id.tv_Booster_state);
        tv_Inlet_flow=view.findViewById(R.id.tv_Inlet_flow);
        String type = Utils.getValue("type",getContext());
        if(type.equals("1")) {
            tv_Engine_speed.setText("");
            tv_Engine_torque.setText("");
            tv_Booster_state.setText("");
            tv_Inlet_flow.setText("");
        }else {
            tv_Engine_speed.setText("ENGINE SPEED");
            tv_Engine_torque.setText("ENGINE TORQUE");
            tv_Booster_state.setText("TURBD PRESSURE");
            tv_Inlet_flow.setText("AIR MASS FLOW");
        }
    }
    @Override
    public void hide() {
        // Needs init to have run first, since timer and monitoringThread are only assigned there.
        timer.cancel();
        monitoringThread.set_run(false);
        Utils.putValue("choose"," ",getContext());
        // init posted the thread to mHandler, so this drops any run still waiting in the queue.
        mHandler.removeCallbacks(monitoringThread);
        stopped=true;
        byte [] b_start = {0x2A};byte [] b_end = {0x23};
        byte [] b_disconnect = CrcUtil.setParamCRC(new byte[] {});
        // Frame layout: 0x2A, then the setParamCRC output, then 0x23.
        byte[] bb_disconnect = CrcUtil.concatAll(CrcUtil.concatAll(b_start,b_disconnect),b_end);
        Utils.printHexString(bb_disconnect);
        new GetInfoThread(bb_disconnect).start();
        Toast.makeText(baseactivity, "", Toast.LENGTH_SHORT).show();
    }

    private Handler mHandler=new Handler();
    private void init() {
        timer = new Timer();
        byte [] b_start = {0x2A};byte [] b_end = {0x23};
        byte[] bb_speed = CrcUtil.concatAll(CrcUtil.concatAll(b_start,CrcUtil.setParamCRC(new byte[] {})),b_end);
        Utils.printHexString(bb_speed);
        monitoringThread = new MonitoringThread(bb_speed, getContext());
        monitoringThread._run=true;
        monitoringThread.start();
        // The thread is both started on its own thread and posted as a Runnable to the main-thread
        // handler, so its run method is entered from both.
        mHandler.post(monitoringThread);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick installs a new listener with the same behaviour. The readings come
                // from the thread; the timer only sets the callback.
                monitoringThread.setListener(new MonitoringThread.Listener() {
                    @Override
                    public void up(String[] s) {
                        // Pad each hex byte to two digits
                        final String[] values = new String[16];
                        // Expects s to hold at least 16 entries, else indexing throws.
                        // Single-digit bytes gain a leading zero, so "a" becomes "0a".
                        for (int i = 0; i <16 ; i++) {
                            values[i]=s[i];
                            if(values[i].length()<2) {
                                values[i]="0"+values[i];
                            }
                        }

                        Log.d("monitoringThread","bb"+ Arrays.toString(values));
                        baseactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Bytes 5 and 6 form a big-endian hex value: "0b" and "b8" give
                                // "0bb8", which parses to 3000.
                                String speed = values[5]+values[6];
                                String _01 = values[0];
                                Log.d("btn_confirm","speed1"+speed);
                                // Joining two null strings yields "nullnull". In that case the
                                // previous speed1 is shown again.
                                if(speed.equals("nullnull")){

                                    tv_engine_speed.setText(""+speed1);
                                }else {
                                    if(_01.equals("")||_01.equals("")) {
                                        speed1 = Integer.parseInt(speed, 16);
                                        tv_engine_speed.setText("" + speed1);
                                        Log.d("btn_confirm", "speed1" + speed1);
                                    }

                                }
                            }
                        });
                    }
                });
            }
        };
        // The first run is immediate, then one every 100 ms until hide cancels the timer.
        timer.schedule(timerTask, 0, 100);
    }

    @Override
    public void onShow() {
        super.onShow();
        ((MainActivity)baseactivity).choose(Constants.TYPE_MONITORING);
        Utils.putValue("choose","TYPE_MONITORING",getContext());
        // Labels are reapplied on every show, so a changed "type" setting takes effect.
        initing();
        if (stopped) {
            stopped=false;
            init();
        }

    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_monitoring;
    }
}

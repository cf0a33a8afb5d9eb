/*
 * Runs the device search that follows entry of the Wi-Fi credentials. onCreate starts an
 * ElianNative smart-connection broadcast and ElecNative sending, then polls ElecNative.getUID
 * every 3 s on a Timer thread. Each UID that differs from the previous poll goes through a
 * main-thread Handler into the list. A 90-second progress ring is driven by its own thread. After
 * DELAY_TIME a runnable stops everything and, if the last poll found nothing, offers AP setup
 * instead; tapping a found device opens NewAddDevActivity. The stop button, the loading dialog's
 * back key and onDestroy each stop the same senders, timer and timeout.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.ElecNative;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.RoundProgressBar;
import com.talretix.lynkn.utils.SerChedDevAdpter;
import com.talretix.lynknpro.R;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SmartLinkSerchActivity extends Activity {

    /**
     * 90000 ms is 90 s, matching the progress ring's 90 one-second steps.
     */
    private final int DELAY_TIME = 90000;
    private String ssid = "";
    private String pwd = "";

    private ListView listView = null;
    private ImageView back;// 退出搜索界面按钮
    private TextView stop;// 停止搜索按钮
    private CustomProgressDialog LoadingDlg;

    /**
     * Backs the adapter and is only added to from the main-thread handler.
     */
    private ArrayList<HashMap<String, Object>> list = null;
    private SerChedDevAdpter adapter = null;

    /**
     * Written by the timer thread on every poll and read by the timeout runnable, so it holds the
     * latest poll result, possibly null.
     */
    private String serchedUID = "";
    private String myuid = "";
    /**
     * The previous poll's UID, used to skip repeats.
     */
    private String tempuid = "";
    private String ip = "";

    private RoundProgressBar mRoundProgressBar1;
    private Handler threadHandler = null;
    private int progress = 0;
    /**
     * Keeps the progress loop going; it is cleared by the stop button, the timeout, onDestroy, or
     * the loop itself at 90.
     */
    private boolean isrun = true;
    private boolean isgoon = true;

    private ElianNative elian;
    private ElecNative lanSearch;
    private Timer timer;

    private String macAddrees = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smarlink_serch_device);
        initUI();
        initLib();
        ssid = this.getIntent().getExtras().getString("ssid");
        pwd = this.getIntent().getExtras().getString("pwd");
        System.out.println("==================ssid:" + ssid);
        // Has to follow initLib, which creates elian and lanSearch, and the extras read, since pwd
        // is used.
        serchDevice();
        timer = new Timer();
        // First poll after 3 s, then every 3 s, giving about 30 polls before the 90 s timeout.
        timer.schedule(task, 3000, 3000);
        mRoundProgressBar1 = (RoundProgressBar) findViewById(R.id.smart_roundProgressBar1);
        // The bar must be looked up before the thread starts, because that thread calls
        // setProgress on it.
        showProcess();
    }

    private void initUI() {
        back = (ImageView) findViewById(R.id.smarlink_serched_back);
        listView = (ListView) findViewById(R.id.serche_smartlink_list);
        stop = (TextView) findViewById(R.id.smart_stop);
        list = new ArrayList<HashMap<String, Object>>();
        adapter = new SerChedDevAdpter(SmartLinkSerchActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(ListClickListener);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress loop sees this at its next check, within about one second.
                isrun = false;
                elian.StopSmartConnection();
                lanSearch.stopsend();
                timer.cancel();
                task.cancel();
                // Removing the timeout keeps the failure dialog from appearing after the user has
                // stopped the search.
                threadHandler.removeCallbacks(runnable);

            }
        });

    }

    private void initLib() {
        // A failed load only shows a toast; setup continues anyway.
        boolean result = ElianNative.LoadLib();
        if (!result) {
            showToast(R.string.elianjni_err);
        }
        lanSearch = new ElecNative();
        elian = new ElianNative();
        int libVersion = 0;
        int protoVersion = 0;
        if (elian == null) {
            System.out.println("elian is null =====================");
        } else {
            libVersion = elian.GetLibVersion();
            protoVersion = elian.GetProtoVersion();
            System.out
                    .println("libVersion=====================" + libVersion);
            System.out.println("protoVersion=====================" + protoVersion);
        }
    }

    private void serchDevice() {
        // Must run before StartSmartConnection below.
        elian.InitSmartConnection(null, 1, 0);

        // The password with a fixed suffix appended.
        String auth = pwd + " 54321";
        System.out.println("ip================" + getIp());
        String mac = getMacAddrees() + " " + getIp();

        byte authMode = 9;
        elian.StartSmartConnection(mac, auth, "", authMode);
        lanSearch.startSend();
        threadHandler = new Handler();
        // The handler is created on the main thread, so the timeout runnable runs there as well.
        threadHandler.postDelayed(runnable, DELAY_TIME);
    }

    public void showprogressDialog(int text) {
        LoadingDlg = new CustomProgressDialog(SmartLinkSerchActivity.this,
                getResources().getString(text));
        LoadingDlg.setCanceledOnTouchOutside(false);
        LoadingDlg.show();
        LoadingDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // The back key stops the whole search; returning false leaves the key to the
                // dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    elian.StopSmartConnection();
                    lanSearch.stopsend();
                    timer.cancel();
                    task.cancel();
                    threadHandler.removeCallbacks(runnable);
                    System.out.println("======================cancle");
                }
                return false;
            }
        });
    }

    public void dissprogressDialog() {
        if (LoadingDlg != null) {
            LoadingDlg.dismiss();
        }
    }

    public void showToast(int id) {
        Toast.makeText(SmartLinkSerchActivity.this, id, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        elian.StopSmartConnection();
        lanSearch.stopsend();
        timer.cancel();
        task.cancel();
        // threadHandler is set in serchDevice, which onCreate always calls, so it is non-null
        // here.
        threadHandler.removeCallbacks(runnable);
        LoadingDlg = null;
        isrun = false;
    }

    /**
     * Adds a row under key "gid"; the caller must call notifyDataSetChanged afterwards.
     */
    public void inserDevice(String gid) {

        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("gid", gid);
        System.out.println("gid ------------ >" + gid);
        list.add(m);

    }

    private AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            System.out.println("------------------------>开始添加设备"
                    + position);
            // Takes the UID from the row's displayed text, so exactly what the user saw is passed
            // on.
            TextView text = (TextView) view.findViewById(R.id.dev_name);
            myuid = text.getText().toString();
            System.out.println("-------------------------->str:" + myuid);
            Intent intent = new Intent(SmartLinkSerchActivity.this,
                    NewAddDevActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mydid", myuid);
            // The extras for NewAddDevActivity are fixed values; only "mydid" varies with the
            // tapped row.
            bundle.putInt("style", 0);
            bundle.putBoolean("shou", false);
            bundle.putInt("mychannels", 1);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    Runnable runnable = new Runnable() {
        public void run() {

            // Runs 90 s after serchDevice and stops the senders and the poller whether or not a
            // device was found.
            elian.StopSmartConnection();
            lanSearch.stopsend();
            timer.cancel();
            task.cancel();
            // The failure dialog appears only if the most recent poll found no device: an empty
            // string, or null from getUID.
            if (serchedUID == null || serchedUID.length() == 0) {
                System.out
                        .println("=====================>>>>>>>>>>");
                createpasswordDialog();
                // Also ends the progress ring, which may be just short of 90 at this point.
                isrun = false;
            }
        }
    };

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Called on the Timer's background thread, so UI work must go through handler.
            serchedUID = ElecNative.getUID();
            System.out.println("serchedUID========================="
                    + serchedUID);
            if (serchedUID != null) {
                // Only the immediately previous poll is compared. A UID repeated over consecutive
                // polls is added once, but one that returns after a different UID is added again.
                if (!serchedUID.equals(tempuid)) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", serchedUID);
                    message.setData(bundle);
                    // The list and adapter are only touched on the main thread, inside
                    // handleMessage.
                    handler.sendMessage(message);
                    tempuid = serchedUID;

                } else {
                    tempuid = serchedUID;
                }
            }
        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                String uid = msg.getData().getString("uid");
                System.out.println("===========================UID:" + uid);
                inserDevice(uid);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    private void createpasswordDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // Nothing is shown on a finishing activity, since its window can no longer host the
        // dialog.
        if (!this.isFinishing()) {
            dlg.setCancelable(true);
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.passworddialog);
            Button ok = (Button) window.findViewById(R.id.dialog_ok);
            TextView textView = (TextView) window.findViewById(R.id.dg_title);
            textView.setText(getResources().getString(
                    R.string.smartlink_setting_fail_title));
            EditText password = (EditText) window
                    .findViewById(R.id.password_dialog);
            password.setText(getResources().getString(
                    R.string.smartlink_setting_fail_message));
            // The password field is reused as a read-only message box.
            password.setEnabled(false);
            ok.setText(getResources().getString(R.string.smartlink_next));
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    System.out
                            .println("=====================>smartlink null");
                    Intent intent = new Intent(SmartLinkSerchActivity.this,
                            ApSetTwoActivity.class);
                    startActivity(intent);
                    // OK leads to AP-mode setup and closes this screen; cancel only dismisses,
                    // leaving the search stopped here.
                    finish();

                }
            });
            Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();

                }
            });
        }
    }

    public String getIp() {
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress != 0) {
            // The int holds the first octet in its low byte; for example, 0x0501A8C0 gives
            // 192.168.1.5. A value of 0 keeps the previous ip, initially "".
            ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "."
                    + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
        }
        return ip;
    }

    public String getMacAddrees() {
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        // This is the connected access point's BSSID, not the phone's own MAC address.
        macAddrees = wifiInfo.getBSSID();
        if (macAddrees == null) {
            return null;
        } else {
            macAddrees = macAddrees.replace(":", "");
            System.out.println("macAddrees ============ " + macAddrees);
            return macAddrees;
        }
    }

    public void showProcess() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isrun) {
                    // Counts from 1 to 90 at one step per second; on reaching 90 it resets
                    // progress to 0 and ends the thread.
                    if (progress != 90) {
                        progress++;
                        System.out.println("progress============="
                                + SmartLinkSerchActivity.this.progress);
                        mRoundProgressBar1.setProgress(progress);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isrun = false;
                        progress = 0;
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens a fresh credentials screen, which reads the current SSID again; the search
        // itself is stopped in onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SmartLinkSerchActivity.this,
                    SmartLinkOneActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Runs the second step of device network setup: the user enters a Wi-Fi name and password, which
 * are saved to preferences, and the app then scans for nearby networks and offers those whose SSID
 * contains "elec-av" in a list dialog. Picking one opens a confirmation dialog. Confirming joins
 * that network as an open network and, after DELAY_TIME, opens ApserchedActivity with part of the
 * chosen SSID as "myuid". The click listeners and dialogs share state through fields: ssids/pwds
 * hold the typed values, wifilist and ssidList hold the scan and its filtered view, and
 * settingwifi holds the chosen network. mWifi is fetched lazily by several methods, and initUI
 * already sets it through getCurrentssid during onCreate.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.WifiListAdapter;
import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 设备配网第二步，设置wifi账号密码界面
 */
public class ApSetTwoActivity extends Activity {


    private ImageView back;
    private EditText ssid;
    private EditText ssidpassword;
    private LinearLayout next;
    /**
     * Set by getwifiInfo, ConnectToAp, getCurrentssid and setAp; openWifi, closeWifi, checkState,
     * startScan and disConnectionWifi use it without fetching it, so they rely on one of those
     * having run first.
     */
    private WifiManager mWifi;
    private List<WifiConfiguration> mWifiConfiguration;
    /**
     * Holds the latest WifiManager scan results; startScan fills it and lookUpScan overwrites it.
     */
    private List<ScanResult> mWifiList;
    private final static int REQUEST_ENABLE_BT = 3;
    /**
     * SSIDs from the delayed scan read, in scan order; choseSsid filters this array into ssidList.
     */
    private String[] wifilist;
    private String WifiMac;
    private String uid;
    private String cureentwifi = "";
    /**
     * Milliseconds between enabling the chosen network and moving to the next screen (10 s).
     */
    private final int DELAY_TIME = 10000;
    /**
     * SSID picked in the confirmation dialog; setAp connects to it and addNetWork derives "myuid"
     * from it.
     */
    private String settingwifi = "";
    private WifiListAdapter adapter;
    /**
     * Backs the list dialog's adapter and is cleared and refilled on each choseSsid call.
     */
    private List<String> ssidList = new ArrayList<String>();
    private ProgressDialog mLoadingDlg;
    private CustomProgressDialog LoadingDlg;
    /**
     * Name and password typed by the user, captured when the next button is pressed.
     */
    private String ssids = "", pwds = "";
    /**
     * Posts the delayed scan read and the delayed move to the next screen; onDestroy drops both.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_two);
        // Must run after setContentView, because it looks up views from activity_ap_two.
        initUI();
    }

    /**
     * 初始化
     */
    public void initUI() {
        ssid = (EditText) this.findViewById(R.id.ssid_wifiname);
        ssidpassword = (EditText) this
                .findViewById(R.id.ssid_password);
        next = (LinearLayout) this.findViewById(R.id.smartlink_next_ap);
        back = (ImageView) this.findViewById(R.id.smartlink_back);
        back.setOnClickListener(myOnClickListener);
        next.setOnClickListener(myOnClickListener);

        // Prefills the name from the "swifi" preferences, which is "" when nothing is stored
        // there.
        ssid.setText(getSsid());
        // The saved password is filled in only when the phone is currently connected to the saved
        // SSID; getCurrentssid compares the unquoted name.
        if(getCurrentssid().equals(getSsid())){
            ssidpassword.setText(getPwd());
        }

    }

    /**
     * Shows the empty-field toast when either value is empty; otherwise hands both to ConnectToAp,
     * which builds a WPA configuration (type 3).
     */
    private void apLinkSet() {

        String wifiname = "";
        String wifipassword = ssidpassword.getText().toString();
        if (checkNullNumber(wifiname) || checkNullNumber(wifipassword)) {
            showToast(R.string.ssid_ssidpwd_null);
        } else {
            // 配置ap
            ConnectToAp(wifiname, wifipassword);
        }

    }


    /**
     * Returns true only for a zero-length string; a null argument would throw NullPointerException
     * at length().
     */
    public boolean checkNullNumber(String number) {
        boolean bln = false;
        if (number.length() == 0) {
            bln = true;
        }
        return bln;
    }


    public void showToast(int text) {
        Toast.makeText(ApSetTwoActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // 离开界面后不再弹出搜索结果或进入下一步
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the searching dialog, switches Wi-Fi on if it is off, starts a scan and schedules the
     * read of its results. The dialog stays open until the posted runnable dismisses it.
     */
    private void getwifiInfo() {
        showprogressDialog(R.string.serching);
        mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifi.isWifiEnabled()) {
            System.out.println("=====================>wifi 已经开启");
        } else {
            mWifi.setWifiEnabled(true);
            System.out.println("=====================>wifi 没有开启");
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        // Only records the MAC address, with a placeholder text when none is reported.
        WifiMac = wifiInfo.getMacAddress();
        if (WifiMac == null) {
            WifiMac = "No Wifi Device";
        }

        startScan();
        // The list is read 7 seconds after the scan starts. Its entries come from the scan results
        // lookUpScan() takes then, and the dialog is dismissed before the result is checked.
        handler.postDelayed(new Runnable() {
            public void run() {

                List<ScanResult> myssid = lookUpScan();
                // One slot per scan result, so an empty scan gives a zero-length array and reaches
                // the toast below.
                wifilist = new String[myssid.size()];

                for (int i = 0; i < myssid.size(); i++) {
                    System.out.println("myssid:===" + myssid.get(i).SSID);
                    wifilist[i] = myssid.get(i).SSID;
                }
                dissprogressDialog();
                for (int i = 0; i < wifilist.length; i++) {
                    System.out.println("wifilist.length================"
                            + wifilist[i]);
                }
                if (wifilist.length == 0) {
                    showToast(R.string.no_ap_dev_can_use);
                } else {
                    // A non-empty scan can still end in the same toast if no SSID contains
                    // "elec-av".
                    choseSsid();
                }
            }
        }, 7 * 1000);

    }

    // 连接ap热点
    public void ConnectToAp(String wifiname, String wifipassword) {

        // Switches Wi-Fi on if needed, drops the current connection, then adds a WPA configuration
        // for the given name and password.
        mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifi.isWifiEnabled()) {
            System.out.println("=====================>wifi 已经开启");
        } else {
            mWifi.setWifiEnabled(true);
            System.out.println("=====================>wifi 没有开启");
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        WifiMac = wifiInfo.getMacAddress();
        if (WifiMac == null) {
            WifiMac = "No Wifi Device";
        }

        // getNetworkId returns -1 when no network is connected, so a disconnect is attempted only
        // while a network is active.
        int ssidID = wifiInfo == null ? 0 : wifiInfo.getNetworkId();
        System.out.println("ssidID=======================" + ssidID);
        if (ssidID != -1) {
            disConnectionWifi(ssidID);
        }
        WifiConfiguration configuration = CreateWifiInfo(wifiname, wifipassword,
                3);

        if (configuration == null) {
            showToast(R.string.ap_ssid_add);
            System.out.println("configuration=======================is null");
        } else {
            System.out
                    .println("configuration=======================is not null");
            addNetWork(configuration);
        }

    }

    /**
     * Disables the saved network with that id, which stops automatic rejoining, and then drops the
     * current connection.
     */
    public void disConnectionWifi(int netId) {

        mWifi.disableNetwork(netId);
        mWifi.disconnect();
    }

    public void openWifi() {
        if (!mWifi.isWifiEnabled()) {
            mWifi.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifi.isWifiEnabled()) {
            mWifi.setWifiEnabled(false);
        }
    }

    /**
     * Returns one of the WifiManager.WIFI_STATE_* constants.
     */
    public int checkState() {
        return mWifi.getWifiState();
    }

    /**
     * addNetwork returns the new network id, or -1 if it was rejected. enableNetwork with true
     * also disables the other saved networks, which pushes the device onto this one.
     */
    public void addNetWork(WifiConfiguration configuration) {
        int wcgId = mWifi.addNetwork(configuration);
        boolean enabled = mWifi.enableNetwork(wcgId, true);
        if (enabled) {
            System.out.println("配置成功==================");
            // Waits DELAY_TIME (10 s) before leaving the screen. The progress dialog from setAp
            // stays up the whole time, and onDestroy cancels this post if the user leaves first.
            handler.postDelayed(new Runnable() {
                public void run() {

                    dissprogressDialog();
                    // 设置ap成功
                    Intent intent = new Intent(ApSetTwoActivity.this,
                            ApserchedActivity.class);
                    Bundle bundle = new Bundle();
                    // The extra is settingwifi without its first five characters. For example,
                    // "elec-av01" gives "av01". settingwifi needs at least five characters, or
                    // substring throws.
                    System.out.println("mudui=============="
                            + settingwifi.substring(5, settingwifi.length()));
                    bundle.putString("myuid",
                            settingwifi.substring(5, settingwifi.length()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    // Closing this screen removes it from the back stack, so Back on the next
                    // screen does not return here.
                    finish();

                }
            }, DELAY_TIME);
        } else {
            dissprogressDialog();
            System.out.println("配置失败==================");
            showToast(R.string.ap_ssid_add);
        }
    }

    /**
     * Builds a fresh configuration with all bit sets cleared and the SSID wrapped in quotes, as
     * WifiConfiguration expects; "elec-av01" becomes "\"elec-av01\"". Type selects the security: 1
     * open, 2 WEP, 3 WPA/WPA2 PSK.
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String Password,
                                            int Type) {

        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        System.out.println("ssid======================我的配置" + SSID);

        IsExsits(SSID);

        // Open network: no key management, with an empty quoted WEP key in slot 0.
        if (Type == 1) // WIFICIPHER_NOPASS
        {
            config.wepKeys[0] = "\"\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        // WEP: the password goes quoted into key slot 0, with shared-key auth and both WEP key
        // lengths allowed.
        if (Type == 2) // WIFICIPHER_WEP
        {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + Password + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        // WPA-PSK: the quoted password becomes preSharedKey. Both TKIP and CCMP are allowed, so
        // WPA and WPA2 access points match.
        if (Type == 3) // WIFICIPHER_WPA or WIFICIPHER_WPA2
        {
            System.out.println("wifiname==========================" + SSID);
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /**
     * Returns the saved configuration whose quoted SSID equals the given name, comparing
     * case-sensitively, or null when none matches.
     */
    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifi
                .getConfiguredNetworks();
        // null while Wi-Fi is still being switched on: nothing is saved yet
        if (existingConfigs == null) {
            return null;
        }
        Iterator<WifiConfiguration> iterator = existingConfigs.iterator();
        while (iterator.hasNext()) {
            WifiConfiguration existingConfig = iterator.next();
            System.out.println("existingConfig==============" + existingConfig.SSID);
            System.out.println("existingConfig==============curentssid:\"" + SSID + "\"");
            // Saved SSIDs are stored with quotes, so the name is quoted before comparing.
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                System.out.println("sssssssssssssspeizhi");
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Pairs with dissmyDialog. The ProgressDialog is kept in mLoadingDlg, separate from the custom
     * dialog in LoadingDlg.
     */
    public void showmyDialog(int text) {
        mLoadingDlg = ProgressDialog.show(ApSetTwoActivity.this, "",
                getString(text));

    }

    public void dissmyDialog() {
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();

        }
    }

    // CustomProgressDialog
    public void showprogressDialog(int text) {

        // Each call replaces LoadingDlg, so dissprogressDialog only dismisses the most recently
        // shown dialog.
        LoadingDlg = new CustomProgressDialog(ApSetTwoActivity.this, getResources()
                .getString(text));
        LoadingDlg.setCanceledOnTouchOutside(false);
        LoadingDlg.show();

    }

    /**
     * Safe to call before any dialog was shown, because of the null check.
     */
    public void dissprogressDialog() {
        if (LoadingDlg != null) {
            LoadingDlg.dismiss();

        }
    }

    /**
     * WifiManager.startScan only requests a scan and returns at once, so the results read here are
     * the previous ones; lookUpScan reads them again after the delay.
     */
    public void startScan() {
        mWifi.startScan();
        mWifiList = mWifi.getScanResults();
        mWifiConfiguration = mWifi.getConfiguredNetworks();
    }

    /**
     * Copies the current scan results into a new list, in the same order, so the caller gets its
     * own list.
     */
    public List<ScanResult> lookUpScan() {
        StringBuilder stringBuilder = new StringBuilder();
        List<ScanResult> mywifilist = new ArrayList<ScanResult>();
        mywifilist.clear();
        mWifiList = mWifi.getScanResults();// 扫描结束后的结果

        for (int i = 0; i < mWifiList.size(); i++) {
            stringBuilder
                    .append("Index_" + new Integer(i + 1).toString() + ":");
            stringBuilder.append(("/n"));
            ScanResult ssid = mWifiList.get(i);
            mywifilist.add(ssid);
        }

        return mywifilist;
    }

    /**
     * 保存wifi信息
     */
    public void setWifi(String ssid, String pwd) {
        SharedPreferences userPreferences = getSharedPreferences("wifi",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString("ssid", ssid);
        editor.putString("pwd", pwd);
        editor.commit();
    }

    /**
     * Returns "" when no name is stored under "wifi_ssid" in the "swifi" file.
     */
    public String getSsid() {

        return getSharedPreferences("swifi", MODE_PRIVATE).getString(
                "wifi_ssid", "");
    }

    public String getPwd() {

        return getSharedPreferences("swifi", MODE_PRIVATE).getString(
                "wifi_ssidpwd", "");
    }

    /**
     * Also switches Wi-Fi on as a side effect. getSSID returns the name in quotes, and this strips
     * the first and last character, so "\"Home\"" gives "Home".
     */
    public String getCurrentssid() {

        mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifi.isWifiEnabled()) {
            System.out.println("=====================>wifi 已经开启");
        } else {
            mWifi.setWifiEnabled(true);
            System.out.println("=====================>wifi 没有开启");
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        String cureenssid = wifiInfo.getSSID();
        int length = cureenssid.length();
        return cureenssid.substring(1, length - 1);
    }

    /**
     * Connects to the SSID chosen in the dialog (settingwifi) as an open network with type 1 and
     * an empty password. The caller's arguments are not used in building the configuration.
     */
    public void setAp(String wifiname, String wifipassword) {

        mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifi.isWifiEnabled()) {
            System.out.println("=====================>wifi 已经开启");
        } else {
            mWifi.setWifiEnabled(true);
            System.out.println("=====================>wifi 没有开启");
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        WifiMac = wifiInfo.getMacAddress();
        if (WifiMac == null) {
            WifiMac = "No Wifi Device";
        }

        int ssidID = wifiInfo == null ? 0 : wifiInfo.getNetworkId();
        System.out.println("ssidID=======================" + ssidID);
        if (ssidID != -1) {
            disConnectionWifi(ssidID);
        }
        System.out.println("settingwifi======================" + settingwifi);
        WifiConfiguration configuration = CreateWifiInfo(settingwifi, "", 1);
        // An empty settingwifi means nothing was chosen, so the connection attempt is skipped.
        if (settingwifi.length() == 0) {
            System.out.println("==============没有可供配置的网络");
        } else {
            if (configuration == null) {
                showToast(R.string.ap_ssid_add);
                System.out
                        .println("configuration=======================is null");
            } else {
                System.out
                        .println("configuration=======================is not null"
                                + settingwifi);
                // This dialog is dismissed either by addNetWork's delayed runnable or at once when
                // enabling fails.
                showprogressDialog(R.string.ap_ssid_adding);
                addNetWork(configuration);

            }
        }

    }

    /**
     * Keeps the scanned SSIDs containing "elec-av", matching case-sensitively and in scan order. A
     * name seen more than once in the scan appears more than once in the list.
     */
    private void choseSsid() {
        List<String> needlsit = new ArrayList<String>();
        ssidList.clear();
        for (int i = 0; i < wifilist.length; i++) {
            String current = wifilist[i];
            if (current.contains("elec-av")) {
                System.out.println("===========================有需要配置的网络"
                        + wifilist[i]);
                needlsit.add(wifilist[i]);
                ssidList.add(wifilist[i]);
            }

        }
        // The picker opens only when at least one network matched.
        if (ssidList.size() > 0) {
            createWifiDialog();
        } else {
            showToast(R.string.no_ap_dev_can_use);
        }

    }

    /**
     * Enables the saved network at that position in the list captured by startScan. It returns
     * silently for an index past the end, and it needs startScan to have filled
     * mWifiConfiguration.
     */
    public void connectConfiguration(int index) {
        if (index >= mWifiConfiguration.size()) {
            return;
        }
        // 连接配置好指定ID的网络
        mWifi.enableNetwork(mWifiConfiguration.get(index).networkId, true);
    }

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both fields must be non-empty before anything is saved or scanned.
                case R.id.smartlink_next_ap:
                    // 获取ap名称和密码
                    ssids = ssid.getText().toString();
                    pwds = ssidpassword.getText().toString();
                    System.out.println("ssids ================="
                            + cureentwifi);
                    if (ssids.length() == 0 || pwds.length() == 0) {
                        showToast(R.string.ssid_ssidpwd_null);

                    } else {
                        // Saves the typed values first, then starts the scan, so they are stored
                        // even if no device network is found.
                        setSsid(ssids, pwds);
                        getwifiInfo();
                    }

                    break;
                // After finish, the case falls through to default, which only breaks.
                case R.id.smartlink_back:
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                default:
                    break;
            }
        }
    };

    /**
     * Writes "wifi_ssid" and "wifi_ssidpwd" into the "wifi" preferences file.
     */
    public void setSsid(String ssid, String pwd) {
        SharedPreferences userPreferences = getSharedPreferences("wifi",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString("wifi_ssid", ssid);
        editor.putString("wifi_ssidpwd", pwd);
        editor.commit();
    }

    /**
     * Shows the list dialog first and then replaces its content view, so the window already exists
     * when the list is looked up.
     */
    private void createWifiDialog() {

        final AlertDialog dlg = new AlertDialog.Builder(ApSetTwoActivity.this)
                .create();
        dlg.setCancelable(true);
        dlg.show();

        Window window = dlg.getWindow();
        // 设置布局
        window.setContentView(R.layout.list);
        ListView listView = (ListView) window.findViewById(R.id.wifi_dev_list);

        adapter = new WifiListAdapter(ApSetTwoActivity.this, ssidList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The SSID is taken from the tapped row's dev_name text, so it is whatever
                // WifiListAdapter shows there.
                TextView ssidtext = (TextView) view.findViewById(R.id.dev_name);
                String ssid = ssidtext.getText().toString();
                System.out.println("ssid txt=======================" + ssid);
                createpasswordDialog(ssid, dlg);

            }
        });
    }

    /**
     * The second dialog shows the chosen SSID in a disabled field. It takes the list dialog so
     * that OK can close both.
     */
    private void createpasswordDialog(final String ssid,
                                      final AlertDialog predlg) {

        final AlertDialog dlg = new AlertDialog.Builder(ApSetTwoActivity.this)
                .create();
        dlg.setCancelable(true);
        dlg.show();
        // Clears the window flags that keep an AlertDialog from taking focus, and asks for the
        // soft keyboard to show.
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = dlg.getWindow();
        // 设置布局
        window.setContentView(R.layout.passworddialog);

        Button ok = (Button) window.findViewById(R.id.dialog_ok);
        TextView textView = (TextView) window.findViewById(R.id.dg_title);

        textView.setText(getResources().getString(R.string.ap_dev_can_use_ok));
        EditText password = (EditText) window.findViewById(R.id.password_dialog);
        password.setText(ssid);
        password.setEnabled(false);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                predlg.dismiss();
                dlg.dismiss();

                // Must be set before setAp, which reads settingwifi instead of its arguments.
                settingwifi = ssid;


                setAp(ssids, pwds);

            }
        });
        Button cancel = (Button) window.findViewById(R.id.dialog_cancle);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes only this dialog, so the user can pick another network from the
                // list still shown.
                dlg.dismiss();

            }
        });
    }
}

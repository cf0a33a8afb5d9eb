/*
 * Screen that collects a device's name, UID, login user, password and channel count, validates
 * them, and then either adds or edits the device. onCreate loads the launching intent's extras
 * into fields and the form. The Done button runs addDeviceOver, which validates the form and
 * passes it to addDevice. addDevice picks one of four paths from add_or_edit and the stored login
 * type. With type 0 it posts JSON to the server on a worker thread and reports back through
 * addHandler or editHandler, which write the DBService table on success; otherwise it writes the
 * DBLocal table directly without a network call.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBLocal;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CheckString;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynknpro.R;

import glnk.client.GlnkClient;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 添加设备
 */
public class NewAddDevActivity extends Activity {
    private EditText devname, devuid, username, userpassword;
    private TextView title;
    private ImageView back, chanums_flag;
    private TextView chanums1, chanums4, chanums8, chanums16, chanums32, chanums64;
    private TextView choseed;
    private LinearLayout add_over, over;
    private LinearLayout chanums_chose, chanums_bg;// 选择通道数
    private ProgressDialog mLoadingDlg;
    /**
     * Value of the "myuid" extra. addDevice receives it as its did argument, editDev sends it in
     * the JSON "did" field, and editHandler matches it against _reserve1 when updating rows.
     */
    private String myuid = "";
    /**
     * Value of the "mydid" extra, shown in the UID field and used as the device gid; when shoudong
     * is true, addDeviceOver replaces it with whatever the user typed.
     */
    private String mydid = "";
    /**
     * Channel count from the "mychannels" extra, 0 when the extra is absent; it only seeds the
     * choseed label, and the label's text is what gets submitted.
     */
    private int mychannels;

    private CustomProgressDialog LoadingDlg;
    /**
     * Row loaded in addDevice when the intent carries a nonblank "_id"; while it stays null, save
     * and localsave insert instead of update.
     */
    private HashMap<String, Object> dev = null;
    private int add_or_edit = 0;// 0 添加设备，其他 编辑设备
    /**
     * Device number read from the add reply in addDev's worker thread; save writes it to
     * _reserve1. LoginType is fixed in onCreate, so on the DBLocal paths it stays empty and
     * localsave stores an empty _reserve1.
     */
    private String dev_did = "";
    /**
     * From the "shou" extra, false when absent; true keeps the UID field editable and makes
     * addDeviceOver read the UID from it.
     */
    private boolean shoudong = false;
    /**
     * Loop flag shared by the add and edit worker threads: each Done click sets it true, and the
     * worker clears it after posting its one result message, which ends the polling loop.
     */
    private boolean isrun = true;
    /**
     * 0 selects the server plus DBService paths; any other value selects the DBLocal paths. It is
     * read once, in onCreate.
     */
    private int LoginType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddev_new);
        initUI();

        LoginType = getLongin_Type();

        // The launching intent must carry extras, because getExtras() is dereferenced directly; a
        // missing string key reads as null.
        myuid = getIntent().getExtras().getString("myuid");
        mydid = getIntent().getExtras().getString("mydid");

        System.out.println("myuid ============= " + myuid);
        System.out.println("mydid ============= " + mydid);

        // A missing "style" extra reads as 0, so the screen defaults to add mode; any nonzero
        // value changes the title here and later selects the edit paths in addDevice.
        add_or_edit = getIntent().getExtras().getInt("style");
        if (add_or_edit != 0) {
            title.setText(getResources().getString(R.string.dev_edit));
        }

        shoudong = getIntent().getExtras().getBoolean("shou");
        mychannels = getIntent().getExtras().getInt("mychannels");
        // Concatenating with an empty string turns the int into label text, e.g. 8 becomes "8";
        // save later parses this text back with Integer.parseInt.
        choseed.setText(mychannels + "");
        devuid.setText(mydid);
        // With the key listener removed the field still displays mydid but cannot be typed into,
        // so the intent's UID is the one submitted.
        if (!shoudong) {
            devuid.setKeyListener(null);// 不掉用edittext方法，不能弹出软键盘，只显示文本
        }

        // 设置默认名称
        setDefaulName();
    }

    /**
     * Binds the views and routes every clickable one to the single myOnClickListener. The channel
     * list starts hidden, and showChanums relies on that for its first toggle to open it.
     */
    private void initUI() {

        chanums_flag = (ImageView) this.findViewById(R.id.chanums_flag);// 图标

        chanums_chose = (LinearLayout) this
                .findViewById(R.id.serched_dev_new);// 选择通道数
        chanums_bg = (LinearLayout) this
                .findViewById(R.id.chanums_chose_bg);// 选择通道数布局
        chanums_bg.setVisibility(View.GONE);

        add_over = (LinearLayout) this.findViewById(R.id.adddev_over);// 完成按钮

        devname = (EditText) this.findViewById(R.id.adddev_devname);// 设备名称
        devuid = (EditText) this.findViewById(R.id.adddev_uid);// UID
        username = (EditText) this.findViewById(R.id.adddev_username);// 用户名
        userpassword = (EditText) this.findViewById(R.id.adddev_password);// 密码
        back = (ImageView) this.findViewById(R.id.adddev_back_new);// 返回
        chanums1 = (TextView) this.findViewById(R.id.chanums_1);
        chanums4 = (TextView) this.findViewById(R.id.chanums_4);
        chanums8 = (TextView) this.findViewById(R.id.chanums_8);
        chanums16 = (TextView) this.findViewById(R.id.chanums_16);
        chanums32 = (TextView) this.findViewById(R.id.chanums_32);
        chanums64 = (TextView) this.findViewById(R.id.chanums_64);
        choseed = (TextView) this.findViewById(R.id.dev_name);
        title = (TextView) this.findViewById(R.id.dev_add);

        chanums_chose.setOnClickListener(myOnClickListener);
        chanums1.setOnClickListener(myOnClickListener);
        chanums4.setOnClickListener(myOnClickListener);
        chanums8.setOnClickListener(myOnClickListener);
        chanums16.setOnClickListener(myOnClickListener);
        chanums32.setOnClickListener(myOnClickListener);
        chanums64.setOnClickListener(myOnClickListener);
        add_over.setOnClickListener(myOnClickListener);
        back.setOnClickListener(myOnClickListener);
    }

    /**
     * One listener for all clicks, switched on view id. Each channel option first calls
     * showChanums, which closes the open list and brings the Done button back, then writes its
     * count into choseed; e.g. tapping chanums_16 leaves the label at "16".
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adddev_over:// 完成
                    // Resetting the flag lets a new worker loop run after a previous request has
                    // ended the last one.
                    isrun = true;
                    addDeviceOver();
                    break;
                case R.id.adddev_back_new:// 返回
                    finish();
                    break;
                case R.id.serched_dev_new:// 弹出/隐藏通道数列表
                    showChanums();
                    break;
                case R.id.chanums_1:
                    showChanums();//1
                    choseed.setText("1");
                    break;
                case R.id.chanums_4:
                    showChanums();//4
                    choseed.setText("4");
                    break;
                case R.id.chanums_8:
                    showChanums();//8
                    choseed.setText("8");
                    break;
                case R.id.chanums_16:
                    showChanums();//16
                    choseed.setText("16");
                    break;
                case R.id.chanums_32:
                    showChanums();//32
                    choseed.setText("32");
                    break;
                case R.id.chanums_64:
                    showChanums();//64
                    choseed.setText("64");
                    break;
                default:
                    break;
            }
        }
    };

    // 显示错误并添加设备
    private void addDeviceOver() {

        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // empty name, then CheckString's name, user and password rules. addDevice is called only
        // when all four pass.
        String dev_name = devname.getText().toString();
        String dev_username = username.getText().toString();
        String dev_password = userpassword.getText().toString();
        // The channel count comes from the label text, not from mychannels, so a choice made in
        // the list overrides the intent value.
        String dev_chanums = choseed.getText().toString();

        if (dev_name.length() == 0) {
            showToast(R.string.devname_null);
        } else {

            if (!CheckString.checkDevname(dev_name)) {
                showToast(R.string.lllgal_dev_names);
            } else {
                if (!CheckString.checkDevuser(dev_username)) {
                    showToast(R.string.lllgal_dev_name);
                } else {
                    if (!CheckString.checkDevpwd(dev_password)) {
                        showToast(R.string.lllgal_dev_password);
                    } else {
                        if (shoudong) {
                            // Only the editable case reads the typed UID; otherwise mydid from the
                            // intent is used unchanged.
                            mydid = devuid.getText().toString();
                        }
                        // Argument order matters here: mydid becomes addDevice's uid parameter and
                        // myuid its did parameter.
                        addDevice(mydid, dev_name, dev_username, dev_password,
                                myuid, dev_chanums);
                    }
                }
            }
        }
    }

    // 弹出选择通道数
    private void showChanums() {
        // Toggles the channel list. While the list is open the Done button is hidden and the arrow
        // icon is swapped; the nested check means any state other than GONE or VISIBLE is left
        // alone.
        if (chanums_bg.getVisibility() == View.GONE) {
            chanums_bg.setVisibility(View.VISIBLE);
            add_over.setVisibility(View.GONE);
            chanums_flag.setImageResource(R.drawable.list_top);
        } else {
            if (chanums_bg.getVisibility() == View.VISIBLE) {
                chanums_bg.setVisibility(View.GONE);
                add_over.setVisibility(View.VISIBLE);
                chanums_flag.setImageResource(R.drawable.list_bottom);
            }
        }
    }

    // 设置默认名称 并显示
    public void setDefaulName() {
        // In add mode the name defaults to the UID (mydid); in edit mode it comes from the
        // "mydevname" extra. A null user falls back to "admin" and a null password to an empty
        // field.
        String mydevname = getIntent().getExtras().getString("mydevname");
        String mydevuser = getIntent().getExtras().getString("mydevuser");
        String mydevpwd = getIntent().getExtras().getString("mydevpwd");

        System.out.println("mydevname===============" + mydevname);

        if (add_or_edit != 0) {// 编辑
            devname.setText(mydevname);
        } else {// 添加
            devname.setText(mydid);
        }

        if (mydevuser == null) {
            username.setText("admin");
        } else {
            username.setText(mydevuser);
        }

        if (mydevpwd == null) {
            userpassword.setText("");
        } else {
            userpassword.setText(mydevpwd);
        }

    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void showToast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 添加设备
     */
    private void addDevice(String uid, String devname, String devusername,
                           String password, String did, String chanums) {
        Intent intent = getIntent();
        String id = intent.getStringExtra("_id");

        // A null or blank "_id" skips the lookup and leaves dev as it was, null on a fresh screen,
        // so a later save inserts.
        if (id == null || "".equals(id.trim())) {
        } else {
            DBService db = new DBService(this);
            DBLocal dl = new DBLocal(this);
            // The loaded row is kept in dev, from the store save/localsave write to. They compare
            // its "_gid" with the submitted id to choose between update and insert.
            dev = LoginType == 0 ? db.queryDevice("select * from tb_device where _id=?",
                    new String[]{id}) : dl.queryDevice("select * from tb_device where _id=?", new String[]{id});
            // Both store helpers are created whatever the login type, and both are closed here
            // after the single query.
            db.close();
            dl.close();
            // These writes only refresh the form; the values already passed in as parameters are
            // the ones submitted. A missing column shows as the text "null".
            username.setText("" + dev.get("_username"));
            userpassword.setText("" + dev.get("_passwd"));
        }

        // add_or_edit and LoginType together choose one of four paths; e.g. style 0 with login
        // type 1 goes to addLocalDev.
        if (add_or_edit == 0) { // 添加
            if (LoginType == 0) {
                addDev(uid, devname, devusername, password, chanums);
            } else {
                addLocalDev(uid, devname, devusername, password, chanums);
            }
        } else {// 编辑
            if (LoginType == 0) {
                editDev(myuid, devname, devusername, password, chanums);
            } else {
                localeditDev(mydid, devname, devusername, password, chanums);
            }
        }
    }

    /**
     * Edits the DBLocal row whose _gid equals the given device id with four separate updates, one
     * column each, then shows the success toast and finishes the screen.
     */
    private void localeditDev(String did, String devname, String devusername, String password, String chanums) {
        DBLocal db = new DBLocal(this);
        System.out.println("myuid2 ============" + did);
        db.executeSQL("update tb_device set _name=? where _gid=?",
                new String[]{devname, did});
        db.executeSQL("update tb_device set _username=? where _gid=?",
                new String[]{devusername, did});
        db.executeSQL("update tb_device set _passwd=? where _gid=?",
                new String[]{password, did});
        db.executeSQL("update tb_device set _channels=? where _gid=?",
                new String[]{chanums, did});

        showToast(R.string.dev_edit_success);
        finish();
    }

    /**
     * Looks up the device by _gid in DBLocal before saving. The value from queryDevno decides the
     * outcome: null saves, a value equal to uid shows the already-added toast, and any other value
     * also saves. E.g. uid "A" with a lookup that returns "A" stops at the toast and the screen
     * stays open.
     */
    private void addLocalDev(String uid, String name, String devusername, String password, String chanums) {

        DBLocal dl = new DBLocal(this);
        String[] sgid = new String[]{uid};

        String oldDevdid = dl.queryDevno("select * from tb_device where _gid=?",
                sgid);
        System.out.println("------------------->oldDevno" + oldDevdid);

        if (oldDevdid == null) {
            // dev_did is still empty on this path, so the saved row gets an empty _reserve1.
            boolean suc = localsave(uid, dev_did, name, devusername, password, chanums);
            System.out.println("uid,dev_did,devname " + uid + " " + dev_did + " " + devname);
            if (suc) {
                System.out.println("gid ===== " + uid);
                GlnkClient.getInstance().addGID(uid); // 设备加入系统管理列表
                // setResult(RESULT_OK) is what the launching activity receives when finish()
                // returns to it.
                setResult(RESULT_OK);
                showToast(R.string.dev_add_sucess);
                finish();
            }
        } else if (oldDevdid.equals(uid)) {
            showToast(R.string.dev_add_result07);// 设备已经添加
        } else {
            boolean suc = localsave(uid, dev_did, name, devusername, password, chanums);
            System.out.println("uid,dev_did,devname " + uid + " " + dev_did + " " + devname);
            if (suc) {
                System.out.println("gid ===== " + uid);
                GlnkClient.getInstance().addGID(uid); // 设备加入系统管理列表
                setResult(RESULT_OK);
                showToast(R.string.dev_add_sucess);
                finish();
            }
        }
    }


    /**
     * Builds the add request, sends it through Function, and starts a worker thread that waits for
     * the reply and posts one message to addHandler. The account name comes from SharedPreferences
     * chosen by the stored login_type: "telephone" reads userinfo/username and "weixin" reads
     * weixinLogininfo/openids. For any other type it stays null, and concatenation writes the word
     * null into the ua field.
     */
    public void addDev(final String uid, final String devname, final String devuser, final String pwd, final String chanums) {
        String username = null;

        SharedPreferences info = getSharedPreferences("elec_login", MODE_PRIVATE);
        String type = info.getString("login_type", "");
        System.out.println("type ================== " + type);

        if (type.equals("telephone")) {
            System.out.println("telephone login");
            SharedPreferences pref = getSharedPreferences("userinfo", MODE_PRIVATE);
            username = pref.getString("username", "");
        } else if (type.equals("weixin")) {
            System.out.println("weixin login");
            SharedPreferences pref = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
            username = pref.getString("openids", "");
        }
        System.out.println("username ====== " + username);

        String dchanums = chanums;
        // gwflag and pushflag are always sent as "1" on the add request.
        String gwflag = "1";
        String pushflag = "1";

        // The body is assembled by string concatenation, with each value placed between quotes
        // exactly as given, e.g. {"ua":"u1","dev":"X",...,"pushflag":"1"}.
        String content = "{" +
                "\"ua\":\"" + username + "\"," +
                "\"dev\":\"" + uid + "\"," +
                "\"dname\":\"" + devname + "\"," +
                "\"duser\":\"" + devuser + "\"," +
                "\"dpwd\":\"" + pwd + "\"," +
                "\"dchanums\":\"" + dchanums + "\"," +
                "\"gwflag\":\"" + gwflag + "\"," +
                "\"pushflag\":\"" + pushflag + "\"" +
                "}";

        System.out.println("shoudong=================***");

        String url = UrlData.ADDDEVICE;
        // The dialog is shown before the request starts; addHandler dismisses it on every message,
        // whatever the code.
        showprogressDialog(R.string.adding);

        try {
            final Function function = new Function();
            // The add request passes 7 as the last argument, while editDev passes 6 for its
            // request.
            function.connectServer(url, content, 7);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Loops, calling function.sleep() between checks of function.get(), until one
                    // reply has been handled and isrun is cleared.
                    while (isrun) {
                        function.sleep();
                        if (function.get()) {
                            String result = function.getAddDevice();
                            // dev_did is written from this worker thread and read later on the
                            // main thread, when addHandler calls save.
                            dev_did = function.get_addDev_did();

                            System.out.println("----------------->result= " + result);
                            System.out.println("----------------->dev_did= " + dev_did);

                            // fid becomes the message code. It holds the reply converted by
                            // CodeCUtils.stringToint, or 0 if there is no reply. An error type of
                            // 1 or 2 overrides it with 50 or 51; e.g. error type 2 yields 51 and
                            // the server_not_respone toast.
                            int fid = 0;
                            if (result != null) {
                                fid = CodeCUtils.stringToint(result);
                                System.out.println("----------------->fid= " + fid);
                            }

                            switch (function.getErrorType()) {
                                case 1:
                                    fid = 50;
                                    break;
                                case 2:
                                    fid = 51;
                                    break;
                                default:
                                    break;
                            }

                            System.out.println("fid===============" + fid);

                            // The inputs travel in the message bundle, so addHandler can pass them
                            // to save without reading the form again.
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", uid);
                            bundle.putString("devuser", devuser);
                            bundle.putString("devname", devname);
                            bundle.putString("pwd", pwd);
                            bundle.putString("chanums", chanums);
                            message.what = fid;
                            message.setData(bundle);
                            addHandler.sendMessage(message);

                            // Clearing the flag ends this loop after exactly one message.
                            isrun = false;
                        }

                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during activity construction, so it delivers to the main thread, where toasts,
     * dialog dismissal and finish() must run. Code 1 saves the device to DBService and registers
     * its gid. Codes 2 to 7, 50, 51 and -1 each show a toast. Any other code, including 0 from an
     * empty reply, only dismisses the dialog.
     */
    Handler addHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dissprogressDialog();
            switch (msg.what) {
                case 1:
                    String uid = msg.getData().getString("uid");
                    String devuser = msg.getData().getString("devuser");
                    String pwd = msg.getData().getString("pwd");
                    String chanums = msg.getData().getString("chanums");
                    String devname = msg.getData().getString("devname");

                    // save returns false only for a blank uid; in that case the screen stays open
                    // with no toast.
                    boolean suc = save(uid, dev_did, devname, devuser, pwd, chanums);
                    System.out.println("uid,dev_did,devname " + uid + " " + dev_did + " " + devname);
                    if (suc == true) {
                        System.out.println("gid ===== " + uid);
                        GlnkClient.getInstance().addGID(uid); // 设备加入系统管理列表
                        setResult(RESULT_OK);
                        showToast(R.string.dev_add_sucess);
                        finish();
                    }
                    break;
                case 2:

                    showToast(R.string.dev_add_result03);
                    break;
                case 3:
                    showToast(R.string.dev_add_result04);
                    break;
                case 4:

                    showToast(R.string.dev_add_result05);
                    break;
                case 5:

                    showToast(R.string.dev_add_result06);
                    break;
                case 6:

                    showToast(R.string.dev_add_result07);
                    System.out.println("-------------------->添加失败，设备已经存在");
                    break;
                case 7:

                    showToast(R.string.dev_add_result08);
                    break;
                case 50:
                    showToast(R.string.dev_add_result01);
                    break;
                case 51:
                    showToast(R.string.server_not_respone);
                    break;
                case -1:
                    showToast(R.string.dev_add_result01);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same request-and-poll pattern as addDev, but against UrlData.EDITDEVICE with the device
     * identified by did. The share, talk, voice, rec, push and gw flags are all sent as "1", and
     * the account name is looked up the same way as in addDev.
     */
    public void editDev(final String did, final String devname, final String user, final String pwd, final String chanums) {

        String username = null;

        SharedPreferences info = getSharedPreferences("elec_login", MODE_PRIVATE);
        String type = info.getString("login_type", "");
        System.out.println("type ================== " + type);

        if (type.equals("telephone")) {
            System.out.println("telephone login");
            SharedPreferences pref = getSharedPreferences("userinfo", MODE_PRIVATE);
            username = pref.getString("username", "");
        } else if (type.equals("weixin")) {
            System.out.println("weixin login");
            SharedPreferences pref = getSharedPreferences("weixinLogininfo", MODE_PRIVATE);
            username = pref.getString("openids", "");
        }
        System.out.println("username ====== " + username);

        String dchanums = chanums;
        String gwflag = "1";
        String pushflag = "1";
        String shareflag = "1";
        String talkflag = "1";
        String voiceflag = "1";
        String recflag = "1";

        String content = "{" +
                "\"ua\":\"" + username + "\"," +
                "\"did\":\"" + did + "\"," +
                "\"dname\":\"" + devname + "\"," +
                "\"duser\":\"" + user + "\"," +
                "\"dpwd\":\"" + pwd + "\"," +
                "\"dchanums\":\"" + dchanums + "\"," +
                "\"pushflag\":\"" + pushflag + "\"," +
                "\"shareflag\":\"" + shareflag + "\"," +
                "\"talkflag\":\"" + talkflag + "\"," +
                "\"voiceflag\":\"" + voiceflag + "\"," +
                "\"recflag\":\"" + recflag + "\"," +
                "\"gwflag\":\"" + gwflag + "\"" +
                "}";

        System.out.println("edit===============" + content);
        String url = UrlData.EDITDEVICE;

        showprogressDialog(R.string.dev_editing);

        try {
            final Function function = new Function();
            function.connectServer(url, content, 6);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (isrun) {
                        function.sleep();
                        if (function.get()) {
                            // The edit reply is read with getDev_edit; unlike the add path, no
                            // device number is taken from it.
                            String result = function.getDev_edit();
                            System.out.println("----------------->result= " + result);

                            int fid = 0;
                            if (result != null) {
                                fid = CodeCUtils.stringToint(result);
                                System.out.println("----------------->fid= " + fid);
                            }

                            switch (function.getErrorType()) {
                                case 1:
                                    fid = 50;
                                    break;
                                case 2:
                                    fid = 51;
                                    break;
                                default:
                                    break;
                            }

                            System.out.println("edit fid===============" + did);

                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("did", did);
                            bundle.putString("user", user);
                            bundle.putString("devname", devname);
                            bundle.putString("pwd", pwd);
                            bundle.putString("chanums", chanums);
                            message.what = fid;
                            message.setData(bundle);
                            editHandler.sendMessage(message);

                            isrun = false;
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * On code 1 it shows the success toast, then updates the DBService row whose _reserve1 equals
     * the did that was sent, _reserve1 being the column save fills with the add reply's device
     * number. Other listed codes show their toasts, and every message dismisses the dialog first.
     */
    Handler editHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dissprogressDialog();
            switch (msg.what) {
                case 1:
                    showToast(R.string.dev_edit_success);
                    DBService db = new DBService(NewAddDevActivity.this);
                    System.out.println("devname ==== " + devname);

                    String did = msg.getData().getString("did");
                    String user = msg.getData().getString("user");
                    String pwd = msg.getData().getString("pwd");
                    String chanums = msg.getData().getString("chanums");
                    String devname = msg.getData().getString("devname");

                    // Four updates, one column each, all keyed on the same _reserve1 value.
                    db.executeSQL("update tb_device set _name=? where _reserve1=?",
                            new String[]{devname, did});
                    db.executeSQL("update tb_device set _username=? where _reserve1=?",
                            new String[]{user, did});
                    db.executeSQL("update tb_device set _passwd=? where _reserve1=?",
                            new String[]{pwd, did});
                    db.executeSQL("update tb_device set _channels=? where _reserve1=?",
                            new String[]{chanums, did});

                    // The screen closes only on code 1; on any other code it stays open so the
                    // user can retry.
                    finish();
                    break;
                case 2:
                    showToast(R.string.dev_edit_fialed);
                    break;
                case 3:
                    showToast(R.string.dev_edit_err);
                    break;
                case 4:
                    showToast(R.string.dev_edit_not_found_dev);
                    break;
                case 5:
                    showToast(R.string.dev_edit_not_found_user);
                    break;
                case 50:
                    showToast(R.string.dev_edit_net_error);
                    break;
                case 51:
                    showToast(R.string.server_not_respone);
                    break;
                case -1:
                    showToast(R.string.dev_del_fialed_net);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A plain ProgressDialog with an empty title, held in mLoadingDlg.
     */
    public void showmyDialog(int text) {
        mLoadingDlg = ProgressDialog.show(this, "", getString(text));
    }

    /**
     * Dismisses only if showmyDialog has created a dialog; otherwise it does nothing.
     */
    public void dissmyDialog() {
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
    }

    /**
     * 保存设备信息
     *
     * @param deviceNo 服务器返回的devno
     */
    private boolean save(String gid, String deviceNo, String name, String user, String pwd, String devchanums) {

        System.out.println("deviceNo ==== " + deviceNo + "devnames ===" + name + "UID ==== " + gid);

        // Integer.parseInt turns the label text into the stored int, e.g. "16" becomes 16.
        int channels = Integer.parseInt(devchanums);
        System.out.println("chan===================" + channels);

        // Address, alarm, validation, version and type values are all stored as empty strings or
        // 0.
        String ip = "";
        String port = "";
        int alarmSW = 0;
        int alarmCount = 0;
        int validation = 0;
        String version = "";
        String type = "";

        boolean ok = false;
        // A null or blank gid writes nothing and returns false.
        if (gid == null || "".equals(gid.trim())) {
        } else {
            DBService db = new DBService(NewAddDevActivity.this);
            if (dev == null) {
                System.out.println("添加设备------------------->设备为空");
            } else {
                System.out.println("qqqq------------------->设备不为空");
            }
            // The update branch is taken only when dev holds a preloaded row whose _gid equals
            // gid. It rewrites that row by its _id, keeps the row's stored _port, and puts
            // deviceNo in _reserve1.
            if (dev != null && gid.equals(dev.get("_gid"))) {
                System.out.println("update");
                port = dev.get("_port") + "";

                db.executeSQL(
                        "update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,"
                                + "_alarmCount=?,_validation=?,_status=?,_version=?,_type=?,_descrip=?,_reserve1=? where _id=?",
                        new Object[]{name, gid, ip, port, user, pwd,
                                channels, alarmSW, alarmCount, validation, "",
                                version, type, "", deviceNo, dev.get("_id")});
            } else {
                System.out.println("insert");
                // The insert binds _id as null and leaves _port empty; deviceNo goes into the last
                // column, _reserve1.
                db.executeSQL(
                        "insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,"
                                + "_alarmCount,_validation,_status,_version," + "_type,_descrip,_reserve1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{null, name, gid, ip, "", user, pwd,
                                channels, alarmSW, alarmCount, validation,
                                version, type, "", "", deviceNo,});
            }
            db.close();
            db.close();
            // Returns true once either statement has been issued.
            ok = true;
        }
        return ok;
    }

    /**
     * Counterpart of save that writes through DBLocal instead of DBService. It applies the same
     * blank-gid check and the same update-or-insert rule based on dev.
     */
    private boolean localsave(String gid, String deviceNo, String name, String user, String pwd, String devchanums) {

        System.out.println("deviceNo ==== " + deviceNo + "devnames ===" + name + "UID ==== " + gid);

        int channels = Integer.parseInt(devchanums);
        System.out.println("chan===================" + channels);

        String ip = "";
        String port = "";
        int alarmSW = 0;
        int alarmCount = 0;
        int validation = 0;
        String version = "";
        String type = "";

        boolean ok = false;
        if (gid == null || "".equals(gid.trim())) {
        } else {
            DBLocal db = new DBLocal(NewAddDevActivity.this);
            if (dev == null) {
                System.out.println("添加设备------------------->设备为空");
            } else {
                System.out.println("qqqq------------------->设备不为空");
            }
            if (dev != null && gid.equals(dev.get("_gid"))) {
                System.out.println("update");
                port = dev.get("_port") + "";

                db.executeSQL(
                        "update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,"
                                + "_alarmCount=?,_validation=?,_status=?,_version=?,_type=?,_descrip=?,_reserve1=? where _id=?",
                        new Object[]{name, gid, ip, port, user, pwd,
                                channels, alarmSW, alarmCount, validation, "",
                                version, type, "", deviceNo, dev.get("_id")});
            } else {
                System.out.println("insert");
                db.executeSQL(
                        "insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,"
                                + "_alarmCount,_validation,_status,_version," + "_type,_descrip,_reserve1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{null, name, gid, ip, "", user, pwd,
                                channels, alarmSW, alarmCount, validation,
                                version, type, "", "", deviceNo,});
            }
            db.close();
            db.close();
            ok = true;
        }
        return ok;
    }

    // 显示loading对话框
    public void showprogressDialog(int text) {
        // Each call creates a new dialog and replaces the reference, so dissprogressDialog
        // dismisses only the latest one; touches outside the dialog do not close it.
        LoadingDlg = new CustomProgressDialog(this, getResources().getString(text));
        LoadingDlg.setCanceledOnTouchOutside(false);
        LoadingDlg.show();
    }

    public void dissprogressDialog() {
        if (LoadingDlg != null) {
            LoadingDlg.dismiss();
        }
    }

    /**
     * Login type stored under "type" in the setLongin_Type preferences; it is 0 when never set,
     * which selects the server paths.
     */
    public int getLongin_Type() {
        SharedPreferences loginInfo = getSharedPreferences("setLongin_Type", MODE_PRIVATE);
        return loginInfo.getInt("type", 0);
    }
}

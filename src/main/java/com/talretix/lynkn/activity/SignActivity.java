/*
 * Drives phone-number sign-up and, when started with the extra "reset" set to 1, password reset,
 * both gated by an SMS code from SMSSDK. The code button asks for a code and runs a 60-second
 * countdown, while a polling thread enables the submit button once the code field holds four
 * characters. Submitting sends the code to SMSSDK, whose callbacks reach the main-thread handler.
 * A delayed runnable then waits for the verified flag before it either registers the account or
 * fetches the user's profile and saves it back with the new password. Each server call runs on a
 * Function object that a worker thread polls, and the worker posts a result code to that call's
 * own handler.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynknpro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity {

    private TextView checkButton;
    private Button signButton;
    private ImageView back;
    private EditText phonenumber;
    private EditText checknumber;
    private EditText password;
    /**
     * Shared run flag for the input-polling thread and for each server polling loop; clearing it
     * stops whichever of them is running. For that reason every server request sets it to true
     * before polling starts: sign() relies on its caller, while getUserinfo and saveUserinfo set
     * it themselves.
     */
    private boolean isRun = true;
    /**
     * Countdown seconds: the countdown thread decrements it, handler reads it to draw the label,
     * and handler puts it back to 60 when the countdown ends.
     */
    private int secondsLeft = 60;
    /**
     * True only after SMSSDK reports the submitted code as accepted; it is cleared on each submit
     * and read by the delayed runnable.
     */
    private boolean yanzheng = false;
    private Thread myThread;
    /**
     * 1 selects password-reset mode, taken from the launching intent's extras; otherwise 0.
     */
    private int reset = 0;
    private ProgressDialog mLoadingDlg;
    private CustomProgressDialog LoadingDlg;
    private EventHandler eventHandler;

    /**
     * Profile fields read from the server in reset mode; saveUserinfo sends them back as they were
     * read, alongside the new password.
     */
    private String oldopenid;
    private String oldnickname;
    private String oldsex;
    private String oldprovince;
    private String oldcity;
    private String oldcountry;
    private String oldheadimageurl;
    private String oldusername;
    private String oldpassword;
    /**
     * Phone number saved when the profile fetch succeeds; getInfoHandler passes it to
     * saveUserinfo.
     */
    private String oldUsername = "";
    /**
     * New password kept from the reset flow until getInfoHandler passes it to saveUserinfo.
     */
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a launch without this extra means
            // sign-up mode.
            reset = extras.getInt("reset");
        }
        System.out.println("---------------->reset = " + reset);

        phonenumber = (EditText) findViewById(R.id.edit_phonenumber);
        checknumber = (EditText) findViewById(R.id.edit_phoneyazheng);
        password = (EditText) findViewById(R.id.edit_password);

        checkButton = (TextView) findViewById(R.id.get_number);
        signButton = (Button) findViewById(R.id.signbutton);
        back = (ImageView) findViewById(R.id.sign_back);

        if (reset == 1) {
            signButton.setText(R.string.repassword);
        }

        // Clearing isRun stops the polling threads before the activity finishes.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignActivity.this,
                        MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                isRun = false;
                finish();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("---------------->获取验证码");
                getYanzhengNumber();
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The input is rejected when either helper returns true; the SMS code is submitted
                // only in the else branch.
                if (CodeCUtils.checkNull(password.getText().toString())
                        || CodeCUtils.passwordLength(password.getText()
                                .toString())) {
                    showToast(R.string.password_lllgal);
                } else {
                    if(reset == 1) {
                        showprogressDialog(R.string.pwd_saving);
                    }else {
                        showprogressDialog(R.string.dialog_sign);
                    }
                    String phoneNums = phonenumber.getText().toString();
                    // 提交验证码, 这次提交的结果到来之前不算验证通过
                    yanzheng = false;
                    // 86 is the country calling code given to SMSSDK; the outcome arrives later
                    // through eventHandler.
                    SMSSDK.submitVerificationCode("86", phoneNums,
                            checknumber.getText().toString());

                    // The first check runs after 3 seconds, then once per second while the flag is
                    // still false and the dialog is still up. A failure event dismisses the
                    // dialog, which ends this loop with nothing more done; a success sets
                    // yanzheng, so the next check goes on to the reset or sign-up branch.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!yanzheng && LoadingDlg.isShowing()) {// 验证结果未到, 稍后再看
                                new Handler().postDelayed(this, 1000);
                                return;
                            }
                            if (yanzheng) {
                                if (reset == 1) {// 重置密码时直接去设置密码，不修改用户名
                                    String username = phonenumber.getText().toString();
                                    newPassword = password.getText().toString();
                                    if (!judgePhoneNums(username)) {
                                        showToast(R.string.notphonenumber);
                                    } else if (username.length() == 0) {
                                        showToast(R.string.usernamenull);
                                    } else if (newPassword.length() == 0) {
                                        showToast(R.string.passwordnull);
                                    } else if (!checklong(newPassword)) {
                                        showToast(R.string.passwordlong);
                                    } else {
                                        System.out.println("------------------------->2");
                                        getUserinfo(username);
                                    }
                                } else {
                                    // The successful submit event cleared isRun, so it must be set
                                    // again, or the polling loop in sign() would exit at once.
                                    isRun = true;
                                    sign();
                                }
                            }
                        }
                    }, 3000);
                }

            }
        });
        // Stays disabled until ThreadShow sees a four-character code.
        signButton.setEnabled(false);
        myThread = new Thread(new ThreadShow());
        myThread.start();
        // 初始化短信SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
                "YOUR_SMSSDK_APP_SECRET");
        // 创建EventHandler对象
        eventHandler = new EventHandler() {
            // Packs the event and result into arg1 and arg2 and leaves what at 0, so handler takes
            // its SDK branch and not the -9 or -8 countdown branches. The UI work then runs on the
            // thread that created handler.
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the back icon, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SignActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            isRun = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the SDK from delivering events to this activity after it is
        // destroyed.
        super.onDestroy();
        // 注销监听器
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    /**
     * Validates the number, asks SMSSDK to send a code, and starts a countdown thread. That thread
     * posts -9 each second while secondsLeft drops from 60 to 1, then posts -8 to restore the
     * button. The first -9 message is what disables the button.
     */
    private void getYanzhengNumber() {
        // 1. 通过规则判断手机号
        final String phoneNums = phonenumber.getText().toString();
        // 2. 通过sdk发送短信验证
        if (!judgePhoneNums(phoneNums)) {
            showToast(R.string.notphonenumber);
        } else {
            // 获取验证码
            SMSSDK.getVerificationCode("86", phoneNums);
            // 显示倒计时
            String regetmessage = new StringBuilder(
                    getResources().getString(R.string.regetmessage)).append(
                    "(" + secondsLeft + ")").toString();
            checkButton.setText(regetmessage);
            new Thread(new Runnable() {

                public void run() {
                    // Starting at 60, this posts 60 ticks about one second apart and then falls
                    // through to the -8 message.
                    for (; secondsLeft > 0; secondsLeft--) {
                        handler.sendEmptyMessage(-9);
                        if (secondsLeft <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendEmptyMessage(-8);
                }
            }).start();
        }
    }

    /**
     * -9 and -8 come from the countdown thread; any other what value comes from eventHandler with
     * the SDK event in arg1 and the result in arg2.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                String repeatetext = new StringBuilder(
                        getResources().getString(R.string.regetmessage)).append(
                        "(" + secondsLeft + ")").toString();
                checkButton.setText(repeatetext);
                checkButton.setEnabled(false);
                checkButton.setTextColor(Color.GRAY);
            } else if (msg.what == -8) {
                checkButton.setText(R.string.regetmessage);
                checkButton.setEnabled(true);
                checkButton.setTextColor(getResources().getColor(
                        R.color.new_sign_button));
                // Resetting here lets the next request count down from 60 again.
                secondsLeft = 60;
            } else {
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.e("event", "event=" + event);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                        showToast(R.string.messagesended);
                        System.out.println("------------------------>1s");
                        // Marks the code as accepted for the delayed runnable and stops
                        // ThreadShow's polling.
                        yanzheng = true;
                        isRun = false;
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        showToast(R.string.messagesended);
                        System.out.println("------------------------>2s");
                    } else {
                        ((Throwable) data).printStackTrace();
                    }
                } else {
                    // A failed event for either request dismisses the loading dialog, which ends
                    // the delayed runnable's retry loop.
                    showToast(R.string.messagerong);
                    System.out.println("------------------------>3s");
                    dissprogressDialog();
                }
            }
        }
    };

    /**
     * Registers the account. Phone and password are JSON-quoted, while the device ID and the fixed
     * plang and ptype values go in as they are, and the message is sent through Function with type
     * 1. A worker thread then polls until the result is ready and maps it to a code for
     * signHandler.
     */
    private void sign() {
        String url = UrlData.REGISTER;
        String phone = phonenumber.getText().toString();
        String pwd = password.getText().toString();
        String token = getDeviceID();

        String message = "{\"ua\":" + JSONObject.quote(phone) + ",\"up\":" + JSONObject.quote(pwd)
                + ",\"token\":\"" + token + "\",\"plang\":\"1\"" + ",\"ptype\":\"3\"" + "}";
        try {
            final Function function = new Function();
            // 链接并发送用户信息
            function.connectServer(url, message, 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends once a result is posted, or when isRun is cleared elsewhere,
                    // for example by the back key.
                    while (isRun) {
                        function.sleep();
                        if (function.get() == true) {
                            // 收到结果
                            dissprogressDialog();
                            String s = function.getSignresult();
                            System.out.println("result == " + s);
                            // A missing result leaves 0, which signHandler ignores. Error type 1
                            // or 2 overrides any parsed value with 50 or 51, the codes signHandler
                            // shows as the network and no-response messages.
                            int result = 0;
                            if (s != null) {
                                result = CodeCUtils.stringToint(s);
                            }

                            switch (function.getErrorType()) {
                                case 1:
                                    result = 50;
                                    break;
                                case 2:
                                    result = 51;
                                    break;
                            }
                            isRun = false;
                            System.out.println("fid==================>" + result);
                            signHandler.sendEmptyMessage(result);
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the registration code to a toast; only 1 (success) opens the main screen, and this
     * activity is not finished.
     */
    Handler signHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent toMain = new Intent(SignActivity.this,
                            MainActivity.class);
                    startActivity(toMain);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    showToast(R.string.registersucess);
                    break;
                case 2:
                    showToast(R.string.registerfailed);
                    break;
                case 3:
                    showToast(R.string.registercanshu);
                    break;
                case 4:
                    showToast(R.string.registered);
                    break;
                case 5:
                    showToast(R.string.registeremail);
                    break;
                case -1:
                    showToast(R.string.registerexcption);
                    break;
                case 50:
                    showToast(R.string.logoutfialedbyinternet);
                    break;
                case 51:
                    showToast(R.string.server_not_respone);
                    break;
            }
        }

        ;
    };

    public String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) this.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // String concatenation turns a null from getDeviceId into the text "null".
        String deriveid = "" + tm.getDeviceId();
        return deriveid;
    }

    /**
     * Requires exactly 11 characters and the mobile pattern; for example "13000000000" passes, and
     * "12000000000" fails on its second digit.
     */
    private boolean judgePhoneNums(String phoneNums) {
        if (isMatchLength(phoneNums, 11)
                && isMobileNO(phoneNums)) {
            return true;
        }
        return false;
    }

    /**
     * 判断一个字符串的位数
     */
    public static boolean isMatchLength(String str, int length) {
        // A non-empty string must have exactly the given length; an empty one is rejected.
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length ? true : false;
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobileNums) {
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

    public void showToast(int info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    //获取自己用户名中信息
    public void getUserinfo(String username) {
        // First reset step: fetches the stored profile with request type 9. On result 1 the fields
        // are kept so that saveUserinfo can send them back, and the code goes to getInfoHandler in
        // every case.
        String url = UrlData.GETUSERINFO;
        String message = "{\"ua\":" + JSONObject.quote(username) + "}";
        isRun = true;
        try {
            final Function function = new Function();
            // 链接并发送用户信息
            function.connectServer(url, message, 9);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRun) {
                        function.sleep();
                        if (function.get() == true) {
                            int result = 0;
                            // 收到结果
                            String s = function.getUserinfore();
                            if (s != null) {
                                result = CodeCUtils.stringToint(s);
                            }

                            switch (function.getErrorType()) {
                                case 1:
                                    result = 50;
                                    break;
                                case 2:
                                    result = 51;
                                    break;
                            }

                            // The fields are copied on the worker thread before the message is
                            // posted, so getInfoHandler can read them when it handles code 1.
                            if (result == 1) {

                                oldheadimageurl = function
                                        .getUserinfoheadimgurl();
                                oldnickname = function.getUserinfonickname();
                                oldsex = function.getUserinfosex();
                                oldcountry = function.getUserinfocountry();
                                oldprovince = function.getUserinfoprovince();
                                oldcity = function.getUserinfocity();
                                oldopenid = function.getUserinfoopenid();
                                oldusername = function.getUserinfouserid();
                                oldpassword = function.getUserinfouserpwd();

                                oldUsername = phonenumber.getText().toString();
                            }
                            getInfoHandler.sendEmptyMessage(result);
                            isRun = false;
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 starts the save and leaves the dialog up for saveUserinfo's worker to dismiss. The
     * listed failure codes dismiss the dialog and add the general failure toast, so 50 and 51 show
     * two toasts. A 0 from a missing result does nothing here.
     */
    Handler getInfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    saveUserinfo(oldUsername, newPassword);
                    break;
                case 50:
                    showToast(R.string.save_pwd_result_01);
                    break;
                case 51:
                    showToast(R.string.server_not_respone);
                    break;
            }

            // 进度条消失
            if (msg.what == -1 || msg.what == 2 || msg.what == 3
                    || msg.what == 4||msg.what==50||msg.what==51) {
                dissprogressDialog();
                showToast(R.string.save_pwd_result_2);
            }

        }
    };

    /**
     * Sends the edit request (type 10) with the server's stored password as userpwd0, the new one
     * as userpwd, and the profile fields read earlier. The worker dismisses the dialog on any
     * result and posts the code to setInfoHandler.
     */
    public void saveUserinfo(String username, String newPassword) {
        isRun = true;
        String url = UrlData.EDITUSERINFO;
        String message = "{\"ua\":" + JSONObject.quote(username) + ",\"userpwd0\":"
                + JSONObject.quote(oldpassword) + ",\"userpwd\":" + JSONObject.quote(newPassword)
                + ",\"openid\":" + JSONObject.quote(oldopenid) + ",\"nickname\":"
                + JSONObject.quote(oldnickname) + ",\"sex\":" + JSONObject.quote(oldsex) + ",\"province\":"
                + JSONObject.quote(oldprovince) + ",\"city\":" + JSONObject.quote(oldcity) + ",\"country\":"
                + JSONObject.quote(oldcountry) + ",\"headimgurl\":" + JSONObject.quote(oldheadimageurl) + "}";

        System.out.println("saving:" + username);
        try {
            final Function function = new Function();
            // 链接并发送用户信息
            function.connectServer(url, message, 10);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRun) {
                        function.sleep();
                        if (function.get() == true) {
                            dissprogressDialog();
                            // 收到结果
                            String s = function
                                    .getChangeUserinfore();
                            // Error types 1 and 2 replace the parsed code with 50 and 51, which
                            // setInfoHandler's default branch reports as no response.
                            int fid = CodeCUtils.stringToint(s);

                            switch (function.getErrorType()) {
                                case 1:
                                    fid = 50;
                                    break;
                                case 2:
                                    fid = 51;
                                    break;
                            }


                            isRun = false;

                            setInfoHandler.sendEmptyMessage(fid);
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only 1 returns to the main screen and finishes this activity; every code not listed,
     * including 0, 50 and 51, falls to the default no-response message.
     */
    Handler setInfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    showToast(R.string.save_pwd_result_1);


                    Intent toMain = new Intent(SignActivity.this, MainActivity.class);
                    startActivity(toMain);
                    overridePendingTransition(R.anim.right_in,
                            R.anim.right_out);
                    finish();
                    break;
                case -1:
                    showToast(R.string.save_pwd_result_01);
                    break;
                case 2:
                    showToast(R.string.save_pwd_result_2);
                    break;
                case 3:
                    showToast(R.string.save_pwd_result_3);
                    break;
                case 4:
                    showToast(R.string.save_pwd_result_4);
                    break;
                default:
                    showToast(R.string.server_not_respone);
                    break;

            }
        }
    };

    /**
     * Accepts lengths 5 to 18 inclusive: "abcd" (4) fails, "abcde" (5) passes, and 19 characters
     * fail.
     */
    public boolean checklong(String pwd) {
        if (pwd.length() > 4 && pwd.length() < 19) {
            return true;
        } else
            return false;
    }


    // 轮询验证码输入框，控制注册按钮是否可用
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // Every 500 ms it sends 1 when the code field holds exactly four characters and 2
            // otherwise, so myhandler enables or disables the submit button. It stops once isRun
            // is false, which leaves the button as it was last set.
            while (isRun) {
                System.out.println("thread is run-------->");
                try {
                    Thread.sleep(500);
                    Message msg = new Message();
                    System.out.println("checknumber long = " + checknumber.getText().toString().length());
                    if (checknumber.getText().toString().length() == 4) {
                        // 验证码输入完毕
                        msg.what = 1;
                        myhandler.sendMessage(msg);
                        System.out.println("send...1");
                    } else {
                        msg.what = 2;
                        myhandler.sendMessage(msg);
                        System.out.println("send...2");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }

            }
        }

    }

    /**
     * Runs on the main thread, so ThreadShow's results can change the button there.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                signButton.setEnabled(true);
                System.out.println("receive....1");
            } else {
                signButton.setEnabled(false);
                System.out.println("receive....2");
            }
        }

        ;
    };

    /**
     * Each call creates a new dialog and replaces the stored reference, which the delayed runnable
     * checks with isShowing. Touches outside the dialog can't dismiss it, so only a result or a
     * failure ends the wait.
     */
    public void showprogressDialog(int text) {

        LoadingDlg = new CustomProgressDialog(this, getResources().getString(text));
        LoadingDlg.setCanceledOnTouchOutside(false);
        LoadingDlg.show();
    }

    /**
     * 关闭提示性进度条
     */
    public void dissprogressDialog() {
        // Still null before the first submit, for example when a failed code request is the first
        // event to arrive.
        if (LoadingDlg != null) {
            LoadingDlg.dismiss();
        }
    }

}

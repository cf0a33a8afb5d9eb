/*
 * Collects the Wi-Fi name and password that the device search needs, prefilling the name from the
 * phone's current connection. Tapping next runs smartLinkSet, which requires both fields to be
 * non-empty. It then saves them to the "swifi" preferences and opens SmartLinkSerchActivity with
 * them as the "ssid" and "pwd" extras. This screen closes itself when moving on.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynknpro.R;

public class SmartLinkOneActivity extends Activity{

    private EditText ssid;
    private EditText ssidpassword;
    private LinearLayout next;
    private ImageView back;

    /**
     * Assigned and used only inside getCurrentssid.
     */
    private WifiManager mWifi;

    private TextView switchtoAp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlink_one);

        initUI();
    }

    public void initUI()
    {
        ssid=(EditText)findViewById(R.id.ssid_name);
        ssidpassword=(EditText)findViewById(R.id.ssid_password);
        next=(LinearLayout)findViewById(R.id.smartlink_next);
        back=(ImageView)findViewById(R.id.smartlink_back);

        back.setOnClickListener(myOnClickListener);
        next.setOnClickListener(myOnClickListener);
        // Reading the SSID can switch Wi-Fi on as a side effect, before the user has done
        // anything.
        ssid.setText(getCurrentssid());
    } 
   
    
    View.OnClickListener myOnClickListener=new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            int id=v.getId();
            switch (id)
            {
            
            case R.id.smartlink_back:
                finish();
                // Called after finish() so the exit uses the right-slide animation instead of the
                // default.
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.smartlink_next:
                smartLinkSet();
                break;
            default:
                    break;
            }
        }

    };
    


    private void smartLinkSet()
    {
        String wifiname=ssid.getText().toString();
        String wifipassword=ssidpassword.getText().toString();
        // Both fields must be non-empty; whitespace counts as content, so " " passes while ""
        // shows the toast.
        if(!checkNullNumber(wifiname)&&!checkNullNumber(wifipassword))
        {
            Bundle bundle=new Bundle();
            bundle.putString("ssid", wifiname);
            bundle.putString("pwd", wifipassword);
            // Saved before navigating, and commit() writes synchronously, so the values are stored
            // before the next screen starts.
            setSsid(wifiname, wifipassword);
            Intent intent=new Intent(SmartLinkOneActivity.this,SmartLinkSerchActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here means the search screen's back key has nothing to return to, which is
            // why it starts a fresh instance of this activity.
            finish();
        }
        else
        {
            showToast(R.string.ssid_ssidpwd_null);
        }
    }
    
    /**
     * Returns true only for a zero-length string: "" gives true, " " gives false.
     */
    public boolean checkNullNumber(String number)
    {
        if(number.length()==0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public void showToast(int id)
    {
        Toast.makeText(SmartLinkOneActivity.this, id, Toast.LENGTH_SHORT).show();
    }
    
    public String getCurrentssid()
    {
        mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE) ;
        // If Wi-Fi is off it is switched on, but the connection info below is still read at once,
        // so the SSID may not be available on this first call and the field is left empty.
        if(!mWifi.isWifiEnabled())
        {
            mWifi.setWifiEnabled(true);
            System.out.println("=====================>wifi 没有开启");
        }
        else
        {
            System.out.println("=====================>wifi 已经开启");
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        // A connected network's name comes back wrapped in quotes, e.g. "\"Home\"" becomes Home
        // after the substring below.
        String cureenssid = wifiInfo.getSSID();
        // not connected: no name in quotes (<unknown ssid>), so the field stays empty
        if(cureenssid==null||cureenssid.length()<2||!cureenssid.startsWith("\""))
        {
            return "";
        }
        int length=cureenssid.length();
        // strip the surrounding quotes from the SSID
        return cureenssid.substring(1, length-1);
        
    }
    
    public void setSsid(String ssid,String pwd)
    {
        System.out.println("String ssid================"+ssid);
        // Private preferences file "swifi"; the password is stored exactly as typed under
        // "wifi_ssidpwd".
        SharedPreferences userPreferences=SmartLinkOneActivity.this.getSharedPreferences("swifi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=userPreferences.edit();
        editor.putString("wifi_ssid", ssid);
        editor.putString("wifi_ssidpwd", pwd);
        editor.commit();
    }


}

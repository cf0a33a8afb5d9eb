/*
 * Shows a help screen whose version label joins a string resource with the installed version name,
 * and closes with a slide when the back image is tapped.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.lynknpro.R;

public class HelpActivity extends Activity {
private ImageView backImageView;
private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		backImageView=(ImageView)findViewById(R.id.help_back);
		version=(TextView)findViewById(R.id.version_info);
		// If the version name cannot be found, only the resource text is shown.
		String versionname=getResources().getString(R.string.version_info)+getVerName(HelpActivity.this);
		version.setText(versionname);
		
		
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}
	/**
	 * Looks up versionName for the package com.talretix.lynknpro through the PackageManager; when
	 * that package is not installed the exception is swallowed and "" is returned.
	 */
	public String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.talretix.lynknpro", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

}

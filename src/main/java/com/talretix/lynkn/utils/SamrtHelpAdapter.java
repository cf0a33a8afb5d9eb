/*
 * Pager adapter over a fixed list of help page views, shared by the smart-link and AP help
 * screens. instantiateItem adds each page and wires its buttons. The first page's button calls
 * skip and the third page's area calls next on whichever listeners are set; the second page gets
 * no wiring. If both listeners are set, both are called.
 */
package com.talretix.lynkn.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talretix.lynkn.activity.ApHelpActivity;
import com.talretix.lynkn.activity.SmartLinkHelpActivity;
import com.talretix.lynknpro.R;

import java.util.List;

public class SamrtHelpAdapter extends PagerAdapter{
	private static final int PAGE_ONE = 0;
	private static final int PAGE_TWO = 1;
	private static final int PAGE_THREE = 2;
	private List<View> mListViews;
	private SmartLinkHelpActivity.Smart smarter;
	private ApHelpActivity.Apset apseter;
	private Button skip;
	private LinearLayout next;
	
	public SamrtHelpAdapter(List<View> mListViews){
		this.mListViews = mListViews;
	}
	
	
	
	public void setlistener(SmartLinkHelpActivity.Smart smarter){
		this.smarter = smarter;
	}
	
	
	public void setaplistener(ApHelpActivity.Apset apseter){
		this.apseter = apseter;
	}

	
	
	@Override
	public int getCount() {
		return mListViews == null ? 0:mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is enough to match a view to
		// its page.
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view object that was added, so it can be added again when the page
		// comes back.
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position), 0);
		// Listeners are attached on every instantiation, so a page that is recreated still
		// responds.
		initUI(mListViews.get(position),position);
		return mListViews.get(position);
	}
	
	public void initUI(View view,int position){
		switch (position) {
		case PAGE_ONE:
			initPageOne(view);
			break;
		case PAGE_TWO:
			break;
		case PAGE_THREE:
			initPageThree(view);
			break;
		default:
			break;
		}
	}

	


	private void initPageThree(View view) {
		next = (LinearLayout) view.findViewById(R.id.smart_help_over);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener is optional; a screen sets only its own, and the other stays null.
				if(smarter != null){
				smarter.next();
				}
				if(apseter != null){
					apseter.next();
				}
			}
		});
	}

	private void initPageOne(View view) {
		skip = (Button) view.findViewById(R.id.smart_next_to_set);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(smarter != null){
				smarter.skip();
				}
				if(apseter != null){
					apseter.skip();
				}
			}
		});
	}

	
	
	
	
}

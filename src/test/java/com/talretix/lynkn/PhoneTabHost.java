package com.talretix.lynkn;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's own TabHost (registered in robolectric.properties): Robolectric's ShadowTabHost keeps
 * tabs in a list of its own, puts no labels in the TabWidget and shows every tab's content at
 * once. These shadows have no methods, so TabHost and TabSpec run their real code.
 */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}

/*
 * Supplies the pages of a horizontal pager in a player screen and wires each page's controls to a
 * PlayerActivity.PlayerPage receiver. When the pager asks for a position, instantiateItem attaches
 * the prebuilt view at that index, and initUI binds the controls of pages 0 to 4 into fields, with
 * this adapter or mylistener as their listener. User input leaves through player calls in three
 * ways: clicks go out directly, seekbar values are cached and sent when a drag ends, and toggle
 * and day/night choices are kept in four byte fields and sent together. setSeekbar and setMirror
 * push device state back into the widgets. setlistener must run before any control is used, and
 * the page-specific setters and getters need their page to have been instantiated first.
 */
package com.talretix.lynkn.utils;

import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talretix.lynkn.activity.PlayerActivity;
import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the pager adapter and as the seekbar, toggle and touch listener for its own pages,
 * so one instance owns all widget fields and the cached values the handlers share.
 */
public class MyViewPagerAdapter extends PagerAdapter implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	/**
	 * Prebuilt page views indexed by pager position; the adapter never creates or discards them,
	 * it only attaches and detaches them, so the same view objects come back each time a page is
	 * re-instantiated.
	 */
	private List<View> mListViews;

	/**
	 * Saved seekbar values in the order light, contrast, tone, saturation; the constructor's list
	 * replaces this initial one, and it is read only when it holds exactly four entries.
	 */
	private List<Integer> seekbarList = new ArrayList<Integer>();

	/**
	 * Positions 0 to 4 choose which init method binds a page; any other position gets no binding.
	 */
	private final static int PAGE_ONE = 0;

	private final static int PAGE_TWO = 1;

	private final static int PAGE_THREE = 2;

	private final static int PAGE_FOUR = 3;

	private final static int PAGE_FIVE = 4;

	/**
	 * Receiver of every control action; it is null until setlistener is called, and each handler
	 * calls it.
	 */
	private PlayerActivity.PlayerPage player;

	public MyViewPagerAdapter(List<View> mListViews, List<Integer> seekbarList) {
		this.mListViews = mListViews;
		this.seekbarList = seekbarList;
	}

	public void setlistener(PlayerActivity.PlayerPage player) {
		this.player = player;
	}

	/**
	 * The view stays in mListViews, so detaching it from the container is enough for the same view
	 * to be re-added later.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the old view from ViewPager
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position), 0);

		// Binding runs on every instantiation, so the widget fields are reassigned to the same
		// views and listeners are set again each time the pager brings the page back.
		initUI(mListViews.get(position), position);

		// The view itself is the page key, which isViewFromObject compares by identity.
		return mListViews.get(position);
	}

	public void initUI(View view, int position) {

		switch (position) {
		case PAGE_ONE:
			initPageOne(view);
			break;
		case PAGE_TWO:
			initPageTwo(view);
			break;
		case PAGE_THREE:
			initPageThree(view);
			break;
		case PAGE_FOUR:
			initPageFour(view);
			break;
		case PAGE_FIVE:
			initPageFive(view);
			break;

		default:
			break;
		}
	}

	private Button record, talk, snap;

	/**
	 * The record, talk and snap clicks go to mylistener, which passes the pressed button itself to
	 * player.
	 */
	public void initPageOne(View view) {
		record = (Button) view.findViewById(R.id.page_play_video);
		talk = (Button) view.findViewById(R.id.page_play_voice);
		snap = (Button) view.findViewById(R.id.page_play_picture);

		record.setOnClickListener(mylistener);

		talk.setOnClickListener(mylistener);

		snap.setOnClickListener(mylistener);
	}

	private ImageView up, down, left, right;

	private Button zoom01_add, zoom02_add, aperture_add;

	private Button zoom01_plus, zoom02_plus, aperture_plus;

	/**
	 * The pan arrows use touch rather than click so that pressing starts movement and lifting
	 * stops it (see onTouch); the six zoom and aperture buttons are one-shot clicks.
	 */
	public void initPageTwo(View view) {
		up = (ImageView) view.findViewById(R.id.player_page_yun_up);
		down = (ImageView) view.findViewById(R.id.player_page_yun_down);
		left = (ImageView) view.findViewById(R.id.player_page_yun_left);
		right = (ImageView) view.findViewById(R.id.player_page_yun_right);
		zoom01_add = (Button) view.findViewById(R.id.player_page_bian_bei_add);
		zoom02_add = (Button) view.findViewById(R.id.player_page_bian_jiao_add);
		aperture_add = (Button) view.findViewById(R.id.player_page_guang_quan_add);
		zoom01_plus = (Button) view.findViewById(R.id.player_page_bian_bei_plus);
		zoom02_plus = (Button) view.findViewById(R.id.player_page_bian_jiao_plus);
		aperture_plus = (Button) view.findViewById(R.id.player_page_guang_quan_plus);

		up.setOnTouchListener(this);

		down.setOnTouchListener(this);

		left.setOnTouchListener(this);

		right.setOnTouchListener(this);

		zoom01_add.setOnClickListener(mylistener);

		zoom02_add.setOnClickListener(mylistener);

		aperture_add.setOnClickListener(mylistener);

		zoom01_plus.setOnClickListener(mylistener);

		zoom02_plus.setOnClickListener(mylistener);

		aperture_plus.setOnClickListener(mylistener);

	}

	private ImageView screen01, screen04, screen09, screen16;

	/**
	 * Every click on one of these passes all four views, so player receives the whole group, not
	 * only the pressed one.
	 */
	public void initPageThree(View view) {
		screen01 = (ImageView) view.findViewById(R.id.player_page_screen_01);
		screen04 = (ImageView) view.findViewById(R.id.player_page_screen_04);
		screen09 = (ImageView) view.findViewById(R.id.player_page_screen_09);
		screen16 = (ImageView) view.findViewById(R.id.player_page_screen_16);

		screen01.setOnClickListener(mylistener);

		screen04.setOnClickListener(mylistener);

		screen09.setOnClickListener(mylistener);

		screen16.setOnClickListener(mylistener);
	}

	private LinearLayout colors, black;

	private TextView colors_text, black_text;

	private SeekBar light, contrast, tone, saturation;

	private TextView seekbar_light, seekbar_contrast, seekbar_tone, seekbar_saturation;

	public void initPageFour(View view) {
		colors = (LinearLayout) view.findViewById(R.id.player_page_caise_bg);
		black = (LinearLayout) view.findViewById(R.id.player_page_heibai_bg);
		colors_text = (TextView) view.findViewById(R.id.player_page_caise);
		black_text = (TextView) view.findViewById(R.id.player_page_heibai);

		light = (SeekBar) view.findViewById(R.id.player_page_seekbar_light);
		contrast = (SeekBar) view.findViewById(R.id.player_page_seekbar_contrast);
		tone = (SeekBar) view.findViewById(R.id.player_page_seekbar_tone);
		saturation = (SeekBar) view.findViewById(R.id.player_page_seekbar_saturation);
		seekbar_light = (TextView) view.findViewById(R.id.player_page_seekbar_light_text);
		seekbar_contrast = (TextView) view.findViewById(R.id.player_page_seekbar_contrast_text);
		seekbar_tone = (TextView) view.findViewById(R.id.player_page_seekbar_tone_text);
		seekbar_saturation = (TextView) view.findViewById(R.id.player_page_seekbar_saturation_text);

		colors.setOnClickListener(mylistener);

		black.setOnClickListener(mylistener);

		// Listeners are attached before the saved values are applied, so each setProgress that
		// changes a bar also runs onProgressChanged and fills the cached size fields.
		light.setOnSeekBarChangeListener(this);

		contrast.setOnSeekBarChangeListener(this);

		tone.setOnSeekBarChangeListener(this);

		saturation.setOnSeekBarChangeListener(this);

		// Any other list size leaves the bars at their layout progress; for example, an empty list
		// restores nothing.
		if (seekbarList.size() == 4) {
			System.out.println("seekbarList.get(0)============" + String.valueOf(seekbarList.get(0)));
			light.setProgress(seekbarList.get(0));
			contrast.setProgress(seekbarList.get(1));
			tone.setProgress(seekbarList.get(2));
			saturation.setProgress(seekbarList.get(3));
		}

		// Labels are also written here because setProgress fires no callback when the value is
		// unchanged; the text is the resource string, a colon, then the number, so a progress of
		// 50 ends in ":50".
		seekbar_light.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_light)
				+ ":" + String.valueOf(light.getProgress()));

		seekbar_contrast.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_contrast)
				+ ":" + String.valueOf(contrast.getProgress()));

		seekbar_tone.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_tone) + ":"
				+ String.valueOf(tone.getProgress()));

		seekbar_saturation.setText(ContextUtils.getContextUtils().getResources()
				.getString(R.string.player_page_saturation) + ":" + String.valueOf(saturation.getProgress()));
	}

	private TextView auto_page_05, color_page_05, black_page_05;

	private ToggleButton jingpian, fanzhuan, jingxiang;

	private void initPageFive(View view) {
		auto_page_05 = (TextView) view.findViewById(R.id.player_page_05_auto);
		color_page_05 = (TextView) view.findViewById(R.id.player_page_05_color);
		black_page_05 = (TextView) view.findViewById(R.id.player_page_05_black);
		jingpian = (ToggleButton) view.findViewById(R.id.player_page_05_button_01);
		fanzhuan = (ToggleButton) view.findViewById(R.id.player_page_05_button_02);
		jingxiang = (ToggleButton) view.findViewById(R.id.player_page_05_button_03);

		auto_page_05.setOnClickListener(mylistener);

		color_page_05.setOnClickListener(mylistener);

		black_page_05.setOnClickListener(mylistener);

		jingpian.setOnCheckedChangeListener(this);
		fanzhuan.setOnCheckedChangeListener(this);
		jingxiang.setOnCheckedChangeListener(this);

	}

	/**
	 * This getter and the five below return null until page five has been instantiated.
	 */
	public TextView getauto() {
		return auto_page_05;
	}

	public TextView getcolor() {
		return color_page_05;
	}

	public TextView getblack() {
		return black_page_05;
	}

	public ToggleButton getjingpian() {
		return jingpian;
	}

	public ToggleButton getfanzhuan() {
		return fanzhuan;
	}

	public ToggleButton getjingxiang() {
		return jingxiang;
	}

	// day/night mode (0 auto, 1 color, 2 black-white), flip, mirror, IR-cut switch
	private byte dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps;

	/**
	 * Shared click handler for all pages; it picks the action by view id, and any id not listed
	 * falls to default and does nothing.
	 */
	View.OnClickListener mylistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.player_page_screen_01:
				player.change_channel_01(screen01, screen04, screen09, screen16);
				break;
			case R.id.player_page_screen_04:
				player.change_channel_04(screen01, screen04, screen09, screen16);
				break;
			case R.id.player_page_screen_09:
				player.change_channel_09(screen01, screen04, screen09, screen16);
				break;
			case R.id.player_page_screen_16:
				player.change_channel_16(screen01, screen04, screen09, screen16);
				break;
			case R.id.page_play_video:
				player.page_record(record);
				break;
			case R.id.page_play_voice:
				player.page_talk(talk);
				break;
			case R.id.page_play_picture:
				player.page_snap(snap);
				break;
			case R.id.player_page_bian_bei_add:
				player.zoom01Add();
				break;

			case R.id.player_page_bian_jiao_add:
				player.zoom02Add();
				break;
			case R.id.player_page_guang_quan_add:
				player.apertureAdd();
				break;
			case R.id.player_page_bian_bei_plus:
				player.zoom01Plus();
				break;

			case R.id.player_page_bian_jiao_plus:
				player.zoom02Plus();
				break;
			case R.id.player_page_guang_quan_plus:
				player.aperturePlus();
				break;
			case R.id.player_page_caise_bg:
				player.change_colors(colors, black, colors_text, black_text);
				break;
			case R.id.player_page_heibai_bg:
				player.change_black(colors, black, colors_text, black_text);
				break;
			// Each day/night choice colours the chosen label blue and the other two white, stores
			// 0, 1 or 2 in dayNightColors, and sends it with the three cached toggle bytes, so
			// player always gets the complete set.
			case R.id.player_page_05_auto:
				auto_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.blue));
				color_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
				black_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
				dayNightColors = 0;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
				break;
			case R.id.player_page_05_color:
				auto_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
				color_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.blue));
				black_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
				dayNightColors = 1;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
				break;
			case R.id.player_page_05_black:
				auto_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
				color_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
				black_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.blue));
				dayNightColors = 2;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public int getCount() {
		// The page count equals the number of prebuilt views, and is zero for an empty list.
		return (mListViews.size() == 0) ? 0 : mListViews.size();

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Last value seen for each bar, filled by onProgressChanged or setSeekbar and sent as a group
	 * when a drag ends.
	 */
	private int lightsize, contrastsize, tonesize, saturationsize;

	/**
	 * Only caches the value and updates its label; nothing reaches player while the thumb moves,
	 * so the setProgress calls in initPageFour and setSeekbar send nothing either.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.player_page_seekbar_light:
			lightsize = seekBar.getProgress();
			seekbar_light.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_light)
					+ ":" + String.valueOf(lightsize));
			break;
		case R.id.player_page_seekbar_contrast:
			contrastsize = seekBar.getProgress();
			seekbar_contrast.setText(ContextUtils.getContextUtils().getResources()
					.getString(R.string.player_page_contrast) + ":" + String.valueOf(contrastsize));
			break;

		case R.id.player_page_seekbar_tone:
			tonesize = seekBar.getProgress();
			seekbar_tone.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_tone)
					+ ":" + String.valueOf(tonesize));
			break;
		case R.id.player_page_seekbar_saturation:
			saturationsize = seekBar.getProgress();
			seekbar_saturation.setText(ContextUtils.getContextUtils().getResources()
					.getString(R.string.player_page_saturation) + ":" + String.valueOf(saturationsize));
			break;

		default:
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Sends all four cached values, not just the bar that was dragged, so player gets the full
		// colour setting each time.
		player.setColor(lightsize, contrastsize, tonesize, saturationsize);

	}

	/**
	 * Applies values from the device to page four and must follow initPageFour, since it uses the
	 * bar and label fields. Reading getProgress back stores what the bar accepted: setProgress
	 * clamps to the bar's range, so with a max of 100 an input of 120 is cached as 100. No drag
	 * ends here, so nothing is sent back to player.
	 */
	public void setSeekbar(int lights, int constarcts, int tones, int saturations) {
		light.setProgress(lights);
		lightsize = light.getProgress();
		seekbar_light.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_light)
				+ ":" + String.valueOf(lightsize));
		contrast.setProgress(constarcts);
		contrastsize = contrast.getProgress();
		seekbar_contrast.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_contrast)
				+ ":" + String.valueOf(contrastsize));
		tone.setProgress(tones);
		tonesize = tone.getProgress();
		seekbar_tone.setText(ContextUtils.getContextUtils().getResources().getString(R.string.player_page_tone) + ":"
				+ String.valueOf(tonesize));
		saturation.setProgress(saturations);
		saturationsize = saturation.getProgress();
		seekbar_saturation.setText(ContextUtils.getContextUtils().getResources()
				.getString(R.string.player_page_saturation) + ":" + String.valueOf(saturationsize));

	}

	/**
	 * Shows the device's day/night and toggle state on page five and needs that page bound first.
	 * A dayNightColor outside 0 to 2 leaves the label colours unchanged but is still stored and
	 * later sent.
	 */
	public void setMirror(byte dayNightColor, byte PictureFlip, byte PictureMirror, byte Ircut_swap) {
		switch (dayNightColor) {
		case 0:
			auto_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.blue));
			color_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
			black_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));

			break;
		case 1:
			auto_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
			color_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.blue));
			black_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
			break;
		case 2:
			auto_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
			color_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.white));
			black_page_05.setTextColor(ContextUtils.getContextUtils().getResources().getColor(R.color.blue));
			break;
		default:
			break;
		}

		// setChecked fires onCheckedChanged when the state actually changes, and that handler sends
		// setMirror with the cached bytes, so they take the new values first.
		this.dayNightColors = dayNightColor;
		this.PictureFlips = PictureFlip;
		this.PictureMirrors = PictureMirror;
		this.Ircut_swaps = Ircut_swap;

		// Any value other than 1, including 2 or a negative byte, counts as off, and the same
		// holds for the two checks below.
		if (PictureFlip == 1) {
			fanzhuan.setChecked(true);
		} else {
			fanzhuan.setChecked(false);
		}

		if (PictureMirror == 1) {
			jingxiang.setChecked(true);
		} else {
			jingxiang.setChecked(false);
		}

		if (Ircut_swap == 1) {
			jingpian.setChecked(true);
		} else {
			jingpian.setChecked(false);
		}

	}

	/**
	 * Maps each toggle to one byte: button 01 to the IR-cut swap, 02 to flip and 03 to mirror. It
	 * stores 1 for checked and 0 for unchecked, then sends all four bytes, so the latest day/night
	 * choice goes out with every toggle change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.player_page_05_button_01:

			if (isChecked) {
				Ircut_swaps = 1;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
			} else {
				Ircut_swaps = 0;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
			}

			break;

		case R.id.player_page_05_button_02:

			if (isChecked) {
				PictureFlips = 1;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
			} else {
				PictureFlips = 0;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
			}

			break;

		case R.id.player_page_05_button_03:
			if (isChecked) {
				PictureMirrors = 1;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
			} else {
				PictureMirrors = 0;
				player.setMirror(dayNightColors, PictureFlips, PictureMirrors, Ircut_swaps);
			}

			break;

		default:
			break;
		}

	}

	public Button getRecord() {
		return this.record;
	}

	public Button getSnap() {
		return this.snap;
	}

	public Button getTalkButton() {
		return this.talk;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask drops the pointer-index bits so the action is matched by type alone; move and
		// other actions match no case and are ignored.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			// Pressing an arrow starts a turn in that direction, chosen by the touched view's id.
			switch (v.getId()) {
			case R.id.player_page_yun_up:

				System.out.println("云台========================开始转动上");
				player.turnToUp();
				break;
			case R.id.player_page_yun_left:

				System.out.println("云台========================开始转动左");
				player.turnToleft();
				break;
			case R.id.player_page_yun_right:

				System.out.println("云台========================开始转动右");
				player.turnToRight();
				break;
			case R.id.player_page_yun_down:

				System.out.println("云台========================开始转动下");
				player.turnToDown();
				break;

			default:
				break;
			}
			break;
		}
		// Any lift sends a stop, whichever arrow was pressed, and so does a cancel, e.g. when the
		// pager takes over a sideways swipe.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			System.out.println("云台========================停止转动");
			player.turnToStop();

			break;

		}

		// Consuming every event keeps the gesture with this view, which the matching up or cancel,
		// and with it the stop, needs in order to arrive.
		return true;
	}
}

/*
 * Builds a calendar widget out of a header row with previous and next buttons and a title, a row
 * of seven weekday labels, and a ViewFlipper holding three seven-column GridViews. Each grid gets
 * its own CalendarAdapter, but the adapters are created only once a nonzero width has been
 * measured, because the cell width comes from it. Button clicks and flings on the grids flip to a
 * neighbouring page with a direction-specific animation. They then move that page's adapter by a
 * month or a week and copy its title into the header. A single tap selects a date through
 * CalendarAdapter's static selection and shows the date, with its lunar form, in the title.
 */
package com.melsabex.view.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsabex.view.R;

import java.util.Date;

public class EasyCalendar extends LinearLayout implements OnClickListener{

	/**
	 * Created at the end of initViews; TouchForwarder reads this field only when a touch arrives,
	 * so the grids can be built before it exists.
	 */
	private GestureDetector gestureDetector = null;
	private TouchForwarder touchListener = null;
	private ViewFlipper flipper;
	/**
	 * Index i of gridViews and adapters is the same flipper page, so flipper.getDisplayedChild()
	 * picks both the visible grid and its adapter.
	 */
	private GridView[] gridViews;
	
	/**
	 * Null until initAdapters runs from onMeasure; of the methods that index it, only refreshMonth
	 * checks for null.
	 */
	private CalendarAdapter[] adapters = null;
	
	private TextView titleView;
	private ImageView prevButton;
	private ImageView nextButton;
	
	private String[] weekNames = new String[] { 
			"周日","周一", "周二", "周三", "周四", "周五", "周六" };
	
	private int gridWidth;
	/**
	 * -1 means no preselected time; initAdapters forwards only positive values.
	 */
	private long selectedTime = -1;
	
	//Animation
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private Animation slideTopIn;
	private Animation slideTopOut;
	private Animation slideBottomIn;
	private Animation slideBottomOut;
	
	public EasyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews()
	{
		// Resets class-wide state in CalendarAdapter before any adapter for this widget is
		// created.
		CalendarAdapter.resetState();
		setOrientation(VERTICAL);
		// The view has not been laid out yet, so this is zero, and the first nonzero measured
		// width in onMeasure always differs from it.
		gridWidth = getWidth();
		RelativeLayout layout = new RelativeLayout(getContext());

		prevButton = new ImageView(getContext());
		prevButton.setBackgroundResource(R.drawable.calender_premonth_btn_selector);
		prevButton.setOnClickListener(this);
		
		nextButton = new ImageView(getContext());
		nextButton.setBackgroundResource(R.drawable.calender_nextmonth_btn_selector);
		nextButton.setOnClickListener(this);
		
		titleView = new TextView(getContext());
		titleView.setOnClickListener(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(prevButton, params);
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(nextButton, params);
		
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(titleView, params);
		
		LayoutParams baseParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(layout, baseParams);
		
		TextView label = null;
		LinearLayout row = new LinearLayout(getContext());
		// Each label has weight 1 with wrap width, so the seven share the row equally; the 1-pixel
		// left margin on all but the first leaves gaps like the grids' 1-pixel spacing.
		for (int i = 0; i < weekNames.length; i++) {
			label = new TextView(getContext());
			label.setGravity(Gravity.CENTER);
			label.setText(weekNames[i]);
			label.setTextColor(Color.WHITE);
			label.setBackgroundColor(Color.LTGRAY);
			label.setSingleLine();
			LayoutParams labelParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				labelParams.leftMargin = 1;
			}
			labelParams.weight = 1.0f;
			row.addView(label, labelParams);
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		flipper = new ViewFlipper(getContext());
		LayoutParams flipperParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gridViews = new GridView[3];
		for (int i = 0; i < 3; i++) {
			gridViews[i] = createGridView();
			flipper.addView(gridViews[i]);
		}

		// Starts on the middle of the three pages.
		flipper.setDisplayedChild(1);
		addView(flipper, flipperParams);
		
		gestureDetector = new GestureDetector(getContext(),
				new CalendarGestureListener());

		slideLeftIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_right_out);
		
		slideTopIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_top_in);
		slideTopOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_top_out);
		
		slideBottomIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_bottom_in);
		slideBottomOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_bottom_out);
		
	}
	
    
    /**
     * 刷新当前月
     */
    private void refreshMonth(boolean toToday){
    	if(toToday){
    		if(flipper.getDisplayedChild() != 1)
    			flipper.setDisplayedChild(1);
    	}
    	if(null != adapters){
    		// Always resets page 1's adapter, while the title comes from whichever page is shown.
    		adapters[1].showCurrentMonth();
    		titleView.setText(adapters[flipper.getDisplayedChild()].getTitle());
    	}
    }
    
	/**
	 * Init adapter
	 */
	private void initAdapters() {
		if(null == adapters){
			adapters = new CalendarAdapter[3];
			// Integer division leaves up to six pixels over, split by pad: a width of 1080 gives
			// cells of 154, 7 × 154 = 1078, and a pad of 1 on each side.
			int itemWidth = gridWidth/7;
			for (int i = 0; i < 3; i++) {
				adapters[i] = new CalendarAdapter(getContext(), itemWidth);
				if(0 < selectedTime)
					adapters[i].setSelectedTime(selectedTime);
				int pad = (gridWidth - (itemWidth * 7))/2;
				gridViews[i].setPadding(pad, 0, pad, 1);
				gridViews[i].setAdapter(adapters[i]);
			}
			// The title is set here because nothing earlier has an adapter to read it from.
			titleView.setText(adapters[flipper.getDisplayedChild()].getTitle());
		}
	}

	/**
	 * Creates one page grid of the calendar.
	 */
	private GridView createGridView() {
		GridView gridView = new GridView(getContext());
		gridView.setBackgroundColor(Color.LTGRAY);
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setSelector(R.drawable.ed_translate_selector);
		// One listener instance is shared by all three grids.
		if (null == touchListener)
			touchListener = new TouchForwarder();
		gridView.setOnTouchListener(touchListener);
		return gridView;
	}
	
	/**
	 * 向后切换月
	 */
	private void showNextMonth()
	{
		flipper.setInAnimation(slideLeftIn);
		flipper.setOutAnimation(slideLeftOut);
		// ViewFlipper wraps around, so showNext from page 2 lands on page 0; the month change goes
		// to the adapter of the page that has just come in.
		flipper.showNext();
		adapters[flipper.getDisplayedChild()].nextMonth();
		titleView.setText(adapters[flipper.getDisplayedChild()].getTitle());
	}
	
	/**
	 * 向前切换月
	 */
	private void showPreviousMonth()
	{
		flipper.setInAnimation(slideRightIn);
		flipper.setOutAnimation(slideRightOut);
		flipper.showPrevious();
		adapters[flipper.getDisplayedChild()].previousMonth();
		titleView.setText(adapters[flipper.getDisplayedChild()].getTitle());
	}
	
	/**
	 * 向后切换周
	 */
	private void showNextWeek()
	{
		flipper.setInAnimation(slideBottomIn);
		flipper.setOutAnimation(slideBottomOut);
		flipper.showNext();
		adapters[flipper.getDisplayedChild()].nextWeek();
		titleView.setText(adapters[flipper.getDisplayedChild()].getTitle());
	}
	
	/**
	 * 向前切换周
	 */
	private void showPreviousWeek()
	{
		flipper.setInAnimation(slideTopIn);
		flipper.setOutAnimation(slideTopOut);
		flipper.showPrevious();
		adapters[flipper.getDisplayedChild()].previousWeek();
		titleView.setText(adapters[flipper.getDisplayedChild()].getTitle());
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity, since all three are registered with this same listener.
		if(titleView == v){
			refreshMonth(true);
		}
		else if(prevButton == v){
			showPreviousMonth();
		}
		else if(nextButton == v){
			showNextMonth();
		}
	}

	class TouchForwarder implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			// Returning false lets the GridView still handle the event itself after the detector
			// has seen it.
			return false;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		// The width just measured, so the first measure pass already builds the adapters; a zero
		// width waits for a real one.
		if(0 < w && w != gridWidth){
			gridWidth = w;
			// Does nothing once adapters exist, so a later width change updates gridWidth but
			// leaves the cell width the adapters were built with.
			initAdapters();
		}
	}

	class CalendarGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Horizontal moves are tested first, so a diagonal fling that passes both
				// thresholds turns a month. For example, moving 150 px left and 200 px up at a
				// horizontal speed of 300 shows the next month.
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					//Next Month
					showNextMonth();
					return true;
				} 
				else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
					//Previous Month
					showPreviousMonth();
					return true;
				}
				else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
					//Next Week
					showNextWeek();
					return true;
				}else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
					//Previous week
					showPreviousWeek();
					return true;
				}
			} catch (Exception e) {
				// ignored
			}
			return false;
		}

		//Single touch
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The tap point is in the grid's own coordinates, because the event comes from the
			// grid's touch listener.
			int position = gridViews[flipper.getDisplayedChild()].pointToPosition((int)e.getX(), (int)e.getY());
			Date d = (Date)adapters[flipper.getDisplayedChild()].getItem(position);
			if(null != d){
				titleView.setText(DateFormat.format("yyyy-MM-dd", d) + "(" +(new LunarDate(d)).toString() + ")");
				//Just set a selected time
				CalendarAdapter.setSelectedDate(d);
				//refresh GridView
				adapters[flipper.getDisplayedChild()].notifyDataSetChanged();
			}
			// The tap is reported as handled even when it hits no date.
			return true;
		}
	}
}

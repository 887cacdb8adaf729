/*
 * Runs a two-page tutorial: a ViewPager fed through PagerGenericAdapter, a PageIndicator, and a
 * single button. onPageChanged keeps the indicator and the button image in step with the pager's
 * current item. It runs once at creation and again on each page selection. The button moves from
 * page 0 to page 1, and on page 1 it closes the activity.
 */
package mobi.fenririx.editor.ui.main.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.editor.R;
import mobi.fenririx.mobile.ui.common.PagerGenericAdapter;

public class TutorialActivity extends Activity {
	
	private ViewPager pager;
	private PageIndicator pageIndicator;
	private ImageView button;
	
	private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			onPageChanged();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

    private final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Only indexes 0 and 1 are expected, matching the two pages. Any other index hits
        	// AssertDebug.fail.
        	int index = pager.getCurrentItem();
        	if (index == 0) {
        		pager.setCurrentItem(1);
        	} else if (index == 1) {
        		finish();
        	} else {
        		AssertDebug.fail();
        	}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		
		pager = (ViewPager) findViewById(R.id.pager);
		BaseAdapter adapter = new Adapter(this);
		PagerGenericAdapter pagerAdapter = new PagerGenericAdapter(adapter);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(onPageChangeListener);
		
		pageIndicator = (PageIndicator) findViewById(R.id.pageIndicator);
		// Fixed at two, which both onPageChanged and the button listener assume.
		pageIndicator.setNumberOfPages(2);
		
		button = (ImageView) findViewById(R.id.button);
		button.setOnClickListener(onButtonClickListener);
		
		// Called directly so the indicator and button reflect the initial page. Without it the
		// indicator stays at -1 and draws no dots.
		onPageChanged();
	}
	
	private void onPageChanged() {
		int index = pager.getCurrentItem();
		pageIndicator.setCurrentPageIndex(index);
		if (index == 0) {
			button.setImageResource(R.drawable.button_text_next);
		} else if (index == 1) {
			button.setImageResource(R.drawable.button_done);
		} else {
			AssertDebug.fail();
		}
	}

}

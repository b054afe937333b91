/*
 * Shows a ten-page help tutorial in a ViewPager with one image per page. A counter such as "3/10"
 * is updated on every page change. HelpPagerAdapter creates each page from its position, and that
 * position indexes the drawable array in HelpPageFragment. Tutorial-begin is logged on each create
 * and tutorial-complete when the tenth page is selected. Up navigation returns to the parent
 * activity.
 */
package com.telderix.mobile.tsx;

import util.ViewPagerTransformer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class HelpActivity extends AppCompatActivity
{
	private PagerAdapter adapter;
	private ViewPager pager;
	private TextView pageNumber;
    private FirebaseAnalytics analytics;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pageNumber = (TextView) findViewById(R.id.help_page_number);
		// Set by hand because onPageSelected is not called for the initial page.
		pageNumber.setText("1/10");
		// Instantiate a ViewPager and a PagerAdapter.
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new HelpPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// add on page listener to set the page no.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so position 9 shows "10/10" and logs tutorial completion.
				pageNumber.setText((position+1) + "/10");
                if (position + 1 == 10)
                    analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Set the transformer that animates page changes.
		pager.setPageTransformer(true, new ViewPagerTransformer());
        // Logged on every create, including when the tutorial is reopened.
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id != android.R.id.home)
			return super.onOptionsItemSelected(item);

		// Returns to the parent activity declared for this one rather than simply finishing.
		NavUtils.navigateUpFromSameTask(this);

		return true;
	}

	
	
	
	public static class HelpPageFragment extends Fragment
	{
		private static final String SECTION_NUMBER = "section_number";
		/**
		 * Indexed by the 0-based page number; its ten entries must match getCount and the "/10"
		 * label.
		 */
		private static int[] pageImages = new int[]{R.drawable.help_page_1 ,R.drawable.help_page_2 ,R.drawable.help_page_3,R.drawable.help_page_4,
				R.drawable.help_page_5,R.drawable.help_page_6,R.drawable.help_page_7,R.drawable.help_page_8,
				R.drawable.help_page_9,R.drawable.help_page_10};
		
		public static HelpPageFragment newInstance(int sectionNumber) {
			HelpPageFragment f = new HelpPageFragment();
			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt(SECTION_NUMBER, sectionNumber);
			f.setArguments(args);
			return f;
		}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_help, container, false);
            
			Bundle args = this.getArguments();
			// A page without arguments falls back to the first image.
			int sectionNumber = args.getInt(HelpPageFragment.SECTION_NUMBER, 0);
			((ImageView) rootView.findViewById(R.id.fragement_help_imageView)).setImageResource(pageImages[sectionNumber]);

			return rootView;
		}

	}

	/**
	 * FragmentStatePagerAdapter keeps only saved state for pages far from the current one, so ten
	 * image pages are not all held in memory.
	 */
	private class HelpPagerAdapter extends FragmentStatePagerAdapter
	{


		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return HelpPageFragment.newInstance(position);

		}

		@Override
		public int getCount() {
			// Must match the length of pageImages and the "/10" text in the counter.
			return 10;
		}

	}
}

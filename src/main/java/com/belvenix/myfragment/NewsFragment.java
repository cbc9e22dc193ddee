/*
 * Builds the home news screen: a collapsing header with a recommend image carousel and tap targets
 * sits above swipeable news-list tabs, all inside a pull-to-refresh layout. initViews reads the
 * shared TVResponse_V1, creates one tab per news column through NewsPagerAdapter and fills the
 * carousel through showRecommend. Each tab's list reports scrolling back through onScroll. That
 * moves the header up by at most the minimum header height and turns pull-to-refresh off once the
 * list leaves the top. When tabs change, onPageScrolled and onPageSelected tell the incoming tab
 * how much header is still showing. The listener classes in this package read and write the
 * package-visible fields directly, and a version check runs on the first initViews.
 */
package com.belvenix.myfragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.widget.viewpager.AutoScrollViewPager;
import com.common.widget.viewpagerheader.HeaderScrollFragment;
import com.common.widget.viewpagerheader.HeaderScrollHolder;
import com.common.widget.viewpagerheader.PagerSlidingTabStrip;
import com.belvenix.base.BaseFragment;
import com.belvenix.mywidgets.MySwipeRefreshLayout;
import com.belvenix.response.TVResponse_V1;
import com.belvenix.shakeshake.WebViewPlayActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UpdateChecker;
import com.belvenix.util.ImageCacheHolder;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the page listener of the tab strip, the click handler of the entry views, and the
 * HeaderScrollHolder that tab fragments report list scrolling to.
 */
public class NewsFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,HeaderScrollHolder{

	 /**
	  * Below API 11 views have no translationY, so on those devices the header is shifted with
	  * scrollTo and headerScroll instead of setTranslationY.
	  */
	 public static final boolean preHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	 private View header;
	 private TextView infoText;
	 /**
	  * Used before Honeycomb only: how far the header content is scrolled up, from 0 to
	  * minHeaderHeight, which the page callbacks subtract from the header height.
	  */
	 private int headerScroll;
	 private int minHeaderHeight;
	 /**
	  * Full header height in pixels; it is added to a list's scroll estimate once the list's first
	  * row has scrolled off.
	  */
	 private int headerHeight;
	 /**
	  * Negative of minHeaderHeight, the lowest value the header shift is clamped to, so the header
	  * never moves up by more than minHeaderHeight.
	  */
	 private int minHeaderOffset;
	 
	 MySwipeRefreshLayout refreshLayout;
	 /**
	  * Limits checkVersion to the first initViews call on this instance.
	  */
	 private boolean firstLaunch = true;
	 RadioGroup indicatorGroup;
	 TextView recommendTitle;
	 /**
	  * Index of the selected tab, updated in onPageSelected; RefreshListener refreshes the entry
	  * of tabFragments at this index.
	  */
	 int currentPage;
	 
	 /**
	  * Carousel adapter over ready-made ImageViews; showRecommend refills the list in place and
	  * then notifies it, and a null list counts as empty.
	  */
	 public class RecommendPagerAdapter extends PagerAdapter
	 {
	  List<ImageView> images;
	  public RecommendPagerAdapter(List<ImageView>imgs)
	  {
	   images = imgs;
	  }
	  @Override
	  public Object instantiateItem(View container, int position)
	  {
	   if(images == null)
	    return null;
	   ((ViewPager)container).addView(images.get(position));
	   return images.get(position);
	  }
	  @Override
	  public void destroyItem(ViewGroup container, int position, Object object)
	  {
	   if(images == null)
	    return;
	   container.removeView(images.get(position));
	  }
	  
	  @Override
	  public boolean isViewFromObject(View view, Object object) {
	   return view == object;
	  }
	  @Override
	  public int getCount()
	  {
	   return images == null?0:images.size();
	  }
	 }
	 
	 /**
	  * Creates one NewsListFragment per tab and records each one by position in tabFragments and
	  * registeredFragments, so page callbacks and refresh can reach the fragment for an index.
	  */
	 public class NewsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	     private String[] titles = { "Page 1", "Page 2", "Page 3", "Page 4" };
	     private android.support.v4.util.SparseArrayCompat<HeaderScrollHolder> registeredFragments;
	     private HeaderScrollHolder scrollListener;
	     public NewsPagerAdapter(FragmentManager fm,String[]titleArray)
	     {
	    	 super(fm); 
	    	 // Replaces the four default titles, so getCount follows the array that initViews
	    	 // passes in.
	    	 titles = titleArray;
	    	 registeredFragments = new android.support.v4.util.SparseArrayCompat<HeaderScrollHolder>();
	     }
	     @Override
	     public Fragment getItem(int position) {
	         HeaderScrollFragment fragment;
	         // Page 0 gets the whole response, and page n gets n and the fid of news[n], so tab n
	         // shows column n.
	         if(position == 0)
	        	 fragment = (HeaderScrollFragment)NewsListFragment.newInstance(response);
	         else
	        	 fragment = (HeaderScrollFragment)NewsListFragment.newInstance(position,response.news[position].fid);
	         tabFragments[position] = fragment;
	         registeredFragments.put(position, fragment);
	         // Child fragments report their list scroll to this holder, which initViews sets to
	         // NewsFragment before the adapter is attached to the pager.
	         if(scrollListener != null)
	        	 fragment.setScrollHolder(scrollListener);
	         return fragment;
	     }
	     public void setScrollListener(HeaderScrollHolder listener)
	     {
	    	 scrollListener = listener;
	     }
	     @Override
	     public int getCount() {
	         return titles.length;
	     }

	     @Override
	     public CharSequence getPageTitle(int position) {
	         return titles[position];
	     }
	     public android.support.v4.util.SparseArrayCompat<HeaderScrollHolder> getRegisteredFragments() {
	            return registeredFragments;
	        }
	 }
	 
    private AutoScrollViewPager recommendPager;
    private List<ImageView> recommendImages;
    private RecommendPagerAdapter recommendAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager contentPager;
    /**
     * Tab fragment for each page index, filled in by NewsPagerAdapter.getItem and indexed by
     * currentPage in RefreshListener.
     */
    HeaderScrollFragment[]tabFragments;
    private NewsPagerAdapter pagerAdapter;
	 
	 
	 /**
	  * The response must not be null: initViews, onClick and showRecommend read it without
	  * checking. It is kept in the arguments too, so a fragment the system restores through the
	  * empty constructor gets it back in initViews.
	  */
	 public NewsFragment()
	 {
	 }
	 public NewsFragment(TVResponse_V1 res)
	 {
	  response = res;
	  Bundle args = new Bundle();
	  // Stored under "RESPONSE", the key that initViews reads back and that ResponseCallback reads
	  // from refreshed data.
	  args.putSerializable("RESPONSE", res);
	  setArguments(args);
	 }
	 @Override
	 protected int getLayoutId() {
	  return R.layout.fragment_news_hz;
	 }
	 // Also disables pull-to-refresh as soon as the list is scrolled away from the top
	 public int computeScrollY(AbsListView absListView) {
	  View topChild = absListView.getChildAt(0);
	        // A list with no children counts as unscrolled, and its refresh state is left as it
	        // is.
	        if (topChild == null) {
	            return 0;
	        } else {
	            // The estimate assumes every row is as tall as the top visible child: the pixels
	            // scrolled into the top row, plus that height times the rows above it, plus the
	            // header height once row 0 is gone. Example: top -30, height 100, first visible 2
	            // and header 200 give 30 + 200 + 200 = 430.
	            int firstVisiblePosition = absListView.getFirstVisiblePosition();
	            int top = topChild.getTop();
	            int headerHeightValue = 0;
	            if(firstVisiblePosition >=1)
	             headerHeightValue = headerHeight;
	            // An offset above 1 pixel means the list is off the top, so a pull-down should
	            // scroll the list instead of starting a refresh.
	            if(-top+topChild.getHeight()*firstVisiblePosition+headerHeightValue>1)
	            	refreshLayout.setEnabled(false);
	            else
	            	refreshLayout.setEnabled(true);
	            return -top + topChild.getHeight() * firstVisiblePosition + headerHeightValue;
	        }
	    }
	 @Override
	 protected void initViews(View rootView) {
		 // A fragment recreated through the empty constructor has no response field yet, so the
		 // response is read back from the arguments.
		 if(response == null)
			 response = (TVResponse_V1)getArguments().getSerializable("RESPONSE");
		 minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		 headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		 // Stored as a negative number so that onScroll can clamp with Math.max against the
		 // negated scroll.
		 minHeaderOffset = - minHeaderHeight;
		 refreshLayout = (MySwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
		 refreshLayout.setOnRefreshListener(refreshListener);
		 refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		 header = rootView.findViewById(R.id.header);
		 infoText = (TextView)rootView.findViewById(R.id.info);
        // One tab per news column, titled with that column's title; the array length also sizes
        // tabFragments.
        String[]titleStrings = new String[response.news == null?4:response.news.length];
        for(int i=0;i<response.news.length;i++)
        {
         if(response.news == null)
          break;
         titleStrings[i] = response.news[i].title;
        }
        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
        // Pull-to-refresh refreshes the selected column, so it needs one.
        refreshLayout.setEnabled(titleStrings.length > 0);
        
        tabFragments = new HeaderScrollFragment[titleStrings.length];
        contentPager = (ViewPager)rootView.findViewById(R.id.pager);
        // Keeps up to four pages on each side of the current one attached, so their fragments stay
        // in place while the user switches tabs.
        contentPager.setOffscreenPageLimit(4);
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(),titleStrings);
        // Set before setAdapter so that fragments the adapter creates get this fragment as their
        // scroll holder.
        pagerAdapter.setScrollListener(this);
        contentPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(contentPager);
        tabStrip.setOnPageChangeListener(this);
        setupTabStrip();
        // Freshly built views start on tab 0, which matches the pager's first item.
        currentPage=0;
        
        recommendImages = new ArrayList<ImageView>();
 	   indicatorGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
 	   recommendTitle = (TextView)rootView.findViewById(R.id.textViewRecommend);
 	   recommendPager = (AutoScrollViewPager)rootView.findViewById(R.id.viewpagegallery);
 	   // The adapter holds the same list object that showRecommend clears and refills, so
 	   // notifyDataSetChanged there is enough to update the carousel.
 	   recommendAdapter = new RecommendPagerAdapter(recommendImages);
 	   recommendPager.setAdapter(recommendAdapter);
 	   recommendPager.setOnPageChangeListener(pageChangeListener);
 	   showRecommend();
 	   bindClickListeners(rootView);
 	   try
 	   {
 	    // The host activity must implement HomeNavigationListener, because clicks on buttonright
 	    // are forwarded to it; a failed cast is rethrown as a ClassCastException naming the
 	    // activity.
 	    clickListener = (HomePageFragment.HomeNavigationListener)activity;
 	    }
 	    catch(Exception e)
 	    {
 	    	throw new ClassCastException(activity.toString()+ " must implement OnClickImageViewListener");
 	    }
 	    if(firstLaunch)
 	    {
 	   	 firstLaunch = false;
 	   	 checkVersion();
 	    }
	 }
	 private void bindClickListeners(View rootView)
	 {
		 rootView.findViewById(R.id.ll_live_live).setOnClickListener(this);
		 rootView.findViewById(R.id.rl_demand1).setOnClickListener(this);
		 rootView.findViewById(R.id.rl_demand2).setOnClickListener(this);
		 rootView.findViewById(R.id.buttonMoreDemand).setOnClickListener(this);
		 rootView.findViewById(R.id.buttonright).setOnClickListener(this);
	 }
	 /**
	  * Data for the whole screen; the listener classes read it through this field, and
	  * ResponseCallback replaces it after a refresh.
	  */
	 TVResponse_V1 response;
	 @Override
	 protected void loadData() {
		 
	 }
	 private HomePageFragment.HomeNavigationListener clickListener;
	  /**
	   * When the stored version code is lower than the installed one, the new code is saved first
	   * so the dialog shows once per upgrade, and then the dialog is shown. Otherwise
	   * UpdateChecker.checkUpdate runs on a new thread. Example: saved 5 and installed 6 shows the
	   * dialog, while saved 6 and installed 6 checks for updates.
	   */
	  public void checkVersion()
	  {
	   int oldVersion = UserSession.getSavedVersionCode(activity);
	   int newVersion = UserSession.getAppVersionCode(activity);
	   if(oldVersion < newVersion)
	   {
		   System.out.println("new==="+newVersion+"===old==="+oldVersion);
	    UserSession.saveVersionCode(activity, newVersion);
	    LayoutInflater inflater = LayoutInflater.from(activity);
	 		View dialogView = inflater.inflate(R.layout.newversionfunction, null);
	 		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	 		builder.setView(dialogView);
	 		AlertDialog dialog = builder.create();
	 		dialog.show();
	 		// Back presses and outside touches no longer close the dialog, so DismissClickListener
	 		// on buttonClose is the way out.
	 		dialog.setCancelable(false);
	 		dialogView.findViewById(R.id.buttonClose).setOnClickListener(new DismissClickListener(this, dialog));
	   }
	   else
	   {
	    UpdateChecker owner = new UpdateChecker(activity);
	    VersionCheckTask update = new VersionCheckTask(owner);
	    // The check runs off the UI thread; nothing waits for it or keeps a reference to the
	    // thread.
	    new Thread(update).start();
	   }
	  }
	  
	  /**
	   * Wraps checkUpdate as a Runnable so it can run on the thread that checkVersion starts.
	   */
	  private class VersionCheckTask implements Runnable{
	    UpdateChecker updateChecker;
	    public VersionCheckTask(UpdateChecker checker)
	    {
	     updateChecker = checker;
	    }
	    @Override
	    public void run()
	    {
	     updateChecker.checkUpdate();
	    }
	   }
	 @Override
	 public void onClick(View v) {
		 Intent intent;
		switch(v.getId())
		{
			case R.id.ll_live_live:
				intent = new Intent(activity,WebViewPlayActivity.class);
				intent.putExtra("url", "http://wap.broadcast.example:9090/cms/wap/live.shtml");
				intent.putExtra("title", "广播电视直播");
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.rl_demand1:
				// The first tile opens only when recommend_tv has at least one entry and the
				// second only when it has at least two; otherwise the tap does nothing.
				if(response.recommend_tv != null && response.recommend_tv.length > 0)
				{
				 intent = new Intent(activity,WebViewPlayActivity.class);
				 intent.putExtra("url", "http://wap.broadcast.example:9090/cms/wap/node_225.shtml");
				 intent.putExtra("title", "菏泽新闻");
				 startActivity(intent);
				 activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				 
				}
				break;
			case R.id.rl_demand2:
				if(response.recommend_tv != null && response.recommend_tv.length > 1)
				{
				 intent = new Intent(activity,WebViewPlayActivity.class);
				 intent.putExtra("url", "http://wap.broadcast.example:9090/cms/wap/node_36.shtml");
				 intent.putExtra("title", "百姓天天看");
				 startActivity(intent);
				 activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				 
				}
				break;
			case R.id.buttonMoreDemand:
				intent = new Intent(activity,WebViewPlayActivity.class);
				intent.putExtra("url", "http://wap.broadcast.example:9090/cms/wap/video.shtml");
				intent.putExtra("title", "点播");
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.buttonright:
				clickListener.onClickRightBtn();
				break;
		}
	 }
	 
	  /**
	   * Rebuilds dots and images from recommend_news; a null or empty list leaves the previous
	   * carousel in place. Dot and image ids equal the item index, which RecommendPageListener and
	   * RecommendClickListener use as indexes.
	   */
	  void showRecommend()
	  {
	   if(response.recommend_news != null && response.recommend_news.length > 0)
	   {
	    // Indicator dots are 13 by 8 dp, converted to pixels for this screen.
	    android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	                ToastUtil.dipToPx(activity, 13.0F), ToastUtil.dipToPx(activity, 8.0F));
	    recommendImages.clear();
	    indicatorGroup.removeAllViews();
	    for(int i=0;i<response.recommend_news.length;i++)
	    {
	    	RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radiobutton, null);
	    	button.setLayoutParams(params);
	    	button.setId(i);
	    	indicatorGroup.addView(button);
	    }
	    indicatorGroup.clearCheck();
	    indicatorGroup.check(0);
	    recommendTitle.setText(response.recommend_news[0].title);
	    for(int i=0;i<response.recommend_news.length;i++)
	    {
	     ImageView item = new ImageView(activity);
	     item.setScaleType(ImageView.ScaleType.CENTER_CROP);
	     ImageCacheHolder.getCache(activity).displayImage(item, response.recommend_news[i].img);
	     item.setId(i);
	     item.setOnClickListener(itemClickListener);
	     recommendImages.add(item);
	    }
	    recommendAdapter.notifyDataSetChanged();
	    // A single item is not auto-scrolled.
	    if(response.recommend_news.length > 1)
	    	recommendPager.startAutoScroll();
	   }
	  }
	  
	  /**
	   * These listener objects hold this fragment and reach its fields directly; they are built
	   * with the fragment, before initViews attaches them to views.
	   */
	  View.OnClickListener itemClickListener = new RecommendClickListener(this);

	  SwipeRefreshLayout.OnRefreshListener refreshListener = new RefreshListener(this);
	  
	  ViewPager.OnPageChangeListener pageChangeListener = new RecommendPageListener(this);
	  @Override
	  public void onPause() {
		  super.onPause();
		  // Stops carousel auto-scrolling while the fragment is paused; onResume starts it again.
		  recommendPager.stopAutoScroll();
	}
	  @Override
	  public void onResume() {
		  super.onResume();
		  // recommendPager is null until initViews has run, and an empty carousel has nothing to
		  // scroll.
		  if(recommendPager != null && recommendImages.size() > 0)
			  recommendPager.startAutoScroll();
	}
	  @Override
	  public void onPageScrollStateChanged(int state) {
	   
	  }
	  /**
	   * While a swipe is under way, tells the page coming into view how much header is showing so
	   * its list lines up under it. position is the left page of the pair: below currentItem the
	   * drag goes toward position, otherwise toward position + 1. Example: on tab 2, dragging to
	   * tab 1 gives position 1, while dragging to tab 3 gives position 2 and picks tab 3.
	   */
	  @Override
	  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	   if(positionOffsetPixels>0)
	   {
	    int currentItem = contentPager.getCurrentItem();
	    HeaderScrollHolder current;
	    if(position<currentItem)
	    {
	     current = pagerAdapter.getRegisteredFragments().get(position);
	    }
	    else
	    {
	     current = pagerAdapter.getRegisteredFragments().get(position + 1);
	    }
	    // Visible header height is the full height minus headerScroll before Honeycomb, or the
	    // full height plus the negative translationY after it; for example, 400 with 120 scrolled
	    // gives 280.
	    if(preHoneycomb)
	    {
	    	current.adjustScroll(header.getHeight() - headerScroll);
	    	header.postInvalidate();
	    }
	    else
	    	current.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
	   }
	  }
	  @Override
	  public void onPageSelected(int position) {
	   // Repeats the alignment for the selected tab, since onPageScrolled acts only while the
	   // offset is above zero, and then records the tab for RefreshListener.
	   HeaderScrollHolder current = pagerAdapter.getRegisteredFragments().get(position);
	   if(preHoneycomb)
	   {
	    current.adjustScroll(header.getHeight() - headerScroll);
	    header.postInvalidate();
	   }
	   else
		   current.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
	   currentPage = position;
	  }
	/**
	 * Does nothing here, because NewsFragment owns the header and only the tab fragments need to
	 * line their lists up with it.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		
	}
	/**
	 * Only the list of the tab on screen moves the header; scroll events from other tabs are
	 * ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount,final int currentFragment) {
		if(contentPager.getCurrentItem() == currentFragment)
		{
			int scrollY = computeScrollY(view);
	        if(preHoneycomb)
	        {
	         // Clamps the shift to minHeaderHeight: with minHeaderHeight 120, scrollY 50 gives 50
	         // and scrollY 300 gives 120. The other branch applies the same clamp as a negative
	         // translation.
	         headerScroll = -Math.max(-scrollY, minHeaderOffset);
	         infoText.setText(String.valueOf(scrollY));
	         header.scrollTo(0, headerScroll);
	         header.postInvalidate();
	        }
	        else
	         header.setTranslationY(Math.max(-scrollY, minHeaderOffset));
		}
		
	}
	  /**
	   * Tab strip sizes are given in dp and sp and converted to pixels with the screen metrics: a
	   * 1 dp underline, a 2 dp indicator and 14 sp text, with tabs set to expand.
	   */
	  private void setupTabStrip() {
	        final DisplayMetrics dm = getResources().getDisplayMetrics();
	        tabStrip.setShouldExpand(true);
	        tabStrip.setDividerColor(android.graphics.Color.GRAY);
	        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
	        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
	        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
	                14, dm));
	        tabStrip.setIndicatorColorResource(R.color.theme_color);
	        tabStrip.setSelectedTextColorResource(R.color.theme_color);
	        tabStrip.setTextColorResource(R.color.demandtextcolor);
	    }
	}

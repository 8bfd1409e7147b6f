/*
 * Expandable list that pages data in through an IDataLoaderHandler and shows a footer row for
 * loading, loading more, or a retry button. Scrolling to the bottom while idle asks the handler
 * for the next page, and the retry button does the same. dataLoaded clears the footer when a load
 * ends. The last footer state and the first visible position live in static fields shared by every
 * instance. That lets setAdapter and restorePreState on a newly created list rebuild the earlier
 * footer and scroll position, until InitParam resets them.
 */
package com.autonavi.xmgd.networkapp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDExpandableListAdapter;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.io.Serializable;
import java.util.ArrayList;

public class GDPageableListView<T> extends ExpandableListView 
	implements AbsListView.OnScrollListener,IDataLoaderHandler.IDataLoadedCallback<T>,View.OnClickListener,Serializable
{
	private static final long serialVersionUID = 1L;
	final private int STATE_LOADING = 1;
	final private int STATE_LOADFAILURE = 2;
	final private int STATE_NULL = 3;
	final private int STATE_LOADMOREDATA = 4;
	/**
	 * Static so it outlives the view; written when scrolling stops and read by restorePreState.
	 */
	static private int mPreListItemPos = 0;
	static private int mPreFootview = 3;// STATE_NULL
	private View mLoadingView = null;
	private View mLoadfailureView = null;
	private View mLoadmoredataView = null;
	private IDataLoaderHandler<T> mDataLoaderHandler = null;
	
	public GDPageableListView( Context context )
	{
		super( context );
		
		init( context );
	}
	
	public GDPageableListView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		
		init( context );
	}
	
	public GDPageableListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		init( context );
	}
	
	private void init( Context context )
	{
		LayoutInflater inflater = LayoutInflater.from( context );
		mLoadingView = inflater.inflate( R.layout.net_loading, null );
		TextView loadingTextView = (TextView)mLoadingView.findViewById( R.id.netload_text );
		
		loadingTextView.setText( R.string.text_netdownloading );
		
		
		inflater = LayoutInflater.from( context );
		mLoadmoredataView = inflater.inflate( R.layout.net_loading, null );
		TextView loadmoredataTextView = (TextView)mLoadmoredataView.findViewById( R.id.netload_text );
		
		loadmoredataTextView.setText( R.string.text_netdownloadmoredata );
		
		inflater = LayoutInflater.from( context );
		mLoadfailureView = inflater.inflate( R.layout.net_loadfail, null );
		Button button = (Button)mLoadfailureView.findViewById( R.id.button_retry );
		button.setOnClickListener( this );
		
		// The loading footer is shown from construction until setAdapter removes it and re-applies
		// the saved footer state.
		addFooterView( mLoadingView );
		
		this.setOnScrollListener( this );
	

	}

	
	public void getValues()
	{
		if ( null != mDataLoaderHandler )
		{
			showLoading();
			mDataLoaderHandler.getValues();
		}
	}
	
	public void setDataLoaderHandler( IDataLoaderHandler<T> handler )
	{
		mDataLoaderHandler = handler;
	}
	 

	/** Sets the adapter and restores the previous footer state.
	*
	* @param adapter The adapter to associate with this ListView.
	*/
	@SuppressWarnings("unchecked")
	public void setAdapter(GDExpandableListAdapter adapter) 
	{
		super.setAdapter( adapter );
		
		removeFooterView( mLoadingView );
		
		// When group 0 has no children the expand indicator is hidden; otherwise its bounds are
		// measured in from the right edge of the screen width.
		if (adapter.getChildrenCount(0) == 0)
		{
			setGroupIndicator(null);
		}
		else
		{
			setIndicatorBounds( App.getApp().getScreenSize()[0] - getResources().getInteger(R.integer.indicatorbounds_left),
    			    App.getApp().getScreenSize()[0] - getResources().getInteger(R.integer.indicatorbounds_right));
		}
		
		if ( STATE_LOADING == mPreFootview )
		{
			showLoading();
		}
		else if ( STATE_LOADMOREDATA == mPreFootview )
		{
			showLoadmoredata();
		}
		else if ( STATE_LOADFAILURE == mPreFootview )
		{
			showLoadFailure();
		}
	}
	
	public void setLoadingView( View v )
	{
		mLoadingView = v;
	}
	
	public void setLoadfailureView( View v )
	{
		mLoadfailureView = v;
	}
	
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount )
	{
		;
	}

   
	
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
		Log.i("scroll", "scrollState"+scrollState);
		switch ( scrollState )
		{
		case OnScrollListener.SCROLL_STATE_IDLE://停止滚动
			
			mPreListItemPos  = this.getFirstVisiblePosition();//获得当前显示的第一项的位置
			PoiSearchResult.getIntentance().setCurrentItemPosition(mPreListItemPos);
			if ( null != mDataLoaderHandler )
			{
				int maxItemsCnt = mDataLoaderHandler.getMaxItems();
				int count = this.getChildCount();
				int lastItem = this.getFirstVisiblePosition() + count;
				int totalCount = this.getCount();
				int firstVisible = this.getFirstVisiblePosition();
				Log.i("scroll", "first" +firstVisible + "count"+count +"total"+totalCount);
 
				// getCount includes the footer row, so this fires once the last visible row
				// reaches the end; for example, first visible 10 with 8 children gives lastItem
				// 18, which matches a count of 18.
				if ( lastItem >= totalCount )
				{
					// A new page is requested only when none is in flight and fewer than the
					// maximum number of items have been loaded.
					if ( false == mDataLoaderHandler.isLoading()
						&& (mDataLoaderHandler.getCurItems() < maxItemsCnt) )
					{
						
						showLoadmoredata();
						mDataLoaderHandler.getNext();
					}
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING://高速滚动
			
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://开始滚动
			
			break;
		default:
			break;
		}
	}
	
	private void showLoadmoredata()
	{
		// removeFooterView resets the saved state to STATE_NULL, so the new state has to be
		// written after it, as the last line does.
		removeFooterView();
		
		addFooterView( mLoadmoredataView );
		// Selecting the last row scrolls the newly added footer into view.
		setSelection( getCount()-1 );
		
		mPreFootview = STATE_LOADMOREDATA;
	}
	
	private void showLoading()
	{
		removeFooterView();
		
		addFooterView( mLoadingView );
		setSelection( getCount()-1 );
		
		mPreFootview = STATE_LOADING;
	}
	
	private void showLoadFailure()
	{
		removeFooterView();
		
		addFooterView( mLoadfailureView );
		setSelection( getCount()-1 );
		
		mPreFootview = STATE_LOADFAILURE;
	}
	
	private void removeFooterView()
	{
		mPreFootview = STATE_NULL;
		removeFooterView( mLoadfailureView );
		removeFooterView( mLoadingView );
		removeFooterView( mLoadmoredataView );
	}
	
	public void restorePreState()
	{
		// Only the loading and failure footers are rebuilt here; the load-more state is not shown
		// again.
		if ( mPreFootview == STATE_LOADING )
		{
			showLoading();
		}
		else if ( mPreFootview == STATE_LOADFAILURE )
		{
			showLoadFailure();
		}

		setSelection( mPreListItemPos );
	}
	
	public void dataLoaded( ArrayList<T> alChannels, boolean isSuccess )
	{
		// Every footer is removed when a load finishes; the retry footer is added back only when
		// the flag is false.
		removeFooterView();
		
		if ( false == isSuccess )
		{	
			showLoadFailure();
		}
	}

	/**
	 * Handles the retry button. With at most one row, which is the footer itself, the plain
	 * loading footer is shown; otherwise the load-more footer is shown. In both cases the next
	 * page is then requested.
	 */
	public void onClick( View arg0 )
	{
		//防止当前显示的为空
		if(this.getCount() <= 1)//没的view都算是头一个view, 当前为空，看到的是load...view
		{
			showLoading();
		}
		else
		{
			showLoadmoredata();
		}

		mDataLoaderHandler.getNext();
		
	}
	
 	/**
 	 * Resets the shared footer state and scroll position so the next list starts fresh; because
 	 * both fields are static, this affects every instance.
 	 */
 	public static void InitParam()
	{
		mPreFootview = 3;// STATE_NULL
		mPreListItemPos = 0;
	}
	
}

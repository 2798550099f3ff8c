/*
 * A vertically scrolling container that stacks its children top to bottom and moves its own
 * content with drags and a Scroller. onInterceptTouchEvent takes over a gesture once it moves past
 * the touch slop, and onTouchEvent scrolls by each move delta and then records in mPosition
 * whether the view sits at the top, in the middle or past the bottom. Pulling at the top can
 * insert a search header or a refresh bar and call RefreshListener, and pulling past the bottom
 * can append a LoadWidget footer and call ScrollListener, depending on model. On release the
 * content snaps to an edge or glides by a quarter of the measured velocity, and only snapping to
 * an edge arms the next header or footer action. Callers end a round with completeListener, and
 * clear drops every child and resets the state.
 */
package com.ralrelix.albumstore2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import org.ralrelix.widget.Widget;

//列表
public class ListWidget extends ViewGroup {

	/**
	 * Drives animated scrolling; each startScroll here is followed by invalidate so that
	 * computeScroll advances the offset frame by frame.
	 */
	private Scroller mScroller;
	/** 拖动位置*/
	private int mPosition;
	/** 拖动状态*/
	private int mTouchState;
	/** 上次触碰坐标*/
	private float mLastMotionY;
	/** 初次触碰坐标*/
	private float mDownMotionY = -1;
	/** 触发拖动的最小距离*/
	private int mTouchSlop;
	/** 速率测量*/
	private VelocityTracker mVelocityTracker;
	/**
	 * Vertical velocity in pixels per second from the last ACTION_UP, consumed by snapTo.
	 */
	private int velocityY;

	//拖动位置状态
	/** 还没滑动*/
	private final static int TOP = 0;
	/** 中间*/
	private final static int CENTER = 1;
	/** 底部*/
	private final static int BOTTOM = 2;
	/** 顶部显示搜索条*/
	private final static int SEARCH = 3;
	/** 内容*/
	private final static int DATA = 4;

	//拖动状态
	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;

	//全局模式
	public final static int MODEL_SEARCH = 0;//只有搜索控件
	public final static int MODEL_REFRESH = 1;//只有刷新控件
	public final static int MODEL_LOAD = 2;//只有加载控件
	public final static int MODEL_SEARCH_AND_LOAD = 3;//同时含有搜索控件与加载控件
	public final static int MODEL_REFRESH_AND_LOAD = 4;//同时含有刷新控件与加载控件
	public final static int MODEL_NORMAL = 5;//普通列表，只有数据项

	/** 全局模式设置*/
	private int model = MODEL_SEARCH_AND_LOAD;

	//附加控件
	private LoadWidget refreshWidget;
	private Widget searchWidget;
	private Widget _searchWidget;//注入的搜索控件
	private LoadWidget loadWidget;

	/** 此列表是否对应着一个数据源，若是则不会出现无数据提示*/
	private boolean hasData = true;

	private ScrollListener listener;
	private RefreshListener rListener;

	private Context context;

	public ListWidget(Context context, AttributeSet attributeset) {
		super(context,attributeset);
		this.context = context;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	protected void onLayout(boolean isChanged, int l, int t, int r, int b)
	{
		// Places children one under another from y 0 in child order, each at its measured size,
		// ignoring the given bounds, so index 0 is the header slot and the last child is the
		// footer.
		int y = 0;
		for(int i=0;i<getChildCount();i++){
			View view = getChildAt(i);
			view.layout(0, y, view.getMeasuredWidth(), y+ view.getMeasuredHeight());
			y += view.getMeasuredHeight();
		}
	}

	/**
	 * 获取当前控件内容的最大高度
	 * @return
	 */
	private int getMaxHeight(){
		// Bottom edge of the last child, which with onLayout's stacking equals the total content
		// height; 0 when there are no children.
		View view = getChildAt(getChildCount()-1);
		return view!=null?( view.getTop()+ view.getMeasuredHeight()):0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for(int i=0;i<getChildCount();i++){
			View view = getChildAt(i);
			// Each child takes its natural height instead of being clipped to this view.
			view.measure(widthMeasureSpec,MeasureSpec.UNSPECIFIED);
		}
	}

	/**
	 * 添加搜索控件
	 * @param searchWidget
	 */
	public void setSearchWidget(Widget searchWidget){
		this._searchWidget = searchWidget;
	}

	/**
	 * 设置全局模式
	 * @param model
	 */
	public void setModel(int model){
		this.model = model;
	}

	/**
	 * 设置当前列表是否对应着一个数据源
	 * @param has
	 */
	public void setHasData(boolean has){
		hasData = has;
	}

	public void computeScroll() {
		// postInvalidate asks for another frame, so this repeats until computeScrollOffset reports
		// the animation finished.
		if (mScroller.computeScrollOffset())
		{
			//锁定屏幕滚动到最终的mScroller位置
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			this.postInvalidate();
		}
	}

	public void setOnScrollListener(ScrollListener listener){
		this.listener = listener;
	}

	public void setOnRefreshListener(RefreshListener listener){
		this.rListener = listener;
	}

	/**
	 * Ends a load or refresh round by removing the footer and the refresh bar; the next pull past
	 * the bottom or down at the top adds a fresh one.
	 */
	public void completeListener(){
		delLoadWidget();
		if(refreshWidget!=null){
			removeView(refreshWidget.getBase());
			refreshWidget = null;
		}
	}

	public void completeListener(int type){
		// Only type 1 is handled: the footer switches to its no-data text and loading stops; any
		// other type does nothing.
		switch (type) {
		case 1:
			if(loadWidget!=null){
				loadWidget.setNoData();
				hasData = false;
			}
			break;
		}
	}

	//添加底部加载控件
	private void addLoadWidget(){
		if(loadWidget==null){
			loadWidget = new LoadWidget(context);
			addView(loadWidget.getBase());
		}
	}

	//删除底部控件
	private void delLoadWidget(){
		if(loadWidget!=null){
			removeView(loadWidget.getBase());
			loadWidget = null;
		}
	}

	//添加顶部刷新控件
	private void addRefreshWidget(){
		if(refreshWidget==null){
			refreshWidget = new LoadWidget(context);
			refreshWidget.setText("正在刷新数据");//显示刷新提示
			// Index 0 puts the refresh bar above every data row.
			addView(refreshWidget.getBase(),0);
		}
	}

	//添加顶部搜索控件
	private void addSearchWidget(){
		if(searchWidget==null){
			searchWidget = _searchWidget;
			View v = searchWidget.getBase();
			addView(v,0);
			// Scrolling down by the header's height keeps the rows where they were on screen after
			// the header is inserted above them.
			scrollBy(0, v.getMeasuredHeight());
		}
	}

	//删除顶部搜索条，无动画
	private void delSearchWidget(){
		if(searchWidget!=null){
			View v = searchWidget.getBase();
			removeView(v);
			searchWidget = null;
			// A zero-duration scroll by minus the removed header's height keeps the visible rows
			// from jumping when the header goes away.
			mScroller.startScroll(getScrollX(),getScrollY(), 0 , -v.getMeasuredHeight(), 0);
			invalidate();
		}
	}

	//归位至顶端
	private void snapToTop(){
		int delatY = getScrollY();
		// Duration is twice the distance in milliseconds; for example, a scrollY of -10 returns to
		// 0 in 20 ms.
		mScroller.startScroll(getScrollX(),getScrollY(), 0 , -delatY,Math.abs(delatY)*2);
		invalidate();
		mPosition = SEARCH;
	}

	//归位至底端
	private void snapToBottom(){
		// Target offset puts the last content pixel at the bottom edge; for example, content 1500,
		// view 800 and scrollY 750 give a delta of -50.
		int delatY = getMaxHeight()-getHeight()-getScrollY();
		mScroller.startScroll(getScrollX(),getScrollY(), 0 , delatY,Math.abs(delatY)*2);
		invalidate();
		mPosition = DATA;
	}

	/** 根据速率滑动*/
	private void snapTo(){
		// A quarter of the velocity is used as a pixel distance; a positive value means the finger
		// moved down, which lowers scrollY. Example: 800 px/s gives 200, so at scrollY 150 the
		// result 150-200 is below 0 and the view snaps to the top, while at scrollY 500 it scrolls
		// by -200 over 400 ms.
		velocityY = velocityY/4;
		Log.e("",velocityY+","+getScrollY()+","+(getMaxHeight()-getHeight()));
		if(velocityY>0&&getScrollY()-velocityY<0){
			Log.e("","top");
			snapToTop();
		}else if(velocityY<0&&getScrollY()-velocityY>getMaxHeight()-getHeight()){
			Log.e("","bottom");
			snapToBottom();
		}else{
			Log.e("","center");
			mScroller.startScroll(getScrollX(),getScrollY(), 0 , -velocityY,Math.abs(velocityY)*2);
			invalidate();
		}
	}

	/**
	 * Always returns true so that the rest of the gesture keeps arriving; when the content is
	 * shorter than the view, movement is tracked but nothing scrolls.
	 */
	public boolean onTouchEvent(MotionEvent ev) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		//若列表高度小于内容高度，才有滚动的意义
		if(getHeight()<=getMaxHeight()){
			final int action = ev.getAction();
			final float y = ev.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				//移除滚动动画
				if(!mScroller.isFinished())
					mScroller.abortAnimation();
				mLastMotionY=y;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!hasData)delLoadWidget();
				// Positive when the finger moves up, which raises scrollY.
				int deltaY = (int)(mLastMotionY - y);
				mLastMotionY = y;

				//记录初次触碰的纵坐标
				if (mDownMotionY == -1)
				{
					mDownMotionY = y;
				}

				// Drops any step that would take scrollY below -10, so a downward pull stops about
				// 10 px past the top; for example, at -5 a step of -8 is ignored.
				if(getScrollY()+deltaY<-10){
					deltaY = 0;
				}

				scrollBy(0, deltaY);

				//上拉时移除顶部搜索条
				if(searchWidget != null && getScrollY() >= searchWidget.getBase().getMeasuredHeight() && y < mDownMotionY){
					delSearchWidget();
				}

				if(getScrollY()<=0){//正在下拉（顶部）
					delLoadWidget();
					// mPosition is SEARCH only after snapToTop, and it becomes TOP just below, so
					// the header or refresh runs at most once for each return to the top; a
					// refresh is also skipped while a refresh bar is still present.
					if(mPosition == SEARCH){//只执行一次
						switch (model) {
						case MODEL_SEARCH:
						case MODEL_SEARCH_AND_LOAD:
							addSearchWidget();
							break;
						case MODEL_REFRESH:
						case MODEL_REFRESH_AND_LOAD:
							if(refreshWidget==null){
								addRefreshWidget();
								rListener.refresh();
							}
							break;
						}
					}
					mPosition = TOP;
				}else if(getScrollY()+getHeight()>getMaxHeight()){//正在上拉（底部）
					// Only the load-capable models add a footer, and only after snapToBottom has
					// set DATA and while hasData holds.
					if(mPosition == DATA && hasData){//只执行一次
						switch (model) {
						case MODEL_LOAD:
						case MODEL_SEARCH_AND_LOAD:
						case MODEL_REFRESH_AND_LOAD:
							addLoadWidget();
							if(listener!=null)listener.overBottom();
						}
					}
					mPosition = BOTTOM;
				}else{
					mPosition = CENTER;
				}

				break;
			case MotionEvent.ACTION_UP:
				final VelocityTracker velocityTracker = mVelocityTracker;
				// A unit of 1000 gives the velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				velocityY = (int) velocityTracker.getYVelocity();

				if(mPosition == TOP){//下沉至顶端
					snapToTop();
				}else if(mPosition == BOTTOM){//上沉至底端
					snapToBottom();
				}else if(mPosition == CENTER){//如果存在搜索控件的话，下沉之后，顶部搜索控件移除
					if(searchWidget != null && getScrollY()>=searchWidget.getBase().getMeasuredHeight()){
						delSearchWidget();
					}
					// Glides only when no animation is running, such as the compensation scroll
					// started by delSearchWidget just above.
					if(mScroller.isFinished()){
						snapTo();
					}
				}

				if (mVelocityTracker != null)
				{
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mDownMotionY = -1;
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag has begun, every later move goes to this view instead of the children.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// A touch that lands during a running animation is taken at once, so onTouchEvent can
			// stop the glide.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int yDiff = (int) Math.abs(mLastMotionY - y);
			// Movement beyond the system slop counts as a drag; anything smaller still reaches the
			// children as a possible tap.
			if (yDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	/**
	 * 重置
	 */
	public void clear(){
		// Every child is removed, and the header and footer references are cleared so that later
		// pulls create new ones; with mPosition at TOP, a pull at the top adds nothing until a
		// snap to the top has happened.
		removeAllViews();
		hasData = true;
		refreshWidget = null;
		loadWidget = null;
		mPosition = TOP;
		searchWidget = null;
	}

	public interface ScrollListener{
		public void overBottom();
	}

	public interface RefreshListener{
		public void refresh();
	}
}

/*
 * first is the page held by child 0 and drops by one each time a page is prepended. This keeps
 * first + pos mapping children to pages after the children shift.
 */
package org.ralrelix.listener;

/**
 * ScrollWidget的滑动监听：index为开始时显示的页，count为总页数。
 * 子视图按需生成：第0个子视图对应第first页，滑到已生成的两端之外时由onScrolling生成相邻页
 */
public abstract class ScrollingWidgetListener {

	private int first;
	private int count;

	public ScrollingWidgetListener(int index, int count) {
		this.first = index;
		this.count = count;
	}

	/**
	 * 需要生成第cur页：cur大于开始页时加在最后，小于开始页时加在最前
	 */
	public abstract void onScrolling(int cur);

	/**
	 * 停在第cur页，它是第pos个子视图
	 */
	public abstract void onScrollFinish(int cur, int pos);

	/**
	 * 从第pos个子视图（共size个）向dir方向（1下一页，-1上一页）拖动时调用，返回新页是否加在了最前
	 */
	public boolean scrolling(int dir, int pos, int size) {
		// Example with count 10, first 3 and size 2: dragging forward on child 1 asks for page 5.
		// Dragging back on child 0 makes first 2 and asks for page 2.
		if (dir > 0 && pos == size - 1 && first + size < count) {
			onScrolling(first + size);
		} else if (dir < 0 && pos == 0 && first > 0) {
			onScrolling(--first);
			return true;
		}
		return false;
	}

	public void scrollFinish(int pos) {
		onScrollFinish(first + pos, pos);
	}
}

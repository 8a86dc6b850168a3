/*
 * Draws a scrollable price table on a SurfaceView from its own render thread, and turns touch
 * gestures into vertical row scrolling, horizontal column scrolling, row highlighting and
 * pull-to-refresh states. Touches go through onTouch to a GestureDetectorCompat whose
 * GestureListener calls scrollContent, selectRowAt, onRowClick or onOverScroll. These update
 * shared fields such as firstVisibleRow, rowOffset, scrollX, refreshType and refreshOffset, then
 * call notifyRender. RenderThread holds the renderThread monitor while it locks the canvas and
 * runs drawContent, and it waits on that monitor between frames. setData swaps the MarketList
 * under the same monitor, and subclasses supply header, row and column drawing plus the layout
 * hooks.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.screen.ScreenUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;

import java.text.SimpleDateFormat;

/**
 * 基于 {@link android.view.SurfaceView} 的可滑动价格列表，由独立线程绘制
 */
public abstract class PriceListView extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener {

	protected static final String logTag = AppLogger
			.tagOf(PriceListView.class);

	// 上下分隔线颜色
	protected static final int lineTopColor = ATradeApp.getInstance()
			.getResources().getColor(R.color.linetop);
	protected static final int lineBotColor = ATradeApp.getInstance()
			.getResources().getColor(R.color.linebot);
	public static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy:MM:dd HH:mm:ss:SSS");
	/**
	 * Stamped by every render thread just before each frame is drawn; being static, it is shared
	 * by all instances.
	 */
	protected static long lastDrawTime = 0;
	/**
	 * Height of the loading strip, and the value refreshOffset jumps to or is capped at in
	 * scrollContent.
	 */
	private static final int PULL_INDICATOR_HEIGHT_DP = 50;

	/**
	 * 上下拉状态
	 * 
	 */
	protected static final class RefreshType {
		/**
		 * TOP (1) and BOTTOM (2) are distinct bits and NONE is 3, but refreshType is only ever
		 * compared with ==, so the values just need to differ.
		 */
		public static final int TOP = 0x1;
		public static final int BOTTOM = TOP << 1;
		public static final int NONE = 3;
		private static final int[] VALUES = { TOP, BOTTOM, NONE };
	}

	/**
	 * Sort state handed to setData and copied into selectionState; drawRefreshIcon reads only
	 * isArrowDown to choose the up or down icon.
	 */
	public static final class RowSelection {
		public static int DEFAULT_INDEX = -1;
		private int rowIndex = DEFAULT_INDEX;
		private boolean arrowDown;

		public RowSelection() {
			setSelection(DEFAULT_INDEX, false);
		}

		public RowSelection(int rowIndex, boolean arrowDown) {
			setSelection(rowIndex, arrowDown);
		}

		public final int getRowIndex() {
			return rowIndex;
		}

		public final void setSelection(int rowIndex, boolean arrowDown) {
			this.arrowDown = arrowDown;
			this.rowIndex = rowIndex;
		}

		/**
		 * A null source gives index -1 with the arrow pointing down, unlike the no-argument
		 * constructor, which leaves the arrow up.
		 */
		public final void copyFrom(RowSelection other) {
			if (other == null) {
				this.setSelection(DEFAULT_INDEX, true);
			} else {
				this.setSelection(other.rowIndex, other.arrowDown);
			}
		}

		/**
		 * Sets the index to 0, not DEFAULT_INDEX, and leaves the arrow direction as it was.
		 */
		public final void reset() {
			rowIndex = 0;
		}

		public final boolean isArrowDown() {
			return arrowDown;
		}
	}

	/**
	 * onRowClick(float) calls this only for an index in [0, getRowCount()).
	 */
	public static interface RowListener {
		/**
		 * 当行点击时触发
		 * 
		 * @param rowIndex
		 *            行索引
		 */
		void onRowClick(int rowIndex);
	}

	public static interface HeaderListener {
		/**
		 * 当表头点击时触发
		 * 
		 * @param arrow
		 *            箭头
		 */
		void onHeaderClick(RowSelection arrow);
	}

	/**
	 * scrollContent calls these when a vertical drag does not enter a refresh state; it sets
	 * pulling first, which blocks all scrolling until resetPulling() is called.
	 */
	public static interface PullListener {

		/**
		 * 向下滑动且未进入顶部刷新时触发
		 */
		void onPullTop();

		/**
		 * 向上滑动且未进入底部刷新时触发
		 */
		void onPullBottom();

	}

	/**
	 * Consulted by scrollContent at most once per touch, because canRefresh is cleared on a true
	 * answer and set again only on ACTION_UP or ACTION_CANCEL.
	 */
	public static interface RefreshListener {

		/**
		 * 向上滑动时询问是否进入底部刷新
		 * 
		 * @return true, 显示“载入中” ; false, 继续拉
		 */
		boolean canRefreshBottom();

		/**
		 * 向下滑动时询问是否进入顶部刷新
		 * 
		 * @return true, 显示“载入中” ; false, 继续拉
		 */
		boolean canRefreshTop();
	}

	// 手势监听：{@link #onTouch(View, MotionEvent)}
	protected GestureDetectorCompat gestureDetector;
	/**
	 * Created by a field initializer, so it already exists when the constructor body hands it to
	 * the GestureDetectorCompat.
	 */
	protected GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener();

	protected Context context;
	/**
	 * Its colour is switched on every drawArrows call between arrowColor and arrowHighlightColor.
	 */
	protected Paint arrowPaint;
	/**
	 * Header background colour; drawContent also fills the loading strip with it.
	 */
	protected Paint fillPaint;
	/**
	 * The text helpers below change this paint's size and colour, so each caller must not rely on
	 * what an earlier helper left behind.
	 */
	protected Paint textPaint;
	protected Paint linePaint;
	protected ColorMatrixColorFilter colorFilter;
	// 上下线的线宽
	protected float strokeWidth = 0.5f;

	// 首个可见行索引
	protected int firstVisibleRow;
	// 首个可见行对应的屏幕Y轴位移
	protected int rowOffset;
	// 点击的行索引
	protected int pressedRow = -1;

	// 箭头颜色
	protected int arrowColor = getResources().getColor(R.color.arrow);
	// 箭头高亮颜色
	protected int arrowHighlightColor = getResources()
			.getColor(R.color.arrowhg);
	// 表头背景色
	protected int headerBgColor = getResources().getColor(R.color.headerbg);
	// 整体背景色
	protected int bgColor = CommonUtils.COLOR_BACKGROUND;

	protected boolean enabled = true;
	protected int textSize;

	// 文字行高
	protected int headerHeight = 0;
	// 视图行的基本高度（不计线宽、上下空白）
	protected int rowBaseHeight = 0;

	/**
	 * Background drawn behind the right-hand header arrow.
	 */
	protected Drawable tabBgDrawable;

	// 左右箭头X位移阈值
	protected int arrowThreshold = 0;

	/**
	 * Replaced only inside the renderThread lock in setData; null or a null market list counts as
	 * zero rows.
	 */
	protected com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList data;

	/**
	 * Set in surfaceChanged and cleared in surfaceDestroyed; RenderThread calls drawContent only
	 * while it is true.
	 */
	protected boolean surfaceReady = false;
	// 拉伸控制
	protected PullListener scrollListener;
	/**
	 * Once set by scrollContent, onScroll and onFling ignore all gestures until resetPulling()
	 * clears it.
	 */
	protected boolean pulling;
	// 刷新状态，取值见 RefreshType
	protected int refreshType = RefreshType.NONE;
	// 刷新距离
	protected int refreshOffset = 0;
	// 本次触摸是否还可进入刷新
	protected boolean canRefresh = true;
	// 刷新监听
	protected RefreshListener refreshListener;
	// 行监听
	protected RowListener rowListener;
	// 表头监听
	protected HeaderListener headerListener;
	// 排序箭头绘制区域
	protected Rect arrowBounds = new Rect();
	// 行高数组
	protected int[] rowHeights;

	// 行渲染线程
	protected RenderThread renderThread;
	// 选中的行状态
	protected RowSelection selectionState = new RowSelection();

	// 列宽数组
	protected int[] columnWidths;

	// 表头
	protected CharSequence[] headers;

	// 向下箭头显示
	protected Drawable arrowDownDrawable;
	// 向上箭头显示
	protected Drawable arrowUpDrawable;
	// 表头左向和右向箭头的路径
	protected Path leftArrowPath;
	/**
	 * Both arrow paths are built on first draw from the header height and view width of that
	 * moment, then reused.
	 */
	protected Path rightArrowPath;

	// 行X轴：位移偏移量
	protected int scrollX;
	// 是否已决定本次滑动方向，只能垂直或水平其一
	boolean scrollDecided = false;
	// 垂直滑动
	boolean verticalScroll = false;
	// 水平滑动
	boolean horizontalScroll = false;

	/**
	 * Every touch event, including ACTION_DOWN, clears a highlight left by onShowPress or
	 * onLongPress, so a highlight lasts only until the next event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// 如果已经被选中的话，则此处解除选中，重新刷新
		if (pressedRow != -1) {
			pressedRow = -1;
			this.notifyRender();
		}

		boolean ret = gestureDetector.onTouchEvent(event);
		// Masking drops the pointer index bits, so multi-touch variants still match UP and CANCEL;
		// this is where the next gesture regains its chance to enter refresh.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.canRefresh = true;
			break;
		}
		return ret;
	}

	/**
	 * 屏幕Y坐标处的行索引
	 * 
	 * @param y
	 *            屏幕Y坐标
	 * @return 行索引，超出最后一行时为 -1
	 */
	private int rowAt(float y) {

		// 显示刷新区域时，修正Y轴的值
		if (refreshType == RefreshType.BOTTOM) {
			// Rows are drawn shifted up (BOTTOM) or down (TOP) by refreshOffset, so the touch y is
			// shifted the opposite way to land in row space.
			y += refreshOffset;
		} else if (refreshType == RefreshType.TOP) {
			y -= refreshOffset;
		}

		int dy, rowCount, rowIndex;

		// 首个可见行的顶部Y坐标
		dy = getHeaderArea() + rowOffset;
		// dy is the top of the first visible row; rowOffset is zero or negative when that row is
		// partly hidden under the header.
		rowIndex = firstVisibleRow;

		// Row heights are added until dy passes y, which returns -1 past the last row. Example:
		// header area 60, rowOffset -10, rows 50 high give dy 50; y 120 passes 100 and stops at
		// 150, giving firstVisibleRow + 1. A y exactly on a border belongs to the upper row, and a
		// y at or above the first top returns firstVisibleRow.
		if (dy < y) {
			rowCount = getRowCount();
			// 逐行累加行高，直到越过y
			while (dy < y && rowIndex < rowCount) {
				dy += getRowHeight(rowIndex);
				rowIndex += 1;
			}
			if (dy >= y) {
				// 在界内
				rowIndex -= 1;
			} else {
				// 超出最后一个元素
				rowIndex = -1;
			}
		}

		return rowIndex;
	}

	/**
	 * Nothing is drawn, not even the background, until headers holds at least one entry.
	 */
	public final void drawContent(Canvas canvas) {
		if ((headers != null && headers.length != 0)) {
			// 背景色
			canvas.drawColor(bgColor);

			// 表头
			drawHeader(canvas);

			// 裁减表头区域之外的行
			canvas.save();
			// The clip keeps rows from painting over the header, even when they are shifted by
			// refreshOffset or partly scrolled off.
			canvas.clipRect(0, getHeaderArea(), getRight(), getHeight());

			// 显示刷新区域时，需要按 refreshOffset 移动行
			if (refreshOffset > 0) {

				if (refreshOffset > 0) {

					// 上拉还是下拉
					int indicatorTop = refreshType == RefreshType.TOP ? (refreshOffset - PULL_INDICATOR_HEIGHT_DP)
							+ getHeaderArea()
							: getHeight() - refreshOffset;

					// 背景
					canvas.drawRect(0, indicatorTop, getRight(),
							indicatorTop + PULL_INDICATOR_HEIGHT_DP, fillPaint);

					// “loading”
					textPaint.setTextSize(textSize);
					drawTextCentered(0, indicatorTop, getWidth(),
							PULL_INDICATOR_HEIGHT_DP, this.getContext()
									.getString(R.string.loading), canvas);

				}

				// The translate comes after the strip is drawn, so only the rows move;
				// canvas.restore below undoes both the clip and the shift.
				if (refreshType == RefreshType.BOTTOM) {

					// 行要上移
					canvas.translate(0, -refreshOffset);
				} else {

					// 行要下移
					canvas.translate(0, refreshOffset);
				}
			}

			// 行为空的话就没必要往下画了
			if ((getRowCount()) > 0) {
				// Rows always start each frame with COLOR_TEXT, whatever colour the header or
				// loading text left on textPaint.
				textPaint.setColor(CommonUtils.COLOR_TEXT);
				// 列线
				drawColumns(canvas);

				// 行
				drawRows(canvas);
			}

			// 恢复裁剪与位移
			canvas.restore();
		}
	}

	// 画表头
	protected abstract void drawHeader(Canvas canvas);

	protected abstract void drawRows(Canvas canvas);

	// 画列线
	protected abstract void drawColumns(Canvas canvas);

	// ***************** Utility methods ***************************
	protected final void drawTextCentered(float x, float y, int columnWidth,
			int rowHeight, CharSequence source, Canvas canvas) {
		textPaint.setTextSize(textSize);

		// 字宽
		float textWidth = textPaint.measureText(source.toString());

		// Centres the ascent-to-descent box in the row. Example: rowHeight 60, y 0, lineHeight 40,
		// descent 8 gives a baseline of 60 - 10 - 8 = 42, so the glyphs span 10 to 50.
		float lineHeight = textPaint.descent() - textPaint.ascent();

		// 文本Y轴，上下居中
		float baseY = rowHeight + y - (rowHeight - lineHeight) / 2
				- textPaint.descent();
		canvas.drawText(source.toString(), x + (columnWidth - textWidth) / 2f,
				baseY, textPaint);
	}

	/**
	 * 文本左对齐，左边距为列宽的 1/6
	 * 
	 * @param y
	 *            y坐标
	 * @param columnWidth
	 *            列宽
	 * @param rowHeight
	 *            行高
	 * @param source
	 *            源文本
	 * @param canvas
	 *            画布
	 */
	protected final void drawTextLeft(float y, int columnWidth, int rowHeight,
			CharSequence source, Canvas canvas) {
		// 15dp字号
		int textSizePx = (int) ScreenUtil.dp2px(15.0F);

		textPaint.setTextSize(textSizePx);
		// x always starts at 0 plus a sixth of columnWidth, so only the first column can be
		// targeted.
		float left = 0.0F + columnWidth / 6f;

		// The baseline sits at the vertical middle of the row, so the text occupies the upper
		// half. Example: y 100 and rowHeight 60 give a baseline at 130.
		float baseY = rowHeight + y - rowHeight / 2f;
		canvas.drawText(source.toString(), left, baseY, textPaint);
	}

	/**
	 * 当超出文本框时，采用缩小字体来装下文本
	 * 
	 * @param x
	 *            x坐标
	 * @param width
	 *            可用宽度
	 * @param rowHeight
	 *            行高
	 * @param source
	 *            源文本
	 * @param canvas
	 *            画布
	 */
	protected final void drawTextShrink(float x, int width, int rowHeight,
			CharSequence source, Canvas canvas) {
		// 字宽
		float textWidth = textPaint.measureText(source.toString());

		float size = textSize;
		// The first width is measured at whatever size textPaint already has, but shrinking
		// restarts from textSize in 2 px steps until at least 6 px of slack remains. The reduced
		// size stays on the paint after return.
		while (width - textWidth < 6) {

			size -= 2;
			textPaint.setTextSize(size);

			textWidth = textPaint.measureText(source.toString());
		}

		// The baseline is computed from 0 rather than a row top, so the row's vertical place must
		// come from the canvas position set by the caller.
		float lineHeight = textPaint.descent() - textPaint.ascent();

		// 文本Y轴
		float baseY = rowHeight - (rowHeight - lineHeight) / 2
				- textPaint.descent();
		canvas.drawText(source.toString(), x, baseY, textPaint);
	}

	/**
	 * 以12dp小字号、次要颜色绘制文本
	 * 
	 * @param y
	 *            y坐标
	 * @param columnWidth
	 *            列宽
	 * @param rowHeight
	 *            行高
	 * @param source
	 *            源文本
	 * @param canvas
	 *            画布
	 */
	protected final void drawSmallText(float y, int columnWidth, int rowHeight,
			CharSequence source, Canvas canvas) {
		// 12dp字号
		int textSizePx = (int) ScreenUtil.dp2px(12.0F);

		textPaint.setTextSize(textSizePx);

		// Dividing the slack by 6 instead of 2 drops the text low in the row. Example: rowHeight
		// 60, lineHeight 30, descent 6 gives a baseline of 49, where centring would give 39.
		float lineHeight = textPaint.descent() - textPaint.ascent();

		// 文本Y轴
		float baseY = rowHeight + y - (rowHeight - lineHeight) / 6
				- textPaint.descent();

		// The colour afterwards is always COLOR_TEXT, not the colour the paint had before the
		// call.
		textPaint.setColor(CommonUtils.COLOR_SUB_TEXT);
		canvas.drawText(source.toString(), 0.0F + columnWidth / 6f, baseY,
				textPaint);

		// 设置回固定
		textPaint.setColor(CommonUtils.COLOR_TEXT);
	}

	/**
	 * Called by onSingleTapUp for taps within the header area plus 10 px, with the tap's x.
	 */
	protected abstract void onOverScroll(float offsetX);

	/**
	 * 获取滑动区域能够滑动的最大宽度（横向），部分区域不需要能够滑动的空间，此方法不包括那部分区域。
	 * 
	 * @return 内容宽度
	 */
	protected abstract int getContentWidth();

	/**
	 * 根据X轴的显示返回其所在的列索引
	 * 
	 * @param offsetX
	 *            X轴
	 * @return 列索引
	 */
	protected final int columnAt(float offsetX) {
		int x = 0;
		// Widths are summed from column 1, so offsetX is measured from the start of the scrollable
		// columns.
		int i = 1; // 从第二列开始，第一列为固定列
		for (; i < columnWidths.length; i++) {
			x += columnWidths[i];
			if (offsetX < x)
				break;
		}
		// Example: widths [100, 80, 80, 80]; offsetX 50 gives 1 and 170 gives 3, while 300 runs
		// past the end and gives 0, the same as the fixed column.
		return i == columnWidths.length ? 0 : i;
	}

	// ***************** scroll logic ***************************
	protected final int toScreenX(int offsetX) {
		// scrollX is at most 0, so content moves left as it scrolls. Example: offset 200, scrollX
		// -50, left offset 100 gives 250.
		return offsetX + scrollX + getLeftOffset();
	}

	/**
	 * Width of the fixed left area; it bounds horizontal scrolling and places the left arrow.
	 */
	protected abstract int getLeftOffset();

	/**
	 * Positive distances mean the finger moved left or up, following the GestureDetector
	 * convention. The first call after onDown fixes the axis, and later calls on the other axis
	 * are ignored.
	 */
	protected final void scrollContent(int distanceX, int distanceY) {
		// A tie, including (0, 0), takes the vertical branch.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			AppLogger.logError(logTag,
					"######水平移动######");
			// 水平方向
			if (!scrollDecided) {
				scrollDecided = true;
				verticalScroll = false;
				horizontalScroll = true;
			}
			if (verticalScroll) {
				// 垂直滑动已经发生，则本次水平滑动就忽略
			} else {
				// 更新X坐标
				int left = this.getWidth() - getLeftOffset() - getContentWidth();
				scrollX -= distanceX;
				// 上边界0点限制
				scrollX = Math.min(scrollX, 0);
				// 下边界left限制
				scrollX = Math.max(scrollX, left);
			}
		} else {
			AppLogger.logError(logTag,
					"######垂直移动######");
			// 垂直方向
			if (!scrollDecided) {
				scrollDecided = true;
				verticalScroll = true;
				horizontalScroll = false;
			}
			if (horizontalScroll) {
				// 水平滑动正在发生，则本次垂直滑动就忽略
			} else {
				if (this.getRowCount() == 0) {
					// 没有可供滑动的内容
				} else {

					// In the normal state rows scroll first. Then, while not pulling, the refresh
					// listener is asked on every vertical step of the touch, not only at the list
					// ends, and its answer alone decides whether refresh is entered.
					if (this.refreshType == RefreshType.NONE) {
						// 移动开始之前的屏幕首行索引
						int firstVisibleRowOld = firstVisibleRow;

						// 向上移动
						if (distanceY > 0) {
							AppLogger.logError(logTag,
									"scrollUp is called .");
							scrollUp(distanceY);
						} else {
							// 向下移动
							AppLogger.logError(logTag,
									"scrollDown is called .");
							scrollDown(distanceY);
						}

						AppLogger.logError(logTag,
								"scrollToRefresh is called , distanceY is "
										+ distanceY + ", oldIndex is "
										+ firstVisibleRowOld + ", oldY is "
										+ rowOffset);

						if (!pulling) {
							// distanceY大于0，即屏幕向上滑动，刷新区域出现在屏幕底部
							if (distanceY > 0) {
								if (this.canRefresh && this.refreshListener != null) {
									data.getMarkets().size();
									if (this.refreshListener.canRefreshBottom()) {

										// The strip appears at full height at once, and the return
										// skips the pull listener for this step.
										refreshType = RefreshType.BOTTOM;
										AppLogger.logError(logTag,
												"refreshType = RefreshType.BOTTOM;");

										refreshOffset = PULL_INDICATOR_HEIGHT_DP;
										canRefresh = false;

										return;
									}
								}

								AppLogger.logError(logTag,
										"distanceY > 0");
								// Setting pulling freezes gestures until the owner calls
								// resetPulling().
								if (scrollListener != null) {
									this.pulling = true;
									scrollListener.onPullBottom();
								}
							} else {

								if (this.canRefresh && this.refreshListener != null) {
									if (this.refreshListener.canRefreshTop()) {

										AppLogger.logError(logTag,
												"refreshType = RefreshType.TOP;");
										refreshType = RefreshType.TOP;
										refreshOffset = PULL_INDICATOR_HEIGHT_DP;
										canRefresh = false;
										return;
									}
								}

								AppLogger.logError(logTag,
										"distanceY < 0");
								if (scrollListener != null) {
									this.pulling = true;
									scrollListener.onPullTop();
								}
							}
						}
					} else {
						// 向上移动，到达数据列表底部
						if (distanceY > 0) {

							AppLogger.logError(logTag,
									"向上滑动，滑至数据列表底部");

							// Only setData sets refreshType back to NONE, so the state survives
							// even after refreshOffset reaches 0. Example: BOTTOM at 50, dragging
							// down 30 leaves 20; dragging down 40 more clears it and scrolls rows
							// down the remaining 20.
							if (refreshType == RefreshType.BOTTOM) {
								// With the strip collapsed, rows scroll first and only the unused
								// part grows the strip. Example: distanceY 30 and scrollUp moving
								// 10 give refreshOffset 20.
								if (refreshOffset == 0) {
									distanceY -= scrollUp(distanceY);
								}

								// 将刷新区域的偏移增加到最大
								if (refreshOffset < PULL_INDICATOR_HEIGHT_DP) {
									refreshOffset = Math.min(
											PULL_INDICATOR_HEIGHT_DP,
											refreshOffset + distanceY);
								}
							} else {

								// 要减去的refreshOffset
								int refreshOffsetY = Math.min(refreshOffset,
										distanceY);
								refreshOffset -= refreshOffsetY;
								// 减去之后剩余的distanceY
								distanceY -= refreshOffsetY;

								if (distanceY > 0) {
									scrollUp(distanceY);
								}
							}
						} else {

							AppLogger.logError(logTag,
									"向下滑动，滑至数据列表顶部");

							if (refreshType == RefreshType.TOP) {
								if (refreshOffset == 0) {
									// scrollDown returns a negative amount, so subtracting it
									// shrinks the remaining pull. Example: -30 with -10 scrolled
									// leaves -20, giving refreshOffset min(50, 0 + 20) = 20.
									distanceY -= scrollDown(distanceY);
								}
								// distanceY 为负数，所以这里用减
								if (refreshOffset < PULL_INDICATOR_HEIGHT_DP) {
									// 将刷新区域的偏移增加到最大
									refreshOffset = Math.min(
											PULL_INDICATOR_HEIGHT_DP,
											refreshOffset - distanceY);
								}
							} else {

								// 要减去的refreshOffset
								int refreshOffsetY = Math.min(refreshOffset,
										-distanceY);
								refreshOffset -= refreshOffsetY;
								// 减去之后剩余的滑动距离
								int tempDistanceY = -distanceY - refreshOffsetY;

								if (tempDistanceY > 0) {
									scrollDown(-tempDistanceY);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 内容向下移动（y 为负数）
	 * 
	 * @param y
	 *            滑动距离
	 * @return 实际滑动距离
	 */
	private int scrollDown(int y) {
		// 需要向上补出的高度
		int remainHeight = -y + getRowHeight(firstVisibleRow++)
				// 首行在屏幕上方残留部分
				+ rowOffset;
		// 滚动偏移
		rowOffset = 0;

		// Adding back the current first row's height plus its hidden rowOffset lets the loop step
		// upward from a clean row top. Example: rows 50 high, first row 3, rowOffset -20, y -45
		// give 75; stepping through rows 3 and 2 leaves -25, so row 2 becomes first at -25.
		while (remainHeight > 0) {
			// At the top the loop stops with rowOffset still 0, leaving row 0 flush under the
			// header.
			if (firstVisibleRow <= 0) {// 已在顶部
				break;
			}

			remainHeight -= getRowHeight(--firstVisibleRow);
			if (remainHeight <= 0) {
				AppLogger.logError(logTag, "scrollDown is called , y = "
						+ remainHeight + "随即重置为0");
				rowOffset = remainHeight;
				remainHeight = 0;
			}
		}
		// remainHeight is positive only when the top row was reached before the span was filled;
		// that part was not scrolled, so it is taken off the negative y (0 when already at the top).
		return y + remainHeight;
	}

	/**
	 * 内容向上移动（y 为正数）
	 * 
	 * @param y
	 *            滑动距离
	 * @return 实际滑动距离
	 */
	private int scrollUp(int y) {
		int contentHeight = getContentHeight();

		// bottom 为第一个未计入可显示区域的行
		int bottom = firstVisibleRow,
		remainHeight = rowOffset
				- contentHeight;

		// remainHeight starts at minus the visible height and gains row heights from
		// firstVisibleRow, ending as the overhang of the last counted row below the bottom.
		// Example: height 300, rowOffset -20, rows 50 high: seven rows give 30, with bottom at 7.
		int rowCount = getRowCount();

		// 累加行高直到填满可显示区域
		while (remainHeight < 0 && bottom < rowCount) {
			remainHeight += getRowHeight(bottom++);
		}

		// Rows that end exactly at the bottom edge with none left mean nothing more can scroll up.
		if (remainHeight == 0 && bottom >= rowCount) {

			AppLogger.logError(logTag, "已经滑动到了底部");
		} else {

			// Each pass moves by at most the current overhang, retires rows that leave the top,
			// then takes the next row's height as the new allowance. Example: from 30 overhang
			// with y 100, steps of 30, 50 and 20 end with firstVisibleRow 2 and rowOffset -20.
			if (remainHeight >= 0) {
				int dy = y;
				while (dy > 0) {
					int step = Math.min(dy, remainHeight);
					dy -= step;
					rowOffset -= step;
					// 首行完全移出屏幕时下移首行
					while (rowOffset + getRowHeight(firstVisibleRow) <= 0) {
						rowOffset += getRowHeight(firstVisibleRow);
						firstVisibleRow += 1;
					}
					if (bottom < rowCount) {
						remainHeight = getRowHeight(bottom);
						bottom++;
					} else {
						break;
					}
				}
				// 返回实际滑动的距离
				return y - dy;
			}

			// 内容不足一屏时首行必须为第0行
			if (firstVisibleRow > 0) {
				throw new RuntimeException(
						"屏幕都不能显示满,这里不可能firstVisibleRowIndex > 0");
			}

			resetFirstRow();
		}
		return 0;
	}

	/**
	 * Pins the last row to the bottom edge by subtracting heights from the end. Example: height
	 * 320 and ten 50 px rows stop at row 3 with rowOffset -30, so rows 3 to 9 span -30 to 320.
	 * Rows that do not fill the area give row 0 at offset 0.
	 */
	private void resetFirstRow() {
		// 获取可显示内容的高度
		int remainHeight = getContentHeight();

		int rowCount = getRowCount();
		// 从最后一行倒序累减行高
		for (int tempRowIndex = rowCount - 1; tempRowIndex >= 0; tempRowIndex--) {
			remainHeight -= getRowHeight(tempRowIndex);

			// 可显示区域已被填满
			if (remainHeight <= 0) {
				firstVisibleRow = tempRowIndex;
				rowOffset = remainHeight;
				return;
			}
		}

		// 内容不足一屏，从第0行开始
		firstVisibleRow = 0;
		rowOffset = 0;
	}

	// 获取可显示内容的高度
	protected final int getContentHeight() {
		return getHeight() - getHeaderArea();
	}

	// 表头占住高度
	protected final int getHeaderArea() {
		// Example: rowBaseHeight 60 gives 60 + ceil(0.5) = 61 plus 4dp in pixels.
		return rowBaseHeight + (int) Math.ceil(strokeWidth)
				+ (int) ScreenUtil.dp2px(4.0F);
	}

	// 唤醒绘制线程重绘
	public final synchronized void notifyRender() {
		// The render thread holds this monitor except while waiting, so a caller blocks during a
		// frame and its notify then triggers exactly one more frame.
		synchronized (renderThread) {
			renderThread.notifyAll();
		}
	}

	/**
	 * Must be called by the owner after handling onPullTop or onPullBottom, or the list stays
	 * frozen.
	 */
	public final void resetPulling() {
		this.pulling = false;
	}

	public final void setRowListener(RowListener l) {
		this.rowListener = l;
	}

	public final void setHeaderListener(HeaderListener l) {
		this.headerListener = l;
	}

	public final void setScrollListener(PullListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Draws once on start, then once per notifyRender, until interrupted.
	 */
	final class RenderThread extends Thread {
		// 当前锁定的画布
		Canvas canvas = null;
		private SurfaceHolder holder;

		public RenderThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public final void run() {
			// Holding the lock for the whole loop, except inside wait, lets setData and
			// notifyRender run only between frames.
			synchronized (renderThread) {
				while (true) {
					try {
						// Even when the surface is not ready a canvas is requested; only a
						// non-null canvas is posted back in finally.
						if (holder != null && surfaceReady) {
							canvas = holder.lockCanvas(); // 得到画布
							lastDrawTime = System.currentTimeMillis();
							drawContent(canvas); // 绘制内容
						} else {
							canvas = holder.lockCanvas();
							AppLogger.logError(logTag, "画布为null======>" + canvas);
						}

					} catch (Exception e) {
						AppLogger.logError(logTag, "myInvalidate======>"
								+ e.getMessage());
						e.printStackTrace();
					} finally {
						if (holder != null && canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}

					// 等待 notifyRender() 唤醒
					try {
						// wait releases the monitor. An interrupt that arrives during a frame
						// makes this wait throw straight after, so the current frame is always
						// finished before the thread ends.
						renderThread.wait();
					} catch (InterruptedException intE) {
						// 视图离开窗口（onDetachedFromWindow），结束线程
						return;
					}
				}
			}
		}
	}

	/**
	 * 触屏控制处理
	 * 
	 */
	protected final class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public final boolean onDown(MotionEvent e) {
			// 每一个手指触摸都是全新的开始
			scrollDecided = false;
			verticalScroll = false;
			horizontalScroll = false;
			return false;
		}

		@Override
		public final void onShowPress(MotionEvent e) {
			// Shows the pressed highlight; the next touch event clears it in onTouch.
			selectRowAt(e.getY());
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			// 10 为点击的误差距离
			// 点击表头
			if (e.getY() <= getHeaderArea() + 10) {

				AppLogger.logInfo(logTag,
						"4、点击了表头====>");

				onOverScroll(e.getX());
			} else {

				onRowClick(e.getY());
			}
			return false;
		}

		@Override
		public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent,
				float distanceX, float distanceY) {
			if (!pulling) {

				// 提高滑动速度
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {
					// Scales against an 800 px reference, so wider views scroll further. Example:
					// distanceX 10 on a 1080 px view becomes 17.55, and getColumnIndex of that
					// becomes the horizontal distance.
					distanceX = distanceX / 800f * getWidth();
					distanceX *= 1.3f;

					AppLogger.logError(logTag, "onScroll( a is called .");
					scrollContent(getColumnIndex(distanceX), 0);
				} else {
					// The int cast truncates, so steps below one pixel after scaling are dropped.
					distanceY = distanceY / 800f * getHeight();

					AppLogger.logError(logTag, "onScroll( b is called .");
					scrollContent(0, (int) distanceY);
				}
				notifyRender();
			}
			return false;
		}

		@Override
		public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent,
				float velocityX, float velocityY) {

			if (!pulling) {

				// 提高滑动速度
				if (Math.abs(velocityX) >= Math.abs(velocityY)) {
					// 向左滑动时速度为负
					float distanceX = -velocityX / 800f * getWidth();
					// A fling is applied as one immediate jump, not an animation. Example:
					// velocityY -1000 on a 1600 px view gives 1000 / 800 * 1600 * 2 = 4000 px
					// upward.
					distanceX *= 3;

					AppLogger.logError(logTag, "onFling( a is called .");
					scrollContent(getColumnIndex(distanceX), 0);
				} else {
					// 向上滑动时速度为负
					float distanceY = -velocityY / 800f * getHeight();
					distanceY *= 2;

					AppLogger.logError(logTag, "onFling( b is called .");
					scrollContent(0, (int) distanceY);
				}

				notifyRender();

			}

			return false;
		}

		@Override
		public final void onLongPress(MotionEvent e) {
			// 长按选中行
			selectRowAt(e.getY());
		}

	}

	/**
	 * Its return value is what scrollContent receives as the horizontal distance.
	 */
	protected abstract int getColumnIndex(float posX);

	/**
	 * 选中指定高度相对应的item
	 * 
	 * @param y
	 *            屏幕Y坐标
	 */
	protected final void selectRowAt(float y) {
		// 选中的是表头就不处理
		if (y > getHeaderArea()) {
			// Below the last row rowAt gives -1, which also means no highlight.
			pressedRow = rowAt(y);
			notifyRender();
		}
	}

	/**
	 * 行点击触发
	 * 
	 * @param y
	 *            屏幕Y坐标
	 */
	protected final void onRowClick(float y) {
		if (rowListener != null) {
			// 点击的行索引
			int pressedRow = rowAt(y);
			// Filters out -1 from taps below the last row.
			if (pressedRow >= 0 && pressedRow < getRowCount()) {
				rowListener.onRowClick(pressedRow);
			}
		}
	}

	protected final int getRowCount() {
		return (data != null && data.getMarkets() != null) ? data.getMarkets()
				.size() : 0;
	}

	/**
	 * -1 marks a height not yet set; getRowHeight replaces it with rowBaseHeight on first use. The
	 * array must match the row count, which setData and surfaceChanged keep true.
	 */
	private void initRowHeights() {
		rowHeights = new int[getRowCount()];
		int index = 0;
		while (index < rowHeights.length) {
			rowHeights[index++] = -1;
		}
	}

	public final void setData(MarketList markets, RowSelection rowArrowOption) {
		// 绘制线程画完当前一帧后再换数据
		synchronized (renderThread) {
			// Passing the same MarketList object keeps the scroll position, so updates to the same
			// list don't jump to the top.
			if (markets != this.data) {
				// 新的数据集（换页、出错）从首行显示，旧的滚动位置可能越界
				firstVisibleRow = 0;
				rowOffset = 0;
			}
			this.data = markets;

			// A null selection becomes index -1 with the arrow down.
			this.selectionState.copyFrom(rowArrowOption);
			this.initRowHeights();
			this.refreshOffset = 0;
			// The only place refreshType returns to NONE, so a refresh strip stays visible until
			// new data arrives.
			this.refreshType = RefreshType.NONE;
		}
		// Called after leaving the block, since notifyRender takes the same monitor itself.
		this.notifyRender();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceReady = true;
		// 总行数
		int rowCount;
		// Row heights are rebuilt and rows from firstVisibleRow are walked against the new height.
		// The first row moves past rows that are fully above the top, and any blank space left at
		// the bottom is filled by scrolling down.
		if ((rowCount = getRowCount()) > 0) {
			initRowHeights();
			int remainHeight = getContentHeight() - rowOffset;
			int bottom = firstVisibleRow;
			while (remainHeight > 0 && bottom < rowCount) {
				int tempHeight = getRowHeight(bottom++);
				remainHeight -= tempHeight;
				if (rowOffset + tempHeight <= 0) {
					// 首行已完全移出屏幕，下移首行
					rowOffset += tempHeight;
					firstVisibleRow += 1;
				}
			}

			// 底部仍有空白时向下滚动填满
			if (remainHeight > 0) {
				if (firstVisibleRow > 0 || rowOffset < 0) {
					AppLogger.logError(logTag, "prepareRows() is called .");
					// Going through scrollContent means the refresh or pull listener can be
					// consulted here as if the user had dragged down. Example: height 400, ten 50
					// px rows, first row 8 leave 300 blank, and scrolling down 300 makes row 2
					// first.
					scrollContent(0, -remainHeight);
					notifyRender();
				}
			}
		}
		// 画布就绪后画出已有的数据
		notifyRender();
	}

	// ***************** Composition Override Methods ***************************
	public PriceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers for surface callbacks and for this view's own touch events.
		getHolder().addCallback(this);
		this.context = context;
		setOnTouchListener(this);

		this.fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(this.headerBgColor);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(strokeWidth);

		this.textPaint = new Paint();
		textPaint.setColor(CommonUtils.COLOR_SUB_TEXT);
		textPaint.setAntiAlias(true); // 抗锯齿

		this.arrowPaint = new Paint();
		arrowPaint.setAntiAlias(true);
		arrowPaint.setColor(this.arrowColor);
		arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		this.linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineBotColor);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		this.gestureDetector = new GestureDetectorCompat(context,
				gestureListener);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				com.quarilia.mit_atrade.R.styleable.CustomerPriceTextView); // 获取属性
		// 左右箭头高亮的位移阈值
		arrowThreshold = (int) ScreenUtil.dp2px(60.0F);
		// 60dp is the default, replaced by the attribute at index 2 when the layout sets it.
		arrowThreshold = typedArray.getDimensionPixelSize(2, arrowThreshold);

		// Row geometry is derived from this size: rowBaseHeight is the text line height times 1.5,
		// so a 40 px line gives 60.
		textSize = (int) ScreenUtil.dp2px(15.0F);
		typedArray.recycle();

		// 色彩矩阵
		colorFilter = new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 39,
				0, 1, 0, 0, 66, 0, 0, 1, 0, 83, 0, 0, 0, 1, 1 });

		// 字体大小
		textPaint.setTextSize(textSize);
		// 文字行高
		headerHeight = (int) (textPaint.descent() - textPaint.ascent());

		// 行基本高度为文字行高的1.5倍
		rowBaseHeight = (int) (this.headerHeight * 1.5);

		tabBgDrawable = context.getResources().getDrawable(
				R.drawable.ic_tab_bg);
		this.firstVisibleRow = 0;
		// Runs inside this constructor, so subclass field initializers have not yet run when it
		// executes.
		this.onInit();

		// The thread starts before the surface exists; its first pass finds surfaceReady false and
		// just waits.
		this.renderThread = new RenderThread(this.getHolder());
		// 启动绘制线程
		this.renderThread.start();

	}

	protected abstract void onInit();

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 离开窗口时绘制线程已结束，重新进入窗口时再启动
		if (!renderThread.isAlive()) {
			renderThread = new RenderThread(this.getHolder());
			renderThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 结束绘制线程，等它画完当前一帧
		renderThread.interrupt();
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			// Restores the caller's interrupt flag, which the catch would otherwise swallow.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Every new surface starts scrolled to the first row and the leftmost column.
		scrollX = 0;
		rowOffset = 0;
		firstVisibleRow = 0;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	public final void drawArrows(Canvas canvas) {
		// 箭头
		if (-scrollX > arrowThreshold) {
			// Highlighted once content has been scrolled left by more than arrowThreshold.
			arrowPaint.setColor(arrowHighlightColor);
		} else {
			arrowPaint.setColor(arrowColor);
		}

		if (leftArrowPath == null) {
			int arrowLeft = getLeftOffset() + 1;

			// 表头高度的一半作为箭头尖端的Y坐标
			int arrowY = (int) (getHeaderArea() / 2f);
			// Example: a header area of 90 puts the tip at y 45, with a base 12 px wide and 10 px
			// above and below it.
			int arrowRight = arrowLeft + (int) (getHeaderArea() / 7f);
			int arrowTop = arrowY - getHeaderArea() / 9;
			int arrowBottom = arrowY + getHeaderArea() / 9;

			leftArrowPath = new Path();
			leftArrowPath.moveTo(arrowLeft, arrowY);
			leftArrowPath.lineTo(arrowRight, arrowTop);
			leftArrowPath.lineTo(arrowRight, arrowBottom);
			leftArrowPath.close();
		}

		canvas.drawPath(leftArrowPath, arrowPaint);

		// Highlighted when more than arrowThreshold of content lies past the right edge; both
		// branches draw the same arrow.
		if (getContentWidth() + toScreenX(0) - getRight() > arrowThreshold) {
			arrowPaint.setColor(arrowHighlightColor);

			drawRightArrow(canvas);
		} else {
			arrowPaint.setColor(arrowColor);

			drawRightArrow(canvas);
		}
	}

	private void drawRightArrow(Canvas canvas) {

		if (rightArrowPath == null) {

			int right = getRight() - 1;
			// 表头高度的一半作为箭头尖端的Y坐标
			int arrowY = (int) (getHeaderArea() / 2f);
			int left = right - (int) (getHeaderArea() / 7f);
			int top = arrowY - getHeaderArea() / 9;
			int bottom = arrowY + getHeaderArea() / 9;

			rightArrowPath = new Path();
			rightArrowPath.moveTo(right, arrowY);
			rightArrowPath.lineTo(left, top);
			rightArrowPath.lineTo(left, bottom);
			rightArrowPath.close();
		}

		// 右侧箭头背景
		tabBgDrawable.setBounds(getRight() - (int) (getHeaderArea() / 3f), 0,
				getRight(), getHeaderArea());
		tabBgDrawable.draw(canvas);

		canvas.drawPath(rightArrowPath, arrowPaint); // 箭头
	}

	protected final void drawRefreshIcon(int left, int width, int top,
			Canvas canvas) {
		// The icon sits in the last sixth of the header height from the column's right edge; top
		// marks the area bottom, less two fifths of the header. Example: header 90 spans 30 to top
		// - 36.
		arrowBounds.set(left + width - getHeaderArea() / 6, getHeaderArea() / 3,
				left + width, top - getHeaderArea() * 2 / 5);

		if (this.selectionState.isArrowDown()) {
			if (arrowDownDrawable == null) {
				arrowDownDrawable = getContext().getResources().getDrawable(
						R.drawable.ic_arrow_down);
			}
			arrowDownDrawable.setBounds(arrowBounds);
			arrowDownDrawable.draw(canvas);
		} else {
			if (arrowUpDrawable == null) {
				arrowUpDrawable = getContext().getResources().getDrawable(
						R.drawable.ic_arrow_up);
			}
			arrowUpDrawable.setBounds(arrowBounds);
			arrowUpDrawable.draw(canvas);
		}
	}

	protected final int getRowHeight(int rowIndex) {
		// Filled lazily with the base height on first access.
		if (rowHeights[rowIndex] == -1) {
			// 未设置时取行的基本高度
			rowHeights[rowIndex] = this.rowBaseHeight;
		}

		// 每一行的实际高度： 行高 + 线宽 + 15dp
		return rowHeights[rowIndex] + (int) Math.ceil(strokeWidth)
				+ (int) ScreenUtil.dp2px(15.0F);
	}

}

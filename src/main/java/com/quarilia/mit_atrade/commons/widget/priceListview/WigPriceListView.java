/*
 * Draws a quote table on a canvas, with a fixed name column 0 on the left. The other columns
 * scroll sideways by scrollX and are clipped to the right of column 0. onInit sizes the columns
 * from getColumnKeys, and the draw methods paint from the column widths and the market data. A
 * header tap becomes a sort request sent to headerListener.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.screen.ScreenUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;

import java.util.List;

/**
 * 现货行情表（列配置取 TradeConfig 的 Spot 列）。第0列为固定的名称列，其余列可横向滑动。
 */
public class WigPriceListView extends PriceListView {

	public WigPriceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 列标题，每列一项
	protected List getColumnKeys() {
		return ATradeApp.tradeConfig.getSpotColumnKeys();
	}

	// 列定义，每列三项：数据字段、小数位、类型
	protected List getColumnDefs() {
		return ATradeApp.tradeConfig.getSpotColumnDefs();
	}

	@Override
	protected void onInit() {
		List keys = getColumnKeys();
		// Column 0 gets 100 dp and every other column gets 80 dp; at density 2.0 that is 200 px
		// and 160 px.
		headers = new CharSequence[keys.size()];
		columnWidths = new int[keys.size()];
		for (int i = 0; i < keys.size(); i++) {
			headers[i] = String.valueOf(keys.get(i));
			columnWidths[i] = (int) ScreenUtil.dp2px(i == 0 ? 100.0F : 80.0F);
		}
	}

	@Override
	protected void drawHeader(Canvas canvas) {
		int height = getHeaderArea();
		fillPaint.setColor(headerBgColor);
		canvas.drawRect(0, 0, getWidth(), height, fillPaint);
		textPaint.setColor(CommonUtils.COLOR_SUB_TEXT);
		textPaint.setTextSize(textSize);

		canvas.save();
		// Clipping at getLeftOffset keeps scrolled headers from drawing over the fixed column,
		// which is drawn afterwards.
		canvas.clipRect(getLeftOffset(), 0, getWidth(), height);
		int x = 0;
		for (int i = 1; i < headers.length; i++) {
			drawTextCentered(toScreenX(x), 0, columnWidths[i], height, headers[i], canvas);
			if (i == selectionState.getRowIndex()) {
				drawRefreshIcon(toScreenX(x), columnWidths[i], height, canvas);
			}
			x += columnWidths[i];
		}
		canvas.restore();

		drawTextCentered(0, 0, columnWidths[0], height, headers[0], canvas);
		drawArrows(canvas);
	}

	@Override
	protected void drawColumns(Canvas canvas) {
		linePaint.setColor(lineTopColor);
		canvas.drawLine(0, getHeaderArea(), getWidth(), getHeaderArea(), linePaint);
		linePaint.setColor(lineBotColor);
		canvas.drawLine(getLeftOffset(), getHeaderArea(), getLeftOffset(), getHeight(), linePaint);
	}

	@Override
	protected void drawRows(Canvas canvas) {
		List markets = data.getMarkets();
		List defs = getColumnDefs();
		int y = getHeaderArea() + rowOffset;
		// Starts at firstVisibleRow, shifted by rowOffset, and stops at the end of the list or
		// once a row would start below the view.
		for (int i = firstVisibleRow; i < markets.size() && y < getHeight(); i++) {
			int rowHeight = getRowHeight(i);
			EntyMarket market = (EntyMarket) markets.get(i);
			if (i == pressedRow) {
				fillPaint.setColor(headerBgColor);
				canvas.drawRect(0, y, getWidth(), y + rowHeight, fillPaint);
			}

			canvas.save();
			canvas.clipRect(getLeftOffset(), y, getWidth(), y + rowHeight);
			canvas.translate(0, y);
			int x = 0;
			for (int j = 1; j < columnWidths.length; j++) {
				// The definitions hold three entries per column, so column j's field key is at j *
				// 3; column 2 reads index 6.
				Object key = defs.get(j * 3);
				Object flash = market.getChangeFlags().get(key);
				// 推送后闪烁：涨、跌、平三种状态值即背景色
				boolean flashing = isPriceState(flash);
				if (flashing) {
					fillPaint.setColor(((Integer) flash).intValue());
					canvas.drawRect(toScreenX(x), 0, toScreenX(x + columnWidths[j]), rowHeight, fillPaint);
				}
				Object state = market.getStateFlags().get(key);
				// 常态下涨跌状态作为文字颜色
				textPaint.setColor(!flashing && isPriceState(state)
						&& ((Integer) state).intValue() != CommonUtils.STATE_FLAT
						? ((Integer) state).intValue() : CommonUtils.COLOR_TEXT);
				textPaint.setTextSize(textSize);
				Object value = market.getData().get(key);
				String text = value == null ? "--" : value.toString();
				float textWidth = textPaint.measureText(text);
				// Centres the text but never closer than 3 px to the cell's left edge: in a 160 px
				// column, 100 px of text starts 30 px in, and 170 px of text starts 3 px in.
				float left = toScreenX(x) + Math.max(3, (columnWidths[j] - textWidth) / 2);
				drawTextShrink(left, columnWidths[j], rowHeight, text, canvas);
				x += columnWidths[j];
			}
			canvas.restore();

			textPaint.setColor(CommonUtils.COLOR_TEXT);
			// The fixed column is drawn after restore, so it is neither clipped nor scrolled; the
			// name is drawn with the ware id below it, and null values become empty text.
			drawTextLeft(y, columnWidths[0], rowHeight, market.getWareName() == null ? "" : market.getWareName(), canvas);
			drawSmallText(y, columnWidths[0], rowHeight, market.getWareId() == null ? "" : market.getWareId(), canvas);
			linePaint.setColor(lineBotColor);
			canvas.drawLine(0, y + rowHeight, getWidth(), y + rowHeight, linePaint);
			y += rowHeight;
		}
	}

	/**
	 * True only for an Integer equal to STATE_UP, STATE_DOWN or STATE_FLAT; null or any other
	 * value counts as no state.
	 */
	private static boolean isPriceState(Object flag) {
		return flag instanceof Integer
				&& (((Integer) flag).intValue() == CommonUtils.STATE_UP
						|| ((Integer) flag).intValue() == CommonUtils.STATE_DOWN
						|| ((Integer) flag).intValue() == CommonUtils.STATE_FLAT);
	}

	/**
	 * 表头点击：同一列再次点击切换升降序，换列时默认降序；固定列与空表不排序
	 */
	@Override
	protected void onOverScroll(float x) {
		// A tap left of getLeftOffset means column 0; otherwise x is turned into content
		// coordinates by subtracting the fixed width and scrollX.
		int column = x < getLeftOffset() ? 0 : columnAt(x - getLeftOffset() - scrollX);
		if (column > 0 && headerListener != null && getRowCount() > 0) {
			// Example: if column 3 is sorted descending, another tap on 3 gives false (ascending),
			// while a tap on column 4 gives true (descending).
			boolean arrowDown = column != selectionState.getRowIndex() || !selectionState.isArrowDown();
			headerListener.onHeaderClick(new RowSelection(column, arrowDown));
		}
	}

	@Override
	protected int getContentWidth() {
		int width = 0;
		// Scrollable width only, with column 0 excluded: four columns of 160 px after it give 640
		// px.
		for (int i = 1; i < columnWidths.length; i++) {
			width += columnWidths[i];
		}
		return width;
	}

	@Override
	protected int getLeftOffset() {
		return columnWidths[0];
	}

	@Override
	protected int getColumnIndex(float posX) {
		return (int) posX;
	}
}

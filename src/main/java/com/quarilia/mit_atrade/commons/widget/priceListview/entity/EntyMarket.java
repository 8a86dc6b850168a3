/*
 * One product's quote row, passed between components as a Parcelable. Three maps share field names
 * as keys: data holds the values, stateFlags the steady rise or fall state, and changeFlags the
 * flash state after a push. WigPriceListView reads all three for each cell. Several getters are
 * aliases that return the same live map, so a change made through one is seen through all.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 单个品种的行情：行情数据（字段名 → 值）、常态文字状态与闪烁状态（字段名 → 状态值）
 */
public class EntyMarket implements Parcelable {

	/**
	 * Reads the fields in the exact order writeToParcel writes them: data, wareId, wareName,
	 * stateFlags, changeFlags. Any change must be made on both sides.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			EntyMarket market = new EntyMarket();
			ClassLoader loader = EntyMarket.class.getClassLoader();
			market.data = in.readHashMap(loader);
			market.wareId = in.readString();
			market.wareName = in.readString();
			market.stateFlags = in.readHashMap(loader);
			market.changeFlags = in.readHashMap(loader);
			return market;
		}

		@Override
		public Object[] newArray(int size) {
			return new EntyMarket[size];
		}
	};

	private Map data = new HashMap();
	private String wareId;
	private String wareName;
	// 常态文字状态
	private Map stateFlags = new HashMap();
	// 推送后的闪烁状态
	private Map changeFlags = new HashMap();

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}

	/**
	 * getFields, getValues and getQuoteMap all return the same map as getData.
	 */
	public Map getFields() {
		return data;
	}

	public Map getValues() {
		return data;
	}

	public Map getQuoteMap() {
		return data;
	}

	public String getWareId() {
		return wareId;
	}

	public void setWareId(String wareId) {
		this.wareId = wareId;
	}

	public String getWareName() {
		return wareName;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}

	// 左侧固定列：名称在上，代码在下
	public CharSequence getPrimaryText() {
		return wareName;
	}

	public CharSequence getSecondaryText() {
		return wareId;
	}

	public Map getStateFlags() {
		return stateFlags;
	}

	public void setStateFlags(Map stateFlags) {
		this.stateFlags = stateFlags;
	}

	public Map getChangeFlags() {
		return changeFlags;
	}

	public void setChangeFlags(Map changeFlags) {
		this.changeFlags = changeFlags;
	}

	/**
	 * Both return changeFlags, the flash states.
	 */
	public Map getColorMap() {
		return changeFlags;
	}

	public Map getFlashColors() {
		return changeFlags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeMap(data);
		out.writeString(wareId);
		out.writeString(wareName);
		out.writeMap(stateFlags);
		out.writeMap(changeFlags);
	}
}

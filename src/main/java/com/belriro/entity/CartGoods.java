/*
 * Carries one cart line between Android components as a Parcelable, with quantity, limit, price,
 * selection flags and review fields. writeToParcel and the Parcel constructor mirror each other
 * field by field, and CREATOR connects them when the system rebuilds an object. updateOpState
 * derives the canAdd and canJian flags from num and maxNum; setNum and setMaxNum leave those flags
 * as they were until updateOpState runs.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CartGoods implements Parcelable {
	private int cid;
	private int goodsId;
	private int num;
	private int point;
	private int maxNum;
	private String title;
	private String logo;
	private String itemKey;
	private String itemKeyLabel;
	private double money;
	private int isSelect;
	private int isEditSelect;

	/**
	 * canAdd and canJian have getters but no setters; they change only through the constructor or
	 * updateOpState.
	 */
	private int canAdd;
	private int canJian;
	private float score;
	private String commentText;

	public CartGoods(int cid, int goodsId, int num, int point, int maxNum,
			String title, String logo, String itemKey, String itemKeyLabel,
			double money, int isSelect, int isEditSelect, int canAdd,
			int canJian, float score, String commentText) {
		super();
		this.cid = cid;
		this.goodsId = goodsId;
		this.num = num;
		this.point = point;
		this.maxNum = maxNum;
		this.title = title;
		this.logo = logo;
		this.itemKey = itemKey;
		this.itemKeyLabel = itemKeyLabel;
		this.money = money;
		this.isSelect = isSelect;
		this.isEditSelect = isEditSelect;
		this.canAdd = canAdd;
		this.canJian = canJian;
		this.score = score;
		this.commentText = commentText;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
	 * in one must change the same way in the other, or every later value is read from the wrong
	 * slot.
	 */
	public CartGoods(Parcel in) {
		this.cid = in.readInt();
		this.goodsId = in.readInt();
		this.num = in.readInt();
		this.point = in.readInt();
		this.maxNum = in.readInt();
		this.title = in.readString();
		this.logo = in.readString();
		this.itemKey = in.readString();
		this.itemKeyLabel = in.readString();
		this.money = in.readDouble();
		this.isSelect = in.readInt();
		this.isEditSelect = in.readInt();
		this.canAdd = in.readInt();
		this.canJian = in.readInt();
		this.score = in.readFloat();
		this.commentText = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getCid());
		dest.writeInt(getGoodsId());
		dest.writeInt(getNum());
		dest.writeInt(getPoint());
		dest.writeInt(getMaxNum());
		dest.writeString(getTitle());
		dest.writeString(getLogo());
		dest.writeString(getItemKey());
		dest.writeString(getItemKeyLabel());
		// money goes out with writeDouble and score with writeFloat, and the reader uses
		// readDouble and readFloat at the same positions; a width mismatch at either slot would
		// shift every field after it.
		dest.writeDouble(getMoney());
		dest.writeInt(getSelect());
		dest.writeInt(getEditSelect());
		dest.writeInt(getCanAdd());
		dest.writeInt(getCanJian());
		dest.writeFloat(getScore());
		dest.writeString(getCommentText());
	}

	/**
	 * Lets Parcel and Intent extras rebuild CartGoods objects and arrays; the system looks this
	 * field up by the name CREATOR.
	 */
	public static final Creator<CartGoods> CREATOR = new Creator<CartGoods>() {
		@Override
		public CartGoods createFromParcel(Parcel source) {
			return new CartGoods(source);
		}

		@Override
		public CartGoods[] newArray(int size) {
			return new CartGoods[size];
		}
	};

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public String getItemKeyLabel() {
		return itemKeyLabel;
	}

	public void setItemKeyLabel(String itemKeyLabel) {
		this.itemKeyLabel = itemKeyLabel;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getSelect() {
		return isSelect;
	}

	public void setSelect(int isSelect) {
		this.isSelect = isSelect;
	}

	public int getEditSelect() {
		return isEditSelect;
	}

	public void setEditSelect(int isEditSelect) {
		this.isEditSelect = isEditSelect;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * Example: num 1, maxNum 3 gives canJian 0 and canAdd 1; num 3, maxNum 3 gives canJian 1 and
	 * canAdd 0; num 1, maxNum 1 leaves both at 0.
	 */
	public void updateOpState() {
		// Counts at or below 1, including 0 or negatives, all clear canJian.
		if (num <= 1) {
			canJian = 0;
		}else {
			canJian = 1;
		}
		// Strict less-than, so reaching maxNum exactly clears canAdd.
		if (num < maxNum) {
			canAdd = 1;
		}else {
			canAdd = 0;
		}
	}

	public int getCanJian() {
		return canJian;
	}

	public int getCanAdd() {
		return canAdd;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

}

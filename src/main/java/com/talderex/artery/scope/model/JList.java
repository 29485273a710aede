/*
 * Carries the start, count and total numbers of a list result, with Gson mapping and a Parcelable
 * form that holds just those three ints.
 */
package com.talderex.artery.scope.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class JList extends JData implements Parcelable {

	@Expose
	public int start;

	@Expose
	public int count;

	@Expose
	public int total;

	public JList() {
	}

	@Override
	public String toString() {
		return ", start=" + start + ", count=" + count + ", total=" + total;
	}

	public JList(Parcel in) {
		int[] ints = new int[3];
		in.readIntArray(ints);
		this.start = ints[0];
		this.count = ints[1];
		this.total = ints[2];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as one three-int array in the order start, count, total, which the Parcel
		// constructor reads back into a three-slot array in the same order.
		dest.writeIntArray(new int[] { start, count, total });
	}

	public static final Creator<JList> CREATOR = new Creator<JList>() {
		@Override
		public JList createFromParcel(Parcel source) {
			return new JList(source);
		}

		@Override
		public JList[] newArray(int size) {
			return new JList[size];
		}
	};

}

/*
 * Parcelable record of one file conflict: its type, the file name, the destination path, the
 * chosen action, and whether that action applies to all conflicts.
 */
package com.evmedor.talkie.ui.module.files;

import android.os.Parcel;
import android.os.Parcelable;

public class FileConflict implements Parcelable {
	/**
	 * Fields are read in exactly the order writeToParcel writes them. Changing one order without
	 * the other would misread every field. applyToAll travels as the int 1 or 0.
	 */
	FileConflict(Parcel in) {
		type = (ConflictType) in.readSerializable();
		name = in.readString();
		applyToAll = in.readInt() == 1;
		action = (ConflictAction) in.readSerializable();
		destinationPath = in.readString();
	}

	public ConflictAction action;
	public boolean applyToAll;
	public ConflictType type;
	public String name;
	public String destinationPath;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(type);
		out.writeString(name);
		out.writeInt(applyToAll ? 1 : 0);
		out.writeSerializable(action);
		out.writeString(destinationPath);
	}

	public FileConflict() {
	}

	/**
	 * Parcel readers find the creator through this field, as the Parcelable convention requires.
	 */
	public static final Parcelable.Creator CREATOR = new FileConflictCreator();
}

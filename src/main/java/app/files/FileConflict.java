/*
 * Holds one name clash: the entry's name, whether it is a file, what kind of existing or blocked
 * entry it collides with, the chosen resolution and an optional new name. It is Parcelable so
 * Android components can pass it along. writeToParcel and the private Parcel constructor must
 * handle the fields in exactly the same order: type, name, file flag, resolution, new name.
 */
package app.files;

import android.os.Parcel;
import android.os.Parcelable;

public class FileConflict implements Parcelable {
    public String name;
    public ConflictType type;
    public boolean isFile;
    public ConflictResolution resolution;
    public String newName;

    /**
     * Constants travel through Java enum serialization by name, so renaming one breaks reading
     * parcels that were written with the old name.
     */
    public enum ConflictType {
        None,

        FileConflictsWithExistedFile,
        FileConflictsWithExistedFolder,
        FileConflictsWithBlockedFile,

        FolderConfilctsWithExistedFile,
        FolderConfilctsWithExistedFolder,
        FolderConfilctsWithBlockedFolder,
    }

    public enum ConflictResolution {
        OverrideFile,
        MergeAndOverride,
        MergeAndRename,
        Rename;
    }

    public FileConflict() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Enums are written with writeSerializable, so a null type or resolution comes back as
        // null; changing this order without changing the reader shifts every field that follows.
        out.writeSerializable(this.type);
        out.writeString(this.name);
        // The boolean is stored as int 1 or 0 and is read back as true only for exactly 1.
        out.writeInt(this.isFile ? 1 : 0);
        out.writeSerializable(this.resolution);
        out.writeString(this.newName);
    }

    public static final Parcelable.Creator<FileConflict> CREATOR = new Parcelable.Creator<FileConflict>() {
        public FileConflict createFromParcel(Parcel in) {
            return new FileConflict(in);
        }

        public FileConflict[] newArray(int size) {
            return new FileConflict[size];
        }
    };

    private FileConflict(Parcel in) {
        this.type = (ConflictType) in.readSerializable();
        this.name = in.readString();
        this.isFile = in.readInt() == 1;
        this.resolution = (ConflictResolution) in.readSerializable();
        this.newName = in.readString();
    }
}

/*
 * Parcels a single WatchData.Option enum value, either as a standalone Parcelable wrapper or
 * through the static write and read methods that nested code calls with a shared
 * IdentityCollection. The value is written as an identity key followed by its constant name. read
 * reverses this and returns the already-read value when a key repeats within the same parcel.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class WatchData$Option$$Parcelable implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.WatchData.Option> {

	private dd.watchmaster.common.watchface.watchdata.WatchData.Option option$$0;

    public WatchData$Option$$Parcelable(dd.watchmaster.common.watchface.watchdata.WatchData.Option option$$2) {
		option$$0 = option$$2;
	}

	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		write(option$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
	}

	public static void write(dd.watchmaster.common.watchface.watchdata.WatchData.Option option$$1, android.os.Parcel parcel$$0, int flags, org.parceler.IdentityCollection identityMap$$0) {
		// getKey yields -1 when this value has not yet been written in this parcel.
		int identity$$0 = identityMap$$0.getKey(option$$1);
		if (identity$$0 != -1) {
			parcel$$0.writeInt(identity$$0);
		} else {
			parcel$$0.writeInt(identityMap$$0.put(option$$1));
			// A null option is written as a null string and read back as null.
			parcel$$0.writeString(option$$1 == null ? null : option$$1.name());}
	}

	public int describeContents() {
		return 0;
	}

	public dd.watchmaster.common.watchface.watchdata.WatchData.Option getParcel() {
		return option$$0;
	}

    public static final Parcelable.Creator<WatchData$Option$$Parcelable> CREATOR = new Parcelable.Creator<WatchData$Option$$Parcelable>() {


		public dd.watchmaster.common.watchface.watchdata.WatchData$Option$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
			return new dd.watchmaster.common.watchface.watchdata.WatchData$Option$$Parcelable(read(parcel$$0, new org.parceler.IdentityCollection()));
		}

		public dd.watchmaster.common.watchface.watchdata.WatchData$Option$$Parcelable[] newArray(int size) {
			return new dd.watchmaster.common.watchface.watchdata.WatchData$Option$$Parcelable[size];
		}
	};

	/**
	 * No key is reserved before reading, because an enum value holds no nested references that
	 * could refer back to it.
	 */
	public static dd.watchmaster.common.watchface.watchdata.WatchData.Option read(android.os.Parcel parcel$$0, org.parceler.IdentityCollection identityMap$$0) {
		int identity$$1 = parcel$$0.readInt();
		if (identityMap$$0.containsKey(identity$$1)) {
			if (identityMap$$0.isReserved(identity$$1)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (dd.watchmaster.common.watchface.watchdata.WatchData.Option) identityMap$$0.get(identity$$1);
		} else {
			String string$$0 = parcel$$0.readString();
			// Enum.valueOf throws IllegalArgumentException for a name that is not an Option
			// constant.
			dd.watchmaster.common.watchface.watchdata.WatchData.Option option$$2 = (string$$0 == null ? null : Enum.valueOf(dd.watchmaster.common.watchface.watchdata.WatchData.Option.class, string$$0));
			identityMap$$0.put(identity$$1, option$$2);
			return option$$2;
		}
	}

}

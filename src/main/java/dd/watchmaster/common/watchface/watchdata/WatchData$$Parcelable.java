/*
 * Converts a WatchData to and from an Android Parcel and wraps the instance for the Parcelable
 * contract. write emits an identity key and then each persisted field in a fixed order. It hands
 * Function, RawWatchObject and Custom elements to their own static write methods, and read
 * consumes the same sequence in the same order. A shared IdentityCollection passes through every
 * nested call, so an instance that appears more than once is written once and afterwards
 * referenced by its key. Transient WatchData fields are not carried, including objects, resources,
 * calendars, caches and widgetPath, so a read instance starts with the constructor's defaults for
 * them.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class WatchData$$Parcelable implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.WatchData> {

	/**
	 * The wrapped instance, handed back by getParcel after createFromParcel has built it.
	 */
	private dd.watchmaster.common.watchface.watchdata.WatchData watchData$$0;

    public WatchData$$Parcelable(dd.watchmaster.common.watchface.watchdata.WatchData watchData$$2) {
		watchData$$0 = watchData$$2;
	}

	/**
	 * A fresh IdentityCollection is started here, so identity sharing only spans this one parcel
	 * write.
	 */
	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		write(watchData$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
	}

	/**
	 * Each object is written once per IdentityCollection. The first time, a newly assigned key
	 * goes out followed by the fields; any later time, only the existing key does. Every list uses
	 * the layout -1 for null, otherwise its size followed by its elements. read must mirror this
	 * exact field order, so adding, removing or reordering a line here requires the same change
	 * there.
	 */
	public static void write(dd.watchmaster.common.watchface.watchdata.WatchData watchData$$1, android.os.Parcel parcel$$0, int flags, org.parceler.IdentityCollection identityMap$$0) {
		// getKey yields -1 for an object not yet seen in this write.
		int identity$$0 = identityMap$$0.getKey(watchData$$1);
		if (identity$$0 != -1) {
			parcel$$0.writeInt(identity$$0);
		} else {
			// put registers the instance and returns the key that later back-references in this
			// parcel will carry.
			parcel$$0.writeInt(identityMap$$0.put(watchData$$1));
			if (watchData$$1.functions == null) {
				parcel$$0.writeInt(-1);
			} else {
				parcel$$0.writeInt(watchData$$1.functions.size());
				for (dd.watchmaster.common.watchface.watchdata.Function function : watchData$$1.functions) {
					dd.watchmaster.common.watchface.watchdata.Function$$Parcelable.write(function, parcel$$0, flags, identityMap$$0);
				}
			}
			parcel$$0.writeFloat(watchData$$1.customOpacity);
			parcel$$0.writeInt(watchData$$1.viewWidth);
			parcel$$0.writeString(watchData$$1.type);
			parcel$$0.writeString(watchData$$1.title);
			parcel$$0.writeInt(watchData$$1.version);
			parcel$$0.writeString(watchData$$1.statusBarGravity);
			parcel$$0.writeString(watchData$$1.customColor);
			parcel$$0.writeString(watchData$$1.customFont);
			if (watchData$$1.rawObjects == null) {
				parcel$$0.writeInt(-1);
			} else {
				parcel$$0.writeInt(watchData$$1.rawObjects.size());
				for (dd.watchmaster.common.watchface.watchdata.RawWatchObject rawWatchObject : watchData$$1.rawObjects) {
					dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable.write(rawWatchObject, parcel$$0, flags, identityMap$$0);
				}
			}
			parcel$$0.writeInt(watchData$$1.width);
			if (watchData$$1.customs == null) {
				parcel$$0.writeInt(-1);
			} else {
				parcel$$0.writeInt(watchData$$1.customs.size());
				for (dd.watchmaster.common.watchface.watchdata.Custom custom : watchData$$1.customs) {
					dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable.write(custom, parcel$$0, flags, identityMap$$0);
				}
			}
			parcel$$0.writeString(watchData$$1.hotwordGravity);
			parcel$$0.writeString(watchData$$1.viewProtection);
			parcel$$0.writeInt(watchData$$1.height);
			if (watchData$$1.option == null) {
				parcel$$0.writeInt(-1);
			} else {
				parcel$$0.writeInt(watchData$$1.option.size());
				for (dd.watchmaster.common.watchface.watchdata.WatchData.Option option : watchData$$1.option) {
					// Enum values travel as their name() string, and a null element is kept as a
					// null string.
					parcel$$0.writeString(option == null ? null : option.name());
				}
			}}
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	public dd.watchmaster.common.watchface.watchdata.WatchData getParcel() {
		return watchData$$0;
	}

    /**
     * Android finds this field by name to rebuild the wrapper, and each createFromParcel call uses
     * its own fresh IdentityCollection.
     */
    public static final Parcelable.Creator<WatchData$$Parcelable> CREATOR = new Parcelable.Creator<WatchData$$Parcelable>() {


		public dd.watchmaster.common.watchface.watchdata.WatchData$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
			return new dd.watchmaster.common.watchface.watchdata.WatchData$$Parcelable(read(parcel$$0, new org.parceler.IdentityCollection()));
		}

		public dd.watchmaster.common.watchface.watchdata.WatchData$$Parcelable[] newArray(int size) {
			return new dd.watchmaster.common.watchface.watchdata.WatchData$$Parcelable[size];
		}
	};

	/**
	 * A key already in the map means this instance was read earlier in the same parcel, so the
	 * stored object is returned. A key that is reserved but not yet filled signals a reference
	 * cycle that cannot be resolved and raises ParcelerRuntimeException. Otherwise a new WatchData
	 * is built field by field.
	 */
	public static dd.watchmaster.common.watchface.watchdata.WatchData read(android.os.Parcel parcel$$0, org.parceler.IdentityCollection identityMap$$0) {
		int identity$$1 = parcel$$0.readInt();
		if (identityMap$$0.containsKey(identity$$1)) {
			if (identityMap$$0.isReserved(identity$$1)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (dd.watchmaster.common.watchface.watchdata.WatchData) identityMap$$0.get(identity$$1);
		} else {
			// The empty instance is stored under a reserved key before its lists are read, so
			// nested elements that refer back to it receive this same object.
			int reserve$$0 = identityMap$$0.reserve();
			dd.watchmaster.common.watchface.watchdata.WatchData watchData$$2 = new dd.watchmaster.common.watchface.watchdata.WatchData();
			identityMap$$0.put(reserve$$0, watchData$$2);
			java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Function> function;
			int size$$4 = parcel$$0.readInt();
			// A negative count is the null marker from write and gives a null list rather than an
			// empty one.
			if (size$$4 < 0) {
				function = null;
			} else {
				function = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Function>(size$$4);
				for (int i$$4 = 0; i$$4 < size$$4; i$$4++) {
					function.add(dd.watchmaster.common.watchface.watchdata.Function$$Parcelable.read(parcel$$0, identityMap$$0));
				}
			}
			watchData$$2.functions = function;
			float float$$0 = parcel$$0.readFloat();
			watchData$$2.customOpacity = float$$0;
			int int$$0 = parcel$$0.readInt();
			watchData$$2.viewWidth = int$$0;
			String string$$0 = parcel$$0.readString();
			watchData$$2.type = string$$0;
			String string$$1 = parcel$$0.readString();
			watchData$$2.title = string$$1;
			int int$$1 = parcel$$0.readInt();
			watchData$$2.version = int$$1;
			String string$$2 = parcel$$0.readString();
			watchData$$2.statusBarGravity = string$$2;
			String string$$3 = parcel$$0.readString();
			watchData$$2.customColor = string$$3;
			String string$$4 = parcel$$0.readString();
			watchData$$2.customFont = string$$4;
			java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.RawWatchObject> rawWatchObject;
			int size$$5 = parcel$$0.readInt();
			if (size$$5 < 0) {
				rawWatchObject = null;
			} else {
				rawWatchObject = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.RawWatchObject>(size$$5);
				for (int i$$5 = 0; i$$5 < size$$5; i$$5++) {
					rawWatchObject.add(dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable.read(parcel$$0, identityMap$$0));
				}
			}
			watchData$$2.rawObjects = rawWatchObject;
			int int$$2 = parcel$$0.readInt();
			watchData$$2.width = int$$2;
			java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Custom> custom;
			int size$$6 = parcel$$0.readInt();
			if (size$$6 < 0) {
				custom = null;
			} else {
				custom = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Custom>(size$$6);
				for (int i$$6 = 0; i$$6 < size$$6; i$$6++) {
					custom.add(dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable.read(parcel$$0, identityMap$$0));
				}
			}
			watchData$$2.customs = custom;
			String string$$5 = parcel$$0.readString();
			watchData$$2.hotwordGravity = string$$5;
			String string$$6 = parcel$$0.readString();
			watchData$$2.viewProtection = string$$6;
			int int$$3 = parcel$$0.readInt();
			watchData$$2.height = int$$3;
			java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.WatchData.Option> option;
			int size$$7 = parcel$$0.readInt();
			if (size$$7 < 0) {
				option = null;
			} else {
				option = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.WatchData.Option>(size$$7);
				for (int i$$7 = 0; i$$7 < size$$7; i$$7++) {
					String string$$7 = parcel$$0.readString();
					// Enum.valueOf throws IllegalArgumentException for a name that is not an
					// Option constant.
					option.add(string$$7 == null ? null : Enum.valueOf(dd.watchmaster.common.watchface.watchdata.WatchData.Option.class, string$$7));
				}
			}
			watchData$$2.option = option;
			// Stores the finished object under the key read from the parcel, which later
			// back-references in the stream use.
			identityMap$$0.put(identity$$1, watchData$$2);
			return watchData$$2;
		}
	}

}

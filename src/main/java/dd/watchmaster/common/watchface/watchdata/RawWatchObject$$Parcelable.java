/*
 * Carries a RawWatchObject across an Android Parcel, following the org.parceler ParcelWrapper
 * contract. writeToParcel hands the wrapped object to the static write, which emits an identity id
 * and then every field in a fixed order. CREATOR calls read, which takes values from the parcel in
 * that same order to build a new object. The IdentityCollection given to both calls records each
 * object already handled, so a repeated reference is sent as its id alone. A change to the field
 * order in write must be made in read as well, or every later field is read from the wrong values.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class RawWatchObject$$Parcelable
		implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.RawWatchObject>
{

	/**
	 * The wrapped object, serialized by writeToParcel and returned unchanged by getParcel.
	 */
	private dd.watchmaster.common.watchface.watchdata.RawWatchObject rawWatchObject;

	public RawWatchObject$$Parcelable(dd.watchmaster.common.watchface.watchdata.RawWatchObject object)
	{
		rawWatchObject = object;
	}

	@Override
	public int describeContents()
	{
		// Only strings, ints and floats are written, with no file descriptors, so no content flags
		// are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// Each top-level write starts a new identity collection, so ids are shared only within
		// this one write.
		write(rawWatchObject, parcel, flags, new org.parceler.IdentityCollection());
	}

	public static void write(dd.watchmaster.common.watchface.watchdata.RawWatchObject object, Parcel parcel, int flags, org.parceler.IdentityCollection identity)
	{
		// The check below treats -1 as "this object has not been written yet".
		int existingId = identity.getKey(object);
		if (existingId != -1)
		{
			// A repeat is sent as its id alone; read finds that id in its own collection and
			// returns the object it already built, without reading any fields.
			parcel.writeInt(existingId);
		}
		else
		{
			// put registers the object and returns the id that goes ahead of its fields.
			parcel.writeInt(identity.put(object));
			parcel.writeString(object.shadowDistance);
			parcel.writeString(object.color);
			parcel.writeString(object.thickness);
			parcel.writeString(object.customization);
			// A null container is written as length -1 and an empty one as 0, and read turns any
			// negative length back into null, so the two cases stay distinct; for example, null
			// extras give just -1, and an empty map gives 0 with nothing after it.
			if (object.extras == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.extras.size());
				// Each entry is written as its key and then its value, so a map of n entries adds
				// 2n strings after the count.
				for (java.util.Map.Entry<java.lang.String, java.lang.String> entry : object.extras.entrySet())
				{
					parcel.writeString(entry.getKey());
					parcel.writeString(entry.getValue());
				}
			}
			parcel.writeString(object.language);
			// Enums travel by name() and are restored with Enum.valueOf, which throws for a name
			// that the enum does not have. A null enum is written as a null string.
			parcel.writeString(object.type == null ? (java.lang.String) null : object.type.name());
			// Primitive fields have no null marker and are written as plain values.
			parcel.writeFloat(object.clockHandMulti);
			parcel.writeString(object.path);
			parcel.writeString(object.angle);
			parcel.writeString(object.text);
			parcel.writeString(object.functionKey);
			parcel.writeString(object.shadowSpread);
			parcel.writeString(object.hand == null ? (java.lang.String) null : object.hand.name());
			parcel.writeInt(object.textSize);
			parcel.writeString(object.rotation);
			if (object.center == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				// Arrays use the same layout as the maps: a count, or -1 for null, then one string
				// per element.
				parcel.writeInt(object.center.length);
				for (java.lang.String element : object.center)
				{
					parcel.writeString(element);
				}
			}
			if (object.custom == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.custom.size());
				for (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Custom element : object.custom)
				{
					// A null element inside the list is written as a null string and is read back
					// as a null entry, so nulls keep their place in the list.
					parcel.writeString(element == null ? (java.lang.String) null : element.name());
				}
			}
			if (object.resources == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.resources.size());
				for (java.util.Map.Entry<java.lang.String, java.lang.String> entry : object.resources.entrySet())
				{
					parcel.writeString(entry.getKey());
					parcel.writeString(entry.getValue());
				}
			}
			parcel.writeInt(object.letterSpacing);
			parcel.writeString(object.timeZone);
			if (object.textType == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.textType.size());
				for (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.TextType element : object.textType)
				{
					parcel.writeString(element == null ? (java.lang.String) null : element.name());
				}
			}
			parcel.writeInt(object.version);
			parcel.writeString(object.shadowAngle);
			if (object.gravity == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.gravity.size());
				for (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Gravity element : object.gravity)
				{
					parcel.writeString(element == null ? (java.lang.String) null : element.name());
				}
			}
			parcel.writeString(object.name);
			parcel.writeString(object.colorfilltype);
			if (object.position == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.position.length);
				for (java.lang.String element : object.position)
				{
					parcel.writeString(element);
				}
			}
			parcel.writeString(object.opacity);
			if (object.ambientModes == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.ambientModes.size());
				for (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.AmbientMode element : object.ambientModes)
				{
					parcel.writeString(element == null ? (java.lang.String) null : element.name());
				}
			}
			parcel.writeString(object.font);
			if (object.option == null)
			{
				parcel.writeInt(-1);
			}
			else
			{
				parcel.writeInt(object.option.size());
				for (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Option element : object.option)
				{
					parcel.writeString(element == null ? (java.lang.String) null : element.name());
				}
			}
		}
	}

	@Override
	public dd.watchmaster.common.watchface.watchdata.RawWatchObject getParcel()
	{
		return rawWatchObject;
	}

	public static dd.watchmaster.common.watchface.watchdata.RawWatchObject read(Parcel parcel, org.parceler.IdentityCollection identity)
	{
		// The first int is the identity id that write put ahead of the fields.
		int id = parcel.readInt();
		if (identity.containsKey(id))
		{
			// An id that is only reserved has no finished object yet, so reading stops with
			// ParcelerRuntimeException rather than returning it.
			if (identity.isReserved(id))
			{
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (dd.watchmaster.common.watchface.watchdata.RawWatchObject) identity.get(id);
		}
		// The new, empty object is registered under a reserved slot before any field is read.
		int reservation = identity.reserve();
		dd.watchmaster.common.watchface.watchdata.RawWatchObject object = new dd.watchmaster.common.watchface.watchdata.RawWatchObject();
		identity.put(reservation, object);
		// From here on, fields are read in exactly the order write used for them.
		object.shadowDistance = parcel.readString();
		object.color = parcel.readString();
		object.thickness = parcel.readString();
		object.customization = parcel.readString();
		// The map is created first and then replaced with null if the count is negative; a count
		// of 0 leaves it empty.
		object.extras = new java.util.HashMap<java.lang.String, java.lang.String>();
		int extrasSize = parcel.readInt();
		if (extrasSize < 0) {
            object.extras = null;
        } else {
			for(int i = 0; i < extrasSize; i++) {
				// Java evaluates arguments left to right, so each key is read before its value,
				// which matches the order in write.
				object.extras.put(parcel.readString(), parcel.readString());
			}
		}
		object.language = parcel.readString();
		java.lang.String typeName = parcel.readString();
		object.type = typeName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.ObjectType) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.ObjectType.class, typeName);
		object.clockHandMulti = parcel.readFloat();
		object.path = parcel.readString();
		object.angle = parcel.readString();
		object.text = parcel.readString();
		object.functionKey = parcel.readString();
		object.shadowSpread = parcel.readString();
		java.lang.String handName = parcel.readString();
		object.hand = handName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.ClockHand) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.ClockHand.class, handName);
		object.textSize = parcel.readInt();
		object.rotation = parcel.readString();
		int centerSize = parcel.readInt();
		java.lang.String[] centerArray;
		if (centerSize < 0) {
            centerArray = null;
        } else {
			// The array is sized from the count and then filled, so the length written by write
			// comes back unchanged.
			centerArray = new java.lang.String[centerSize];
			for (int i = 0; i < centerSize; i++) {
                centerArray[i] = parcel.readString();
            }
		}
		object.center = centerArray;
		int customSize = parcel.readInt();
		java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Custom> customList;
		if (customSize < 0) {
            customList = null;
        } else {
			customList = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Custom>();
			for (int i = 0; i < customSize; i++) {
				java.lang.String enumName = parcel.readString();
				customList.add(enumName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Custom) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Custom.class, enumName));
			}
		}
		object.custom = customList;
		// This replaces the class's own empty-map default. It uses the same rule as extras: a
		// negative count gives null, and 0 gives an empty map.
		object.resources = new java.util.HashMap<java.lang.String, java.lang.String>();
		int resourcesSize = parcel.readInt();
		if (resourcesSize < 0) {
            object.resources = null;
        } else {
			for(int i = 0; i < resourcesSize; i++) {
                object.resources.put(parcel.readString(), parcel.readString());
            }
		}
		object.letterSpacing = parcel.readInt();
		object.timeZone = parcel.readString();
		int textTypeSize = parcel.readInt();
		java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.TextType> textTypeList;
		if (textTypeSize < 0) {
            textTypeList = null;
        } else {
			textTypeList = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.TextType>();
			for (int i = 0; i < textTypeSize; i++) {
				java.lang.String enumName = parcel.readString();
				textTypeList.add(enumName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.TextType) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.TextType.class, enumName));
			}
		}
		object.textType = textTypeList;
		object.version = parcel.readInt();
		object.shadowAngle = parcel.readString();
		int gravitySize = parcel.readInt();
		java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Gravity> gravityList;
		if (gravitySize < 0) {
            gravityList = null;
        } else {
			gravityList = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Gravity>();
			for (int i = 0; i < gravitySize; i++) {
				java.lang.String enumName = parcel.readString();
				gravityList.add(enumName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Gravity) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Gravity.class, enumName));
			}
		}
		object.gravity = gravityList;
		object.name = parcel.readString();
		object.colorfilltype = parcel.readString();
		int positionSize = parcel.readInt();
		java.lang.String[] positionArray;
		if (positionSize < 0) {
            positionArray = null;
        } else {
			positionArray = new java.lang.String[positionSize];
			for (int i = 0; i < positionSize; i++) {
                positionArray[i] = parcel.readString();
            }
		}
		object.position = positionArray;
		object.opacity = parcel.readString();
		int ambientModesSize = parcel.readInt();
		java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.AmbientMode> ambientModeList;
		if (ambientModesSize < 0) {
            ambientModeList = null;
        } else {
			ambientModeList = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.AmbientMode>();
			for (int i = 0; i < ambientModesSize; i++) {
				java.lang.String enumName = parcel.readString();
				ambientModeList.add(enumName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.AmbientMode) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.AmbientMode.class, enumName));
			}
		}
		object.ambientModes = ambientModeList;
		object.font = parcel.readString();
		int optionSize = parcel.readInt();
		java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Option> optionList;
		if (optionSize < 0) {
            optionList = null;
        } else {
			optionList = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Option>();
			for (int i = 0; i < optionSize; i++) {
				java.lang.String enumName = parcel.readString();
				optionList.add(enumName == null ? null : (dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Option) Enum.valueOf(dd.watchmaster.common.watchface.watchdata.BaseWatchObject.Option.class, enumName));
			}
		}
		object.option = optionList;
		// Records the finished object under the id taken from the parcel, so a later reference
		// with that id returns this instance.
		identity.put(id, object);
		return object;
	}

	/**
	 * Android uses this creator to rebuild the wrapper. Each call reads with a new identity
	 * collection.
	 */
	public static final Parcelable.Creator<RawWatchObject$$Parcelable> CREATOR = new Creator<RawWatchObject$$Parcelable>() {

		@Override
		public RawWatchObject$$Parcelable createFromParcel(Parcel parcel)
		{
			return new dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
		}

		@Override
		public RawWatchObject$$Parcelable[] newArray(int size)
		{
			// Returns an array of the given size in which every slot is null.
			return new dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable[size];
		}

	};
}

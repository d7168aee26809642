/*
 * Turns a Custom tree into an Android Parcel and back, so one wrapped instance can travel as a
 * Parcelable through the Parceler library. writeToParcel and createFromParcel each start a new
 * IdentityCollection and pass it to the static write and read. Those methods recurse through
 * childList with that same collection, so an instance met a second time is written only as its
 * integer key. read must consume fields in exactly the order write emits them: identity key, path,
 * enum name, extra map, icon, description, children, position, title, value, key. A change to one
 * method needs the same change in the other.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Custom$$Parcelable
    implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.Custom>
{
	/**
	 * The wrapped instance; the constructor stores it and getParcel returns it as given.
	 */
	private dd.watchmaster.common.watchface.watchdata.Custom custom$$0;

	public Custom$$Parcelable(dd.watchmaster.common.watchface.watchdata.Custom custom$$2)
	{
		custom$$0 = custom$$2;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags)
	{
		// Each top-level write gets its own identity collection, so keys never carry over between
		// parcels.
		write(custom$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(dd.watchmaster.common.watchface.watchdata.Custom custom$$1, Parcel parcel$$0, int flags, IdentityCollection identitys$$0)
	{
		// getKey gives -1 for an instance not yet written in this pass; otherwise only its key
		// goes out, so a repeated child costs one int.
		int int$$0 = identitys$$0.getKey(custom$$1);
		if (int$$0 != -1)
		{
			parcel$$0.writeInt(int$$0);
		}
		else
		{
			// The instance is registered before its children are written, so a child that points
			// back to it is written as a bare key and the recursion ends.
			parcel$$0.writeInt(identitys$$0.put(custom$$1));
			parcel$$0.writeString(custom$$1.path);
			// The enum travels by name, and null travels as a null string; renaming a constant
			// breaks reading parcels that hold the old name.
			if (custom$$1.custom == null)
			{
				parcel$$0.writeString(null);
			}
			else
			{
				parcel$$0.writeString(custom$$1.custom.name());
			}
			boolean isNull$$0 = custom$$1.extra == null;
			// A size of -1 marks a null map, while an empty map writes 0 and no entries; for
			// example {"menu":"true"} writes 1, "menu", "true". Keys and values are cast to
			// String.
			parcel$$0.writeInt(((isNull$$0)?((-1)):(custom$$1.extra.size())));
			if (!isNull$$0)
			{
				java.util.Iterator iter$$0 = custom$$1.extra.entrySet().iterator();
				while (iter$$0.hasNext())
				{
					Map.Entry entry$$0 = (Map.Entry)(iter$$0.next());
					parcel$$0.writeString(((java.lang.String)(entry$$0.getKey())));
					parcel$$0.writeString(((java.lang.String)(entry$$0.getValue())));
				}
			}
			parcel$$0.writeString(custom$$1.icon);
			parcel$$0.writeString(custom$$1.description);
			boolean isNull$$1 = custom$$1.childList == null;
			parcel$$0.writeInt(((isNull$$1)?((-1)):(custom$$1.childList.size())));
			if (!isNull$$1)
			{
				java.util.Iterator iter$$1 = custom$$1.childList.iterator();
				while (iter$$1.hasNext())
				{
					// Children recurse with the same identity collection, so shared children are
					// written once.
					write((dd.watchmaster.common.watchface.watchdata.Custom)(iter$$1.next()), parcel$$0, flags, identitys$$0);
				}
			}
			parcel$$0.writeInt(custom$$1.position);
			parcel$$0.writeString(custom$$1.title);
			parcel$$0.writeString(custom$$1.value);
			parcel$$0.writeString(custom$$1.key);
		}
	}

	@Override
	public dd.watchmaster.common.watchface.watchdata.Custom getParcel()
	{
		return custom$$0;
	}

	public static final Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable> CREATOR = new Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable>()
	{
		@Override
		public dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable createFromParcel(Parcel parcel$$1)
		{
			return new dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable[] newArray(int size)
		{
			return new dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable[size];
		}

	};

	public static dd.watchmaster.common.watchface.watchdata.Custom read(Parcel parcel$$2, IdentityCollection identitys$$1)
	{
		int int$$1 = parcel$$2.readInt();
		// A key seen before refers to an instance already read from this stream, and that instance
		// is returned; a key that is only reserved and never filled raises
		// ParcelerRuntimeException.
		if (identitys$$1.containsKey(int$$1))
		{
			if (identitys$$1.isReserved(int$$1))
			{
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return ((dd.watchmaster.common.watchface.watchdata.Custom)(identitys$$1.get(int$$1)));
		}
		int int$$2 = identitys$$1.reserve();
		dd.watchmaster.common.watchface.watchdata.Custom custom$$3 = new dd.watchmaster.common.watchface.watchdata.Custom();
		// The empty object is stored before its fields and children are read, so a child that
		// refers back to it finds an entry.
		identitys$$1.put(int$$2, custom$$3);
		custom$$3.path = parcel$$2.readString();
		dd.watchmaster.common.watchface.watchdata.Custom.Customize _customize$$0 = null;
		String string$$0 = parcel$$2.readString();
		if (string$$0 == null)
		{
			_customize$$0 = null;
		}
		else
		{
			_customize$$0 = dd.watchmaster.common.watchface.watchdata.Custom.Customize.valueOf(string$$0);
		}
		custom$$3.custom = _customize$$0;
		java.util.HashMap _hashMap$$0 = null;
		java.lang.String _string$$0 = null;
		java.lang.String _string$$1 = null;
		int int$$3 = parcel$$2.readInt();
		// A negative count restores null, and 0 gives an empty map, mirroring the -1 and size
		// written by write.
		if (int$$3 < 0)
		{
			_hashMap$$0 = null;
		}
		else
		{
			_hashMap$$0 = new java.util.HashMap(int$$3);
			while (int$$3 > 0)
			{
				_string$$0 = parcel$$2.readString();
				_string$$1 = parcel$$2.readString();
				_hashMap$$0.put(_string$$0, _string$$1);
				int$$3--;
			}
		}
		custom$$3.extra = _hashMap$$0;
		custom$$3.icon = parcel$$2.readString();
		custom$$3.description = parcel$$2.readString();
		java.util.ArrayList _arrayList$$0 = null;
		int int$$4 = parcel$$2.readInt();
		if (int$$4 < 0)
		{
			_arrayList$$0 = null;
		}
		else
		{
			_arrayList$$0 = new java.util.ArrayList(int$$4);
			while (int$$4 > 0)
			{
				// Children are read recursively with the shared collection, so a child written as
				// a key resolves to the same object.
				_arrayList$$0.add(read(parcel$$2, identitys$$1));
				int$$4--;
			}
		}
		custom$$3.childList = _arrayList$$0;
		custom$$3.position = parcel$$2.readInt();
		custom$$3.title = parcel$$2.readString();
		custom$$3.value = parcel$$2.readString();
		custom$$3.key = parcel$$2.readString();
		// Filing the object under the key read from the stream lets later references in the same
		// parcel return this object.
		identitys$$1.put(int$$1, custom$$3);
		return custom$$3;
	}

}

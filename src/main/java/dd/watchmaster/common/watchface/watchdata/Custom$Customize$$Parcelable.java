/*
 * Does the same Parcelable round trip for the Customize enum on its own. write emits an identity
 * key, then the constant's name or a null string. read turns that name back into the constant. The
 * identity collection is shared across one pass, so a constant that repeats in that pass is
 * written as its key alone. read has to consume the key and the name in the order write produces
 * them.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Custom$Customize$$Parcelable
    implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.Custom.Customize>
{
	/**
	 * The wrapped constant, which may be null; getParcel returns it as given.
	 */
	private dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$$0;

	public Custom$Customize$$Parcelable(dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$$2)
	{
		customize$$0 = customize$$2;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags)
	{
		write(customize$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$$1, Parcel parcel$$0, int flags, IdentityCollection identitys$$0)
	{
		int int$$0 = identitys$$0.getKey(customize$$1);
		if (int$$0 != -1)
		{
			parcel$$0.writeInt(int$$0);
		}
		else
		{
			// A null value is registered too, and it is written as a null string that read turns
			// back into null.
			parcel$$0.writeInt(identitys$$0.put(customize$$1));
			if (customize$$1 == null)
			{
				parcel$$0.writeString(null);
			}
			else
			{
				parcel$$0.writeString(customize$$1.name());
			}
		}
	}

	@Override
	public dd.watchmaster.common.watchface.watchdata.Custom.Customize getParcel()
	{
		return customize$$0;
	}

	public static final Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable> CREATOR = new Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable>()
	{
		@Override
		public dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable createFromParcel(Parcel parcel$$1)
		{
			return new dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable[] newArray(int size)
		{
			return new dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable[size];
		}

	};

	public static dd.watchmaster.common.watchface.watchdata.Custom.Customize read(Parcel parcel$$2, IdentityCollection identitys$$1)
	{
		// Unlike Custom, there is no reserve step here, because the value is complete after one
		// string read and holds no nested references.
		int int$$1 = parcel$$2.readInt();
		if (identitys$$1.containsKey(int$$1))
		{
			if (identitys$$1.isReserved(int$$1))
			{
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return ((dd.watchmaster.common.watchface.watchdata.Custom.Customize)(identitys$$1.get(int$$1)));
		}
		dd.watchmaster.common.watchface.watchdata.Custom.Customize _customize$$0 = null;
		String string$$0 = parcel$$2.readString();
		if (string$$0 == null)
		{
			_customize$$0 = null;
		}
		else
		{
			// valueOf throws IllegalArgumentException for a name that is not none, ambient or
			// dual_time.
			_customize$$0 = dd.watchmaster.common.watchface.watchdata.Custom.Customize.valueOf(string$$0);
		}
		// The stream key maps to the constant, so later references in the same parcel return it
		// straight from the collection.
		identitys$$1.put(int$$1, _customize$$0);
		return _customize$$0;
	}

}

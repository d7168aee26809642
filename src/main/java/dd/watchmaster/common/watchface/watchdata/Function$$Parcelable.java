/*
 * Wraps one Function as a Parcelable for the Parceler library, writing an identity key and then
 * six strings: changeCustom, formula, action, className, packageName and key. read must take them
 * in that same order. formulaValue is never written, so a copy read back keeps its field
 * initializer "". The IdentityCollection makes a Function met again in the same pass go out as its
 * key alone.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Function$$Parcelable
    implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.Function>
{
	private dd.watchmaster.common.watchface.watchdata.Function function$$0;

	public Function$$Parcelable(dd.watchmaster.common.watchface.watchdata.Function function$$2)
	{
		function$$0 = function$$2;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags)
	{
		write(function$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(dd.watchmaster.common.watchface.watchdata.Function function$$1, Parcel parcel$$0, int flags, IdentityCollection identitys$$0)
	{
		// getKey returns -1 for a Function not yet written in this pass; otherwise only its key is
		// written.
		int int$$0 = identitys$$0.getKey(function$$1);
		if (int$$0 != -1)
		{
			parcel$$0.writeInt(int$$0);
		}
		else
		{
			parcel$$0.writeInt(identitys$$0.put(function$$1));
			parcel$$0.writeString(function$$1.changeCustom);
			parcel$$0.writeString(function$$1.formula);
			parcel$$0.writeString(function$$1.action);
			parcel$$0.writeString(function$$1.className);
			parcel$$0.writeString(function$$1.packageName);
			parcel$$0.writeString(function$$1.key);
		}
	}

	@Override
	public dd.watchmaster.common.watchface.watchdata.Function getParcel()
	{
		return function$$0;
	}

	public static final Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.Function$$Parcelable> CREATOR = new Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.Function$$Parcelable>()
	{
		@Override
		public dd.watchmaster.common.watchface.watchdata.Function$$Parcelable createFromParcel(Parcel parcel$$1)
		{
			return new dd.watchmaster.common.watchface.watchdata.Function$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public dd.watchmaster.common.watchface.watchdata.Function$$Parcelable[] newArray(int size)
		{
			return new dd.watchmaster.common.watchface.watchdata.Function$$Parcelable[size];
		}

	};

	public static dd.watchmaster.common.watchface.watchdata.Function read(Parcel parcel$$2, IdentityCollection identitys$$1)
	{
		int int$$1 = parcel$$2.readInt();
		// A key seen before returns the instance already read; a key that is only reserved raises
		// ParcelerRuntimeException.
		if (identitys$$1.containsKey(int$$1))
		{
			if (identitys$$1.isReserved(int$$1))
			{
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return ((dd.watchmaster.common.watchface.watchdata.Function)(identitys$$1.get(int$$1)));
		}
		// The new object is stored under a reserved key before its strings are read.
		int int$$2 = identitys$$1.reserve();
		dd.watchmaster.common.watchface.watchdata.Function function$$3 = new dd.watchmaster.common.watchface.watchdata.Function();
		identitys$$1.put(int$$2, function$$3);
		function$$3.changeCustom = parcel$$2.readString();
		function$$3.formula = parcel$$2.readString();
		function$$3.action = parcel$$2.readString();
		function$$3.className = parcel$$2.readString();
		function$$3.packageName = parcel$$2.readString();
		function$$3.key = parcel$$2.readString();
		// Filing it under the stream key lets later references in the same parcel return this
		// object.
		identitys$$1.put(int$$1, function$$3);
		return function$$3;
	}

}

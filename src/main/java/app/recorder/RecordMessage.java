/*
 * A parcelable message passed between the recorder service and its client, backed by a free list
 * capped at 50 instances. obtain pops a message from the pool under sPoolLock or allocates a new
 * one. recycle resets the fields, sets FLAG_IN_USE and pushes the message back while there is
 * room. writeToParcel carries what, the args, text, an optional String or Parcelable obj, the
 * Bundle and both indices.
 */
package app.recorder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class RecordMessage implements Parcelable
{
	public static final java.lang.Object sPoolLock = new Object();  
	public static RecordMessage sPool;
    public static int sPoolSize;
    public static final int FLAG_IN_USE = 1;
    private static final int MAX_POOL_SIZE = 50;
    public static final android.os.Parcelable.Creator<RecordMessage> CREATOR = new androidx.activity.result.ParcelableCreator(23);

	public Bundle data;
	public int flags;
	public int arg1;
	public int arg2;
	public Object obj;
	public String text;
	public RecordMessage next;
	public int sourceIndex;
	public int targetIndex;
	public int what;

	
	/**
	 * Pooled messages come back with flags cleared to 0, so a message taken from the pool can be
	 * recycled again.
	 */
	public static RecordMessage obtain()
	{
		synchronized (sPoolLock) {
			if (sPool!=null) {
				final RecordMessage m = sPool;
				sPool = m.next;
				m.next = null;
				m.flags = 0;
				--sPoolSize;
				return m;
			}
		}
		RecordMessage msg = new RecordMessage();
		// New messages start with both indices at -1, the same values recycle leaves in pooled
		// ones.
		msg.sourceIndex = -1;
		msg.targetIndex = -1;
		return msg;
	}
	
	public final void recycle()
	{
		// A pooled message keeps FLAG_IN_USE until obtain clears it, so recycling the same message
		// twice without obtaining it in between throws.
		if ((flags & RecordMessage.FLAG_IN_USE)==RecordMessage.FLAG_IN_USE) {
			throw new IllegalStateException("This message cannot be recycled because it is still in use.");
		}
		flags = RecordMessage.FLAG_IN_USE;
		arg1 = 0;
		arg2 = 0;
		this.what = 0;
		text = null;
		sourceIndex = -1;
		targetIndex = -1;
		data = null;
		obj = null;
		synchronized (sPoolLock) {
			// Once 50 messages are pooled, further recycled instances are not linked in and are
			// left for garbage collection.
			if (sPoolSize < RecordMessage.MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				++sPoolSize;
			}
		}
	}
	

	@Override
	public final int describeContents()
	{
		return 0;
	}

	/**
	 * Only nonzero args and a non-null obj are shown, for example "{ what=7 arg1=5000 }".
	 */
	public final String toString()
	{
		StringBuilder b = new StringBuilder(); 
		b.append("{ what=");
		b.append(what);
		if (0!=arg1) {
			b.append(" arg1=");
			b.append(arg1);
		}
		if (0!=arg2) {
			b.append(" arg2=");
			b.append(arg2);
		}
		if (obj!=null) {
			b.append(" obj=");
			b.append(obj);
		}
		b.append(" }");
		return b.toString();
	}

	@Override
	public final void writeToParcel(Parcel _data, int flags)
	{
		_data.writeInt(what);
		_data.writeInt(arg1);
		_data.writeInt(arg2);
		_data.writeString(text);  
		// obj is tagged before its body: 0 for none, 1 for a String, 2 for a Parcelable.
		final Object o = obj;
		if (o != null) {
			if (String.class.isInstance(o)) {
				_data.writeInt(1);
				_data.writeString(obj.toString());
			}
			else {
				Parcelable parcelable = null;
				try {
					// Any other object type fails this cast, and the ClassCastException is
					// rethrown as a RuntimeException.
					parcelable = (Parcelable)obj;
					_data.writeInt(2);
					_data.writeParcelable(parcelable,flags);
				}
				catch (ClassCastException e) {
					throw new RuntimeException("Can't marshal non-Parcelable objects across processes.");
				}
			}
		}
		else {
			_data.writeInt(0);
		}
		_data.writeBundle(data);
		_data.writeInt(sourceIndex);
		_data.writeInt(targetIndex);
	}
}

/*
 * Removes a client's entry, keyed by an int, from a shared map when that client's remote binder
 * dies.
 */
package app.recorder;

import android.os.IBinder;
import android.os.IInterface;

import app.client.ProxyHelper;

import java.util.Map;

public final class DeathWatcher implements IBinder.DeathRecipient 
{
	public final IInterface binder;
	public final int key;
	public final ProxyHelper registry;
	public DeathWatcher(final ProxyHelper registry, final int key, final IInterface binder){
		this.registry = registry;
		this.key = key;
		this.binder = binder;
	} 
	@Override
	public final void binderDied()
	{
		// The registry target is cast to a Map and locked on itself, so the removal is serialized
		// with other blocks synchronized on that map.
		final Map map = (Map)registry.target;
		synchronized (map) {             
			map.remove(key);
		} 
	}   
}

/*
 * Wraps a binder in a Messenger after checking that it implements the messenger interface, then
 * forwards each message to it.
 */
package app.tasks;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import measurement.EventInterceptor;

/** A remote Messenger behind a binder. */
public final class RemoteProxy implements EventInterceptor {

    public final Messenger messenger;

    public RemoteProxy(IBinder binder) throws RemoteException {
        final String descriptor = binder.getInterfaceDescriptor();
        // Any other descriptor, null included, rejects the binder before a Messenger is made.
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        messenger = new Messenger(binder);
    }

    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}

package standins;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for a device service reached over Messenger: it answers each request message to its
 * reply-to with the same arg1 (the request id) and the request's data with "answered" set.
 */
public class EchoService {

    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        final Message reply = Message.obtain(null, message.what, message.arg1, 0);
        reply.setData(message.getData());
        reply.getData().putBoolean("answered", true);
        try {
            message.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }));
}

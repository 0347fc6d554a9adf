package openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务
 */
public interface OpenIdService extends IInterface {

    public static abstract class Stub extends Binder implements OpenIdService {

        public static OpenIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            return (localInterface == null || !(localInterface instanceof OpenIdService))
                    ? new OpenIdService.Stub.Proxy(iBinder) : (OpenIdService) localInterface;
        }

        public static class Proxy implements OpenIdService {

            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /** {@inheritDoc} */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String queryOpenId(String paramString1, String paramString2, String paramString3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(paramString1);
                    data.writeString(paramString2);
                    data.writeString(paramString3);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

}

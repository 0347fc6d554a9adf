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
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String str = null;
                try {
                    localParcel1.writeInterfaceToken("com.heytap.openid.IOpenID");
                    localParcel1.writeString(paramString1);
                    localParcel1.writeString(paramString2);
                    localParcel1.writeString(paramString3);
                    this.mRemote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    str = localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return str;
            }
        }
    }

}

/*
 * Defines the Binder callback interface through which media status and progress updates are pushed
 * to a client, keyed by a media id string. It follows the same stub and proxy split as
 * IMediaService. MediaInfoListenerStub.asInterface turns a received binder into a direct reference
 * or a MediaInfoListenerProxy. The proxy parcels the id and an int under codes 1 and 2. The stub's
 * onTransact unpacks them into onMediaStatus or onMediaProgress.
 */
package com.aldenor.android.bach.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface MediaInfoListener
  extends IInterface
{
  public abstract void onMediaStatus(String mediaId, int status)
    throws RemoteException;
  
  public abstract void onMediaProgress(String mediaId, int progress)
    throws RemoteException;
  
  public static abstract class MediaInfoListenerStub
    extends Binder
    implements MediaInfoListener
  {
    public MediaInfoListenerStub()
    {
      // The descriptor registered here is the same string the proxy writes as its token and that
      // enforceInterface checks, so all three must stay identical for calls to be accepted.
      attachInterface(this, "com.aldenor.android.bach.device.IMediaInfoListener");
    }
    
    /**
     * A null binder yields null. A local listener is returned directly, and anything else gets a
     * fresh MediaInfoListenerProxy.
     */
    public static MediaInfoListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.aldenor.android.bach.device.IMediaInfoListener");
      if ((localInterface != null) && ((localInterface instanceof MediaInfoListener))) {
        return (MediaInfoListener)localInterface;
      }
      return new MediaInfoListenerProxy(binder);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      case 1598968902: 
        // interface descriptor query
        reply.writeString("com.aldenor.android.bach.device.IMediaInfoListener");
        return true;
      case 1: 
        data.enforceInterface("com.aldenor.android.bach.device.IMediaInfoListener");
        // The string is read before the int because the proxy writes mediaId first and then the
        // status or progress value.
        onMediaStatus(data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.aldenor.android.bach.device.IMediaInfoListener");
        onMediaProgress(data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      }
    }
    
    /**
     * Lets a service call back into a listener living in another process through the listener's
     * binder.
     */
    private static class MediaInfoListenerProxy
      implements MediaInfoListener
    {
      private IBinder remote;
      
      MediaInfoListenerProxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public void onMediaStatus(String mediaId, int status)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaInfoListener");
          data.writeString(mediaId);
          data.writeInt(status);
          // This is a blocking two-way call, so the caller waits until the listener's
          // onMediaStatus returns or throws.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void onMediaProgress(String mediaId, int progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaInfoListener");
          data.writeString(mediaId);
          data.writeInt(progress);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

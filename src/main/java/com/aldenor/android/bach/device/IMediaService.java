/*
 * Defines a Binder remote interface for controlling media playback: setting a media source or
 * current media item, asking whether playback is running, and registering or removing listeners
 * for media updates. Callers hold an IMediaService obtained through MediaServiceStub.asInterface,
 * which returns either the local implementation or a MediaServiceProxy. The proxy writes arguments
 * into a Parcel under a transaction code. The stub's onTransact reads them back in the same order
 * and calls the abstract methods that a concrete service implements. Listeners cross the boundary
 * as binders and are rewrapped through MediaInfoListener's own stub on the receiving side.
 */
package com.aldenor.android.bach.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.aldenor.android.bach.common.db.Media;

public abstract interface IMediaService
  extends IInterface
{
  public abstract void setMediaSource(int sourceType, String source)
    throws RemoteException;
  
  public abstract void setCurrentMedia(Media media)
    throws RemoteException;
  
  public abstract void registerListener(MediaInfoListener listener)
    throws RemoteException;
  
  public abstract boolean isPlaying()
    throws RemoteException;
  
  public abstract void unregisterListener(MediaInfoListener listener)
    throws RemoteException;
  
  public static abstract class MediaServiceStub
    extends Binder
    implements IMediaService
  {
    public MediaServiceStub()
    {
      // Registering this object under the descriptor string lets queryLocalInterface in
      // asInterface find it when caller and service share a process, so calls skip parceling
      // entirely.
      attachInterface(this, "com.aldenor.android.bach.device.IMediaService");
    }
    
    /**
     * A null binder gives null. A binder whose local interface is an IMediaService is returned as
     * is. Any other binder, typically one from another process, is wrapped in a new
     * MediaServiceProxy on every call.
     */
    public static IMediaService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.aldenor.android.bach.device.IMediaService");
      if ((localInterface != null) && ((localInterface instanceof IMediaService))) {
        return (IMediaService)localInterface;
      }
      return new MediaServiceProxy(binder);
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
      // The transaction codes are 1 isPlaying, 2 setMediaSource, 3 setCurrentMedia, 4
      // registerListener and 5 unregisterListener. They must match the codes MediaServiceProxy
      // passes to transact, and each case must read its arguments in the order the proxy wrote
      // them.
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      case 1598968902: 
        // interface descriptor query
        reply.writeString("com.aldenor.android.bach.device.IMediaService");
        return true;
      case 1: 
        // Checks the interface token that the proxy wrote first, so a parcel built for another
        // interface is rejected before any argument is read.
        data.enforceInterface("com.aldenor.android.bach.device.IMediaService");
        boolean playing = isPlaying();
        reply.writeNoException();
        // A boolean travels as an int, 1 for true and 0 for false, and the proxy treats any
        // nonzero value as true.
        reply.writeInt(playing ? 1 : 0);
        return true;
      case 2: 
        data.enforceInterface("com.aldenor.android.bach.device.IMediaService");
        setMediaSource(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.aldenor.android.bach.device.IMediaService");
        Media media;
        // A leading int flags whether a Media follows, so a null media sent by the proxy, written
        // as 0, arrives here as null instead of a failed unparcel.
        if (data.readInt() != 0) {
          media = Media.CREATOR.createFromParcel(data);
        } else {
          media = null;
        }
        setCurrentMedia(media);
        reply.writeNoException();
        return true;
      case 4: 
        data.enforceInterface("com.aldenor.android.bach.device.IMediaService");
        // The listener arrives as a raw binder and is rewrapped. A listener from another process
        // therefore becomes a new MediaInfoListenerProxy on each call, so the object passed to
        // unregisterListener is not the same instance that registerListener received.
        registerListener(MediaInfoListener.MediaInfoListenerStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 5: 
        data.enforceInterface("com.aldenor.android.bach.device.IMediaService");
        unregisterListener(MediaInfoListener.MediaInfoListenerStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
    }
    
    private static class MediaServiceProxy
      implements IMediaService
    {
      private IBinder remote;
      
      MediaServiceProxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public boolean isPlaying()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaService");
          // Flags 0 make this a two-way call that waits for the service to fill the reply parcel.
          this.remote.transact(1, data, reply, 0);
          // Rethrows an exception that the remote onTransact recorded in the reply. After the
          // writeNoException marker it continues to the result values.
          reply.readException();
          int result = reply.readInt();
          if (result == 0) {
            return false;
          }
          return true;
        }
        finally
        {
          // Both parcels are recycled in finally, so they go back to the pool even when transact
          // or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void registerListener(MediaInfoListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaService");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setCurrentMedia(Media media)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaService");
          // The 1/0 prefix written here is the flag that case 3 of onTransact reads to decide
          // whether a Media follows.
          if (media != null)
          {
            data.writeInt(1);
            media.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setMediaSource(int sourceType, String source)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaService");
          data.writeInt(sourceType);
          data.writeString(source);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void unregisterListener(MediaInfoListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.aldenor.android.bach.device.IMediaService");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(5, data, reply, 0);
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

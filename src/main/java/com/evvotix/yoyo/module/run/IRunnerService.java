/*
 * Declares the run-control calls. RunnerServiceStub.asInterface wraps a service binder in a
 * dynamic proxy that forwards each call to the service. Results pass through unchanged, except a
 * RunRecord, which is written to a Parcel and read back, so the client never holds the service's
 * own instance. Arguments go to the service as they are.
 */
package com.evvotix.yoyo.module.run;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.evvotix.yoyo.common.model.RunRecord;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Calls the run screens make on RunnerService. The service keeps its own RunRecord: a client gets
 * a parcelled copy of it, as across processes.
 */
public interface IRunnerService {

    RunRecord getRunRecord() throws RemoteException;

    void setModel(int model) throws RemoteException;

    void setRunRecord(RunRecord record) throws RemoteException;

    void setMapId(String mapid) throws RemoteException;

    void setIsRunIn(boolean isRunIn) throws RemoteException;

    void stopRun() throws RemoteException;

    void setTag(int tag) throws RemoteException;

    void setCityId(String cityId) throws RemoteException;

    void setStepFlag(boolean flag) throws RemoteException;

    void pauseRun() throws RemoteException;

    void setIsExact(boolean flag) throws RemoteException;

    void startRun() throws RemoteException;

    void setIsGotGpsStartPoint(boolean flag) throws RemoteException;

    void resumeRun() throws RemoteException;

    void startLocation() throws RemoteException;

    void stopLocation() throws RemoteException;

    void stopStepCount() throws RemoteException;

    void resetStepCount() throws RemoteException;

    long getTotalTime() throws RemoteException;

    int getRunState() throws RemoteException;

    abstract class RunnerServiceStub extends Binder implements IRunnerService {

        public static IRunnerService asInterface(IBinder binder) {
            // The binder is cast directly, with no transaction, so it must be the service's own
            // stub object in this process.
            final IRunnerService service = (IRunnerService) binder;
            return (IRunnerService) Proxy.newProxyInstance(IRunnerService.class.getClassLoader(),
                    new Class[]{IRunnerService.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            Object result;
                            try {
                                result = method.invoke(service, args);
                            } catch (InvocationTargetException e) {
                                // Unwrapping lets a RemoteException or runtime exception from the
                                // service reach the caller as itself, not wrapped in
                                // InvocationTargetException.
                                throw e.getCause();
                            }
                            // Null, void results and boxed primitives fail this check and are
                            // returned untouched.
                            if (!(result instanceof RunRecord)) {
                                return result;
                            }
                            Parcel parcel = Parcel.obtain();
                            ((RunRecord) result).writeToParcel(parcel, 0);
                            // The position must be rewound to 0 before reading, because after the
                            // write it sits at the end of the data.
                            parcel.setDataPosition(0);
                            result = RunRecord.CREATOR.createFromParcel(parcel);
                            // The new copy holds its own data, so the Parcel can be returned to
                            // the pool.
                            parcel.recycle();
                            return result;
                        }
                    });
        }
    }
}

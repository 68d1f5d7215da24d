package com.c.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The install-referrer binder interface: in the same process the service object itself is used;
 * across processes the proxy sends the request bundle and reads the answer back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallReferrerServiceTest {

    /** The service side: answers with the referrer of the package named in the request. */
    static class Service extends InstallReferrerService.Stub {
        Bundle lastRequest;

        @Override
        public Bundle getInstallReferrer(Bundle bundle) {
            lastRequest = bundle;
            if (bundle == null) {
                return null;
            }
            Bundle answer = new Bundle();
            answer.putString("install_referrer", "utm_source=" + bundle.getString("package_name"));
            return answer;
        }
    }

    /** Hands every call to the service through transact, as another process would see it. */
    static class Remote extends Binder {
        final Service service;

        Remote(Service service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return service.onTransact(code, data, reply, flags);
        }
    }

    @Test
    public void sameProcessUsesTheServiceItself() {
        Service service = new Service();
        assertSame(service, InstallReferrerService.Stub.asInterface(service));
        assertNull(InstallReferrerService.Stub.asInterface(null));
    }

    @Test
    public void proxySendsTheRequestAndReadsTheReferrer() throws RemoteException {
        Service service = new Service();
        IBinder remote = new Remote(service);
        InstallReferrerService proxy = InstallReferrerService.Stub.asInterface(remote);

        Bundle request = new Bundle();
        request.putString("package_name", "com.gorgeous.liteinternational.lite");
        Bundle answer = proxy.getInstallReferrer(request);

        assertEquals("com.gorgeous.liteinternational.lite", service.lastRequest.getString("package_name"));
        assertEquals("utm_source=com.gorgeous.liteinternational.lite", answer.getString("install_referrer"));
        assertNull(proxy.getInstallReferrer(null));
        assertNull(service.lastRequest);
    }
}

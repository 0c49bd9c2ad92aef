/*
 * Robolectric tests that send API requests for the profile and the default address through
 * ApiObserver to the local test backend, and check where the answer lands: in onResult, in
 * accepts, or in a toast. Two AtomicReferences shared by the tests capture the delivered item and
 * error, and each test polls them with TestBackend.await because the answers arrive
 * asynchronously. setUp starts the backend, and tearDown points the base URL property back at the
 * backend's address. One further test checks that RelationManager and UserManager do not keep a
 * destroyed activity reachable.
 */
package tv.teldetia.VideoShop.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import framework.http.ApiClient;
import framework.http.base.ApiError;
import tv.teldetia.VideoShop.BaseActivity;
import tv.teldetia.VideoShop.ErrorCodes;
import tv.teldetia.VideoShop.api.callback.AbstractResultCallback;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.AddressApi;
import tv.teldetia.VideoShop.api.client.MessageApi;
import tv.teldetia.VideoShop.api.client.RelationManager;
import tv.teldetia.VideoShop.api.client.UserManager;
import tv.teldetia.VideoShop.api.entity.response.ProfileResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.AddressBean;
import tv.teldetia.VideoShop.testing.TestBackend;

/** Manager requests through ApiClient and BaseObserver against the local backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiCoreTest {
    /**
     * Written by the callbacks and read by the polling test, so an AtomicReference is used to make
     * the value visible across threads.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<ApiError> error = new AtomicReference<>();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // Undoes the closed-port URL set by unreachableServerGivesNetworkError, so a later test
        // does not send its requests to a port with no listener.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, TestBackend.start().baseUrl());
    }

    /**
     * Records the item in result and the error in error, then returns accept from accepts; true
     * means the callback claims the error, so no toast is expected, and false leaves it to default
     * handling, which the third test sees as a toast.
     */
    private <T> AbstractResultCallback<T> callback(final boolean accept) {
        return new AbstractResultCallback<T>() {
            @Override
            public void onResult(T item) {
                result.set(item);
            }

            @Override
            public boolean accepts(ApiError cause) {
                error.set(cause);
                return accept;
            }
        };
    }

    @Test
    public void signedInRequestReachesCallbackWithToken() {
        TestBackend.login("token-viewer");
        MessageApi.getInstance(null).getMyProfile(new ApiObserver(new ResultCallback<ProfileResponse>() {
            @Override
            public void onResult(ProfileResponse item) {
                result.set(item);
            }
        }, RuntimeEnvironment.getApplication()));
        // The condition holds only once onResult has stored the profile, so the cast below cannot
        // see null.
        TestBackend.await(() -> result.get() != null);
        ProfileResponse profile = (ProfileResponse) result.get();
        assertEquals("2", profile.getUser().getId());
        assertEquals(0, profile.getAccount().getBalance());
    }

    @Test
    public void errorBodyReachesAcceptsWithItsCode() {
        TestBackend.login("token-creator"); // the creator has no address
        AddressApi.getInstance().getDefaultAddress(new ApiObserver(this.<AddressBean>callback(true), RuntimeEnvironment.getApplication()));
        TestBackend.await(() -> error.get() != null);
        assertEquals(ErrorCodes.ADDRESS_NOT_EXISTS, error.get().getError());
        assertNull(result.get());
        // Because accepts returned true, the error stops at the callback and produces no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unacceptedErrorShowsServerMessage() {
        // This test makes no login call and expects UNAUTHORIZED; callback(false) declines the
        // error so the default handling shows the server's message.
        MessageApi.getInstance(null).getMyProfile(new ApiObserver(this.<ProfileResponse>callback(false), RuntimeEnvironment.getApplication()));
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ErrorCodes.UNAUTHORIZED, error.get().getError());
        assertEquals(error.get().getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managersLetTheirFinishedActivityGo() throws Exception {
        // Both managers get the activity, and after destroy the test drops its own strong
        // reference; the weak reference can clear only if neither manager still holds the activity
        // strongly.
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        RelationManager.getInstance(first.get());
        UserManager.getInstance(first.get());
        WeakReference<BaseActivity> gone = new WeakReference<>(first.get());
        first.pause().stop().destroy();
        first = null;
        // A single System.gc call may not collect, so this retries up to 20 times with 50 ms
        // pauses, about one second in total.
        for (int i = 0; i < 20 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(gone.get());
    }

    @Test
    public void unreachableServerGivesNetworkError() throws Exception {
        // A local port that was free a moment ago: nothing answers there.
        int closedPort;
        // Port 0 makes the OS pick a free port, and closing the socket when the try block ends
        // leaves nothing listening on it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + closedPort + "/");
        TestBackend.login("token-viewer");
        AddressApi.getInstance().getDefaultAddress(new ApiObserver(this.<AddressBean>callback(true), RuntimeEnvironment.getApplication()));
        TestBackend.await(() -> error.get() != null);
        // A connection failure gives the client-side NEW_WORK_ANOMALY code, because no server body
        // exists to supply a code.
        assertEquals(ErrorCodes.NEW_WORK_ANOMALY, error.get().getError());
    }
}

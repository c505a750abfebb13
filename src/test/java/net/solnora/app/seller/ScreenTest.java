package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apistub.ApiServer;

import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens against the API stand-in of stubs/api, started on a free port of
 * 127.0.0.1 with its data file, the app's API address set to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /** The seller account of stubs/api/orders.json. */
    static final String SELLER_EMAIL = "budi@toko.example";
    static final String SELLER_PASSWORD = "rahasia1";

    protected ApiServer api;
    /** The app's QService, as the screens bind it. */
    protected QService service;

    @Before
    public void startApi() throws IOException {
        api = new ApiServer(0, Paths.get("stubs/api/orders.json")).start();
        System.setProperty(ApiClient.API_URL_PROPERTY, api.baseUrl());
        service = bindAppService();
    }

    /** Android's part when a screen binds QService: the service is created and its binder handed on. */
    static QService bindAppService() {
        Application app = RuntimeEnvironment.getApplication();
        QService service = Robolectric.setupService(QService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QService.class),
                service.onBind(new Intent(app, QService.class)));
        return service;
    }

    @After
    public void stopApi() {
        api.stop();
        System.clearProperty(ApiClient.API_URL_PROPERTY);
    }

    /** Runs the main looper, as the phone would, until done holds (replies come on other threads). */
    static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for a while, for checks that nothing happens. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        idleUntil("nothing", () -> System.currentTimeMillis() > end);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for from to start the screen, and starts it as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        idleUntil(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap; the clock moves on first, so a listener that drops quick repeats takes it. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The info dialog (dialog_info_*) on screen, or null. */
    static Dialog infoDialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_info) != null) return dialog;
        }
        return null;
    }

    /** Waits for an info dialog and returns its message. */
    static String awaitInfo() {
        idleUntil("a dialog", () -> infoDialog() != null);
        return ((TextView) infoDialog().findViewById(R.id.tv_info)).getText().toString();
    }

    /** Presses the OK button of the info dialog on screen. */
    static void pressOk() {
        Dialog dialog = infoDialog();
        assertNotNull("no dialog", dialog);
        click(dialog.findViewById(R.id.btn_ok));
    }

    static void awaitRows(RecyclerView list, int rows) {
        idleUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    /** A left swipe on a row: the screen's ItemTouchHelper callback gets it, as after the gesture. */
    static void swipeLeft(RecyclerView list, int position) throws ReflectiveOperationException {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                ((ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.getChildViewHolder(row(list, position)), ItemTouchHelper.LEFT);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("the list takes no swipe");
    }

    /** A pull on the list: the layout's refresh listener gets it, as after the gesture. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of row position, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the row whose tv_name is name, or -1. */
    static int rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(list, i), R.id.tv_name))) return i;
        }
        return -1;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ApiInterface apiService() {
        return ApiClient.getRetrofitInstance().create(ApiInterface.class);
    }

    /** The seller is logged in: the stored seller is what the server's login answers. */
    static DataSeller loggedIn(String email, String password) throws IOException {
        QResponse qres = apiService().sellerLogin(email, password, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
                .execute().body();
        assertNotNull(qres);
        new QPrefs(RuntimeEnvironment.getApplication()).setDataSeller(qres.getData());
        return new QPrefs(RuntimeEnvironment.getApplication()).getDataSeller();
    }

    static boolean canLogIn(String email, String password) throws IOException {
        return apiService().sellerLogin(email, password, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
                .execute().body().getStatus();
    }
}

/*
 * Drives the Cordova plugin "SelriraPlugin" through PluginHarness on an EdgeActivity under
 * Robolectric and compares the first answer of each action, as "OK " or "ERROR " followed by its
 * payload. Each test gets a fresh temporary transactions file, whose path goes to the native layer
 * through the system property libnb.transactions, and starts with no users. Most actions follow an
 * initSdk, so the tests call initSdk again before each doLogin. In the transaction tests, a line
 * written to the file is shown at login as listener events, and doTransaction and doPinRequired
 * then drive the end events.
 */
package com.selrira.SelriraPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.fendenor.edgehybrid.EdgeActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Each action of the plugin, run as Cordova runs it, against the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelriraPluginTest {

    /**
     * Arguments of a valid initSdk; the version "1.x.3" or an empty key makes initSdk answer ERROR
     * 10 instead.
     */
    private static final String VERSION = "2.1.7";
    private static final String SERIAL = "SN-4711";
    private static final String KEY = "APP-KEY-1";

    /**
     * Made anew for each test, and once more inside the permission test.
     */
    private PluginHarness harness;
    /**
     * One line written here before a login becomes the transaction that the login shows; the login
     * empties the file.
     */
    private File transactions;

    /**
     * Returns only the first answer that the action's callback gets, e.g. "OK \"OK\"" for a
     * successful activation.
     */
    private String run(String action, Object... args) throws Exception {
        return harness.execute("SelriraPlugin", action, args).next();
    }

    private String initSdk() throws Exception {
        return run("initSdk", VERSION, SERIAL, KEY);
    }

    /**
     * Asserts status 0 first, so it only works while no user is registered; activate("bob",
     * "2468") sends doActivation("ACT-bob", "2468", "bob").
     */
    private void activate(String tenant, String pin) throws Exception {
        assertEquals("OK {\"status\":\"0\"}", initSdk());
        assertEquals("OK \"OK\"", run("doActivation", "ACT-" + tenant, pin, tenant));
    }

    /**
     * The property is set before the harness exists, and one action is run and the startup checks
     * awaited before the first initSdk.
     */
    @Before
    public void startWithoutUsers() throws Exception {
        transactions = File.createTempFile("transactions", ".txt");
        System.setProperty("libnb.transactions", transactions.getPath());
        harness = new PluginHarness(EdgeActivity.class);
        harness.execute("SelriraPlugin", "getTenantNameAfterLogin").next();
        PluginHarness.awaitSdkStartupChecks();
        // users that earlier tests left in the stand-in are removed
        initSdk();
        harness.execute("SelriraPlugin", "doDeleteAllUsers").drain(300);
    }

    @After
    public void exitSdk() {
        harness.close();
        transactions.delete();
    }

    @Test
    public void initSdkReportsActivationBeginOrTheUsers() throws Exception {
        assertEquals("OK {\"status\":\"0\"}", initSdk());
        assertEquals("OK \"OK\"", run("doActivation", "ACT-1", "1234", "alice"));
        assertEquals("OK {\"status\":\"1\",\"users\":\"alice\"}", initSdk());
    }

    @Test
    public void initSdkWithABadVersionOrKeyAnswersTheStatusCode() throws Exception {
        assertEquals("ERROR 10", run("initSdk", "1.x.3", SERIAL, KEY));
        assertEquals("ERROR 10", run("initSdk", VERSION, SERIAL, ""));
    }

    @Test
    public void doActivationRegistersTheUser() throws Exception {
        activate("bob", "2468");
        assertEquals("OK {\"status\":\"1\",\"users\":\"bob\"}", initSdk());
        // A successful login's payload begins with a quoted key that starts with K.
        assertEquals("OK \"K", run("doLogin", "2468").substring(0, 5));
    }

    @Test
    public void doActivationWithTenantRegistersTheUserWithItsVector() throws Exception {
        // The key of a plain activation is kept as plainKey; activating again with the vector
        // "V-9" must give another key for the same pin and tenant, and a later plain activation
        // must give plainKey again.
        activate("carol", "0000");
        initSdk();
        String plainKey = run("doLogin", "0000");
        run("doDeleteAllUsers");
        assertEquals("OK {\"status\":\"0\"}", initSdk());
        assertEquals("OK \"OK\"", run("doActivationWithTenant", "ACT-carol", "0000", "carol", "V-9"));
        initSdk();
        String vectorKey = run("doLogin", "0000");
        assertTrue(vectorKey, vectorKey.endsWith("\"carol\"") && !vectorKey.equals(plainKey));

        // a later activation without a vector uses none
        run("doDeleteAllUsers");
        activate("carol", "0000");
        initSdk();
        assertEquals(plainKey, run("doLogin", "0000"));
    }

    @Test
    public void doLoginAnswersTheKeyAndUserAndKeepsTheTenant() throws Exception {
        activate("dave", "1111");
        initSdk();
        String login = run("doLogin", "1111");
        // Example of the format: OK "K0A1B2C3D" "dave", eight upper-case hex digits after K, then
        // the tenant.
        assertTrue(login, login.matches("OK \"K[0-9A-F]{8}\" \"dave\""));
        assertEquals("OK \"dave\"", run("getTenantNameAfterLogin"));
    }

    @Test
    public void doLoginWithAWrongPinAnswersInvalidPinUntilBlocked() throws Exception {
        activate("erin", "1357");
        // Three wrong pins each answer 13; the fourth login, with the right pin, still answers 13,
        // so the user is blocked, and no tenant is kept.
        for (int i = 0; i < 3; i++) {
            initSdk();
            assertEquals("ERROR 13", run("doLogin", "0000"));
        }
        initSdk();
        assertEquals("ERROR 13", run("doLogin", "1357"));
        assertEquals("OK \"\"", run("getTenantNameAfterLogin"));
    }

    @Test
    public void doChangePinReplacesThePin() throws Exception {
        activate("frank", "1234");
        initSdk();
        run("doLogin", "1234");
        // doChangePin takes the old pin and then the new one, and needs a logged-in session first.
        assertEquals("OK \"OK\"", run("doChangePin", "1234", "5678"));
        initSdk();
        assertEquals("ERROR 13", run("doLogin", "1234"));
        initSdk();
        assertTrue(run("doLogin", "5678").startsWith("OK"));
    }

    /**
     * Registers the listener before login so that none of the three begin events is missed; they
     * must come in this order, and the file must be empty once the login has read it.
     */
    private PluginHarness.Callback loginWithTransaction(String text) throws Exception {
        activate("gina", "4321");
        Files.write(transactions.toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8));
        PluginHarness.Callback listener = harness.execute("SelriraPlugin", "onTransactionListener");
        initSdk();
        String login = run("doLogin", "4321");
        assertTrue(login, login.startsWith("OK"));
        assertEquals("OK {\"from\":\"onTransactionBlockBegin\",\"timeout\":\"60\"}", listener.next());
        assertEquals("OK {\"displayData\":\"" + text + "\",\"from\":\"onTransactionBegin\"}",
                listener.next());
        assertEquals("OK {\"from\":\"onPinRequiredBegin\"}", listener.next());
        assertEquals("", new String(Files.readAllBytes(transactions.toPath()), StandardCharsets.UTF_8));
        return listener;
    }

    @Test
    public void aConfirmedTransactionEndsWithThePin() throws Exception {
        PluginHarness.Callback listener = loginWithTransaction("Pay 20 EUR to shop");
        // A confirmation answers nothing on its own callback within 200 ms; its result comes
        // through the listener.
        assertNull(harness.execute("SelriraPlugin", "doTransaction", "1", "Pay 20 EUR to shop").poll(200));
        harness.execute("SelriraPlugin", "doPinRequired", "4321");
        // the transaction end is sent at once, the other events through the plugin's executor
        assertEquals("OK {\"from\":\"onTransactionEnd\"}", listener.next());
        assertEquals("OK {\"astStatus\":\"0\",\"from\":\"onPinRequiredEnd\"}", listener.next());
        assertEquals("OK {\"from\":\"onTransactionBlockEnd\"}", listener.next());
    }

    @Test
    public void aCancelledTransactionEndsWithoutPin() throws Exception {
        PluginHarness.Callback listener = loginWithTransaction("Pay 99 EUR");
        // "0" cancels: the transaction ends with astStatus 15 and the block ends at once, so a
        // later pin only gets astStatus 12 with the message "Confirmation Time Out".
        harness.execute("SelriraPlugin", "doTransaction", "0", "Pay 99 EUR");
        assertEquals("ERROR {\"astStatus\":\"15\",\"from\":\"onTransactionEnd\"}", listener.next());
        assertEquals("OK {\"from\":\"onTransactionBlockEnd\"}", listener.next());
        harness.execute("SelriraPlugin", "doPinRequired", "4321");
        assertEquals("ERROR {\"astStatus\":\"12\",\"from\":\"onPinRequiredEnd\","
                + "\"message\":\"Confirmation Time Out\"}", listener.next());
    }

    @Test
    public void aWrongTransactionPinAnswersTheRetryCounter() throws Exception {
        PluginHarness.Callback listener = loginWithTransaction("Pay 5 EUR");
        harness.execute("SelriraPlugin", "doTransaction", "1", "Pay 5 EUR");
        // A wrong pin leaves the transaction open and reports retryCounter 2; the right pin then
        // ends it as in the confirmed case.
        harness.execute("SelriraPlugin", "doPinRequired", "0000");
        assertEquals("ERROR {\"astStatus\":\"13\",\"from\":\"onPinRequiredEnd\",\"retryCounter\":\"2\"}",
                listener.next());
        harness.execute("SelriraPlugin", "doPinRequired", "4321");
        assertEquals("OK {\"from\":\"onTransactionEnd\"}", listener.next());
        assertEquals("OK {\"astStatus\":\"0\",\"from\":\"onPinRequiredEnd\"}", listener.next());
    }

    @Test
    public void doSetPropertyStoresThePropertyInTheSession() throws Exception {
        activate("hank", "1212");
        // Works right after activation; after doLogout the same call fails at onSetPropertyBegin
        // with astStatus 12.
        assertEquals("OK {\"from\":\"onSetPropertyEnd\"}", run("doSetProperty", "push.token", "abc123"));
        run("doLogout");
        assertEquals("ERROR {\"astStatus\":\"12\",\"from\":\"onSetPropertyBegin\"}",
                run("doSetProperty", "push.token", "abc123"));
    }

    @Test
    public void doDeleteUserRemovesTheActivatedUser() throws Exception {
        activate("ivan", "3434");
        // Deleting one user needs that user's pin.
        assertEquals("OK \"OK\"", run("doDeleteUser", "3434"));
        assertEquals("OK {\"status\":\"0\"}", initSdk());
    }

    @Test
    public void doDeleteAllUsersRemovesEveryUser() throws Exception {
        activate("judy", "5656");
        initSdk();
        run("doLogin", "5656");
        assertEquals("OK \"OK\"", run("doDeleteAllUsers"));
        assertEquals("OK {\"status\":\"0\"}", initSdk());
    }

    @Test
    public void doLogoutAnswersTheUsersAndExitsTheSdk() throws Exception {
        activate("leo", "9090");
        initSdk();
        run("doLogin", "9090");
        // doLogout answers the user list in the same form as initSdk and clears the tenant name.
        assertEquals("OK {\"status\":\"1\",\"users\":\"leo\"}", run("doLogout"));
        assertEquals("OK \"\"", run("getTenantNameAfterLogin"));
    }

    /**
     * Grants or denies READ_PHONE_STATE for the plugin and returns the plugin's answer to the
     * request.
     */
    private String answerPermissionRequest(int grant) throws Exception {
        PluginHarness.Callback callback =
                harness.execute("SelriraPlugin", "requestReadPhoneStateAndroidPermission");
        SelriraPlugin plugin = (SelriraPlugin) harness.plugin("SelriraPlugin");
        // The permission request is read only after the plugin holds this callback as pending, so
        // the last requested permission belongs to this action.
        while (plugin.pendingCallback != callback) {
            Thread.sleep(5);
        }
        ShadowActivity.PermissionsRequest request =
                shadowOf(harness.activity).getLastRequestedPermission();
        assertEquals("android.permission.READ_PHONE_STATE", request.requestedPermissions[0]);
        // Feeds the result straight to the activity, which hands it to the plugin's pending
        // callback.
        harness.activity.onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[] {grant});
        return callback.next();
    }

    @Test
    public void theReadPhoneStatePermissionAnswersGrantedOrDenied() throws Exception {
        assertEquals("OK \"OK\"", answerPermissionRequest(PackageManager.PERMISSION_GRANTED));
        // an activity takes one permission request at a time
        harness.close();
        harness = new PluginHarness(EdgeActivity.class);
        // The new harness needs initSdk again before the plugin is used.
        initSdk();
        assertEquals("ERROR \"Error\"", answerPermissionRequest(PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void unknownActionsAndMissingArgumentsAreErrors() throws Exception {
        assertEquals("ERROR \"action 'doMagic' not supported!\"", run("doMagic"));
        // doLogin without its pin answers an "invalid arguments" error rather than running.
        assertTrue(run("doLogin").startsWith("ERROR \"invalid arguments "));
    }
}

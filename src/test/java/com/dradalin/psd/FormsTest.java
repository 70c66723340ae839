/*
 * Robolectric tests that drive the subscription, contact and advertising forms from the drawer and
 * check both the alerts the app shows and the JSON requests the stub server holds. Helpers type
 * into EditTexts, click entries in a picker's list dialog and submit. After a submit, the alert
 * text is merged into the last request held for the endpoint, so each test asserts on one object.
 * Every test starts the app itself. Subscription and contact addresses carry System.nanoTime, so
 * each run submits addresses of its own.
 */
package com.dradalin.psd;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalin.psd.Fragments.ContactFragment;
import com.dradalin.psd.subscribe.Advertisefragment;
import com.dradalin.psd.subscribe.Americaformfragment;
import com.dradalin.psd.subscribe.Chinaformfragment;
import com.dradalin.psd.subscribe.Europefragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Subscribe (Europe, North America, China), Contact and Advertise, reached from the drawer and
 * posted to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * JUnit runs this after every test, passed or failed, so TestSupport.finishRequests always
     * runs between tests.
     */
    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /**
     * Replaces the whole text of the view with that id; the cast throws ClassCastException if the
     * id names a view that is not an EditText.
     */
    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns the text the field shows. For pickers this is the label, which can differ from the
     * value that gets posted.
     */
    static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** Taps a picker field and taps the named entries of the list dialog it opens, then closes it. */
    static void pick(View form, int id, String... labels) {
        // The click opens the picker's dialog, and getLatestDialog takes the most recently shown
        // one, so no other dialog may appear in between.
        form.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A field may open either a framework or a support-library AlertDialog; both expose
        // getListView, reached through the matching cast.
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        // Labels are clicked in the given order, so a label passed twice is clicked twice, which
        // toggles it back off on the multi-choice product list. With no labels the dialog is only
        // opened and dismissed.
        for (String label : labels) {
            int i = 0;
            while (!list.getAdapter().getItem(i).toString().equals(label)) i++;
            // No row view is passed, and the position doubles as the row id.
            list.performItemClick(null, i, i);
        }
        // Dismissed explicitly, whether or not an item click already closed the dialog.
        d.dismiss();
    }

    /** Subscribe from the drawer, then the region's button; returns the form's view. */
    static View subscriptionForm(MainActivity a, int region, Class<?> formClass) {
        // Needs a started app. The drawer row opens the Subscribe screen, and that screen's region
        // button leads to the region's form.
        TestSupport.tapDrawerRow(a, "Subscribe");
        TestSupport.current(a).getView().findViewById(region).performClick();
        // Stops at once if the region button led to another fragment class, before any field
        // lookups on the wrong view.
        assertEquals(formClass, TestSupport.current(a).getClass());
        return TestSupport.current(a).getView();
    }

    static void fillTyped(View form, String email) {
        // Each of the six fields gets "Text " plus its numeric resource id, so every field holds a
        // different value.
        for (int id : new int[]{R.id.fname, R.id.lname, R.id.org, R.id.address1, R.id.city, R.id.postalcode})
            type(form, id, "Text " + id);
        // The address and its confirmation get the same string so the match check passes; whether
        // the address is valid is up to the caller.
        type(form, R.id.email, email);
        type(form, R.id.cemail, email);
    }

    /** Taps submit, waits for the server's answer; returns the alert and the last request held. */
    static JSONObject submit(View form, String endpoint) throws Exception {
        form.findViewById(R.id.submit).performClick();
        // Waits for the alert this submit leads to and keeps its text.
        String alert = TestSupport.waitForAlert();
        // Holds every request the stub server keeps for the endpoint; the newest is this submit's,
        // if it posted at all. With none held, the index is -1 and getJSONObject throws
        // JSONException.
        JSONArray held = TestSupport.received(endpoint);
        // put adds the alert to the request object and returns that same object, so request fields
        // and the alert are read together.
        return held.getJSONObject(held.length() - 1).put("alert", alert);
    }

    @Test
    public void eachRegionPostsItsSubscriptionWithPickedProducts() throws Exception {
        MainActivity a = TestSupport.startApp();
        // A fresh address is needed because the same address for Europe is submitted again below
        // and must be refused, so the first submit has to succeed.
        String email = "sub" + System.nanoTime() + "@example.com";

        View eu = subscriptionForm(a, R.id.europe, Europefragment.class);
        fillTyped(eu, email);
        pick(eu, R.id.country, "Germany");
        pick(eu, R.id.business, "Energy Generation");
        pick(eu, R.id.month, "May");
        // Reopening the product picker starts an empty selection, and an empty field.
        pick(eu, R.id.product, "Other");
        // With no labels, the dialog reopens with nothing selected and closes, which drops the
        // earlier Other.
        pick(eu, R.id.product);
        assertEquals("", text(eu, R.id.product));
        pick(eu, R.id.product, "Thermal Management", "Power Modules");
        // The two picks are joined with " , " in the field and posted under numbered keys,
        // Products0 and Products1.
        assertEquals("Thermal Management , Power Modules", text(eu, R.id.product));
        // Ticking this box makes ThirdPartyOfferings Yes. The North America form leaves it
        // unticked and sends No.
        eu.findViewById(R.id.check).performClick();
        JSONObject sent = submit(eu, "setSubscription.php");
        assertEquals("Europe", sent.getString("SubscribedFor"));
        assertEquals(email, sent.getString("EmailID"));
        assertEquals("Germany", sent.getString("Country"));
        assertEquals("Energy Generation", sent.getString("Business"));
        assertEquals("May", sent.getString("MonthOfBirth"));
        assertEquals("Thermal Management", sent.getString("Products0"));
        assertEquals("Power Modules", sent.getString("Products1"));
        assertFalse(sent.has("Products2"));
        assertEquals("Yes", sent.getString("ThirdPartyOfferings"));
        assertEquals("Thank you for subscribing to PSD Europe!", sent.getString("alert"));
        // The same address for Europe again: the server refuses and its errormessage shows.
        assertEquals("This e-mail address is already subscribed for Europe!",
                submit(eu, "setSubscription.php").getString("alert"));

        // North America: the state picker shows the name and sends its value.
        View na = subscriptionForm(a, R.id.america, Americaformfragment.class);
        fillTyped(na, email);
        pick(na, R.id.country, "United States");
        pick(na, R.id.state, "Québec ");
        pick(na, R.id.business, "Other");
        // Power Modules is clicked twice and so toggles off, leaving Sensors & Transducers alone
        // as Products0 and no Products1.
        pick(na, R.id.product, "Power Modules", "Sensors & Transducers", "Power Modules");
        sent = submit(na, "setSubscription.php");
        assertEquals("Québec ", text(na, R.id.state));
        assertEquals("North America", sent.getString("SubscribedFor"));
        assertEquals("Québec", sent.getString("State"));
        assertEquals("United States", sent.getString("Country"));
        assertEquals("Sensors & Transducers", sent.getString("Products0"));
        assertFalse(sent.has("Products1"));
        assertEquals("No", sent.getString("ThirdPartyOfferings"));
        assertEquals("Thank you for subscribing to PSD North America!", sent.getString("alert"));

        // Only business and product are picked here; their Chinese labels are posted unchanged.
        View cn = subscriptionForm(a, R.id.china, Chinaformfragment.class);
        fillTyped(cn, email);
        pick(cn, R.id.business, "能源");
        pick(cn, R.id.product, "功率模块");
        sent = submit(cn, "setSubscription.php");
        assertEquals("China", sent.getString("SubscribedFor"));
        assertEquals("能源", sent.getString("Business"));
        assertEquals("功率模块", sent.getString("Products0"));
        assertEquals("Thank you for subscribing to PSD China!", sent.getString("alert"));
    }

    @Test
    public void subscriptionChecksComeInOrderAndSendNothing() throws Exception {
        MainActivity a = TestSupport.startApp();
        // Counts the requests held before the test, so the last check proves that none of the
        // rejected submits posted.
        int before = TestSupport.received("setSubscription.php").length();
        View eu = subscriptionForm(a, R.id.europe, Europefragment.class);
        fillTyped(eu, "not-an-address");
        pick(eu, R.id.country, "Spain");
        pick(eu, R.id.business, "Other");
        // Product is still empty, so the mandatory-fields alert comes first even though the
        // address is malformed.
        eu.findViewById(R.id.submit).performClick();
        assertEquals("Please fill all mandatory fields!", TestSupport.alertMessage());
        pick(eu, R.id.product, "Other");
        // With a product picked, mismatched addresses are caught next, before validity is checked.
        type(eu, R.id.cemail, "not-an-address2");
        eu.findViewById(R.id.submit).performClick();
        assertEquals("Email fields doesn't match!", TestSupport.alertMessage());
        // The addresses now match but are malformed, so this submit reaches the validity check.
        type(eu, R.id.cemail, "not-an-address");
        eu.findViewById(R.id.submit).performClick();
        assertEquals("E-mail address is not valid!", TestSupport.alertMessage());
        // Recreated, the form keeps its fields but not the products, which are picked again.
        type(eu, R.id.email, "sub@example.com");
        type(eu, R.id.cemail, "sub@example.com");
        // recreate returns the new activity, whose current fragment has a new view, so the old
        // reference is replaced.
        eu = TestSupport.current(TestSupport.recreate()).getView();
        assertEquals("Spain", text(eu, R.id.country));
        // The products were lost on recreation, so a valid address still gets the mandatory-fields
        // alert.
        eu.findViewById(R.id.submit).performClick();
        assertEquals("Please fill all mandatory fields!", TestSupport.alertMessage());
        assertEquals(before, TestSupport.received("setSubscription.php").length());
    }

    @Test
    public void contactSendsThePickedStateValueAndClears() throws Exception {
        MainActivity a = TestSupport.startApp();
        TestSupport.tapDrawerRow(a, "Contact");
        assertEquals(ContactFragment.class, TestSupport.current(a).getClass());
        View form = TestSupport.current(a).getView();
        String email = "contact" + System.nanoTime() + "@example.com";
        type(form, R.id.fname, "   ");
        type(form, R.id.lname, "Hopper");
        type(form, R.id.org, "Navy");
        type(form, R.id.phone, "555 0100");
        type(form, R.id.email, email);
        type(form, R.id.city, "Albany");
        // The label "New York " with its trailing space is what the field shows; the request
        // carries the code NY instead.
        pick(form, R.id.state, "New York ");
        form.findViewById(R.id.submit).performClick();
        // Spaces only count as empty here.
        assertEquals("Please fill all mandatory fields!", TestSupport.alertMessage());

        // The padded first name is posted trimmed.
        type(form, R.id.fname, " Grace ");
        JSONObject sent = submit(form, "setContact");
        assertEquals(email, sent.getString("EmailID"));
        assertEquals("Grace", sent.getString("FirstName"));
        assertEquals("NY", sent.getString("State"));
        assertEquals("Albany", sent.getString("City"));
        // Comments was never typed, yet the key is posted as an empty string.
        assertEquals("", sent.getString("Comments"));
        assertEquals("Thank you! Your message has been sent.", sent.getString("alert"));
        // After a successful post, every typed field and the state picker are empty.
        for (int id : new int[]{R.id.fname, R.id.lname, R.id.org, R.id.phone, R.id.email, R.id.city, R.id.state})
            assertEquals("", text(form, id));
    }

    @Test
    public void advertiseChecksThenPostsAndClears() throws Exception {
        MainActivity a = TestSupport.startApp();
        TestSupport.tapDrawerRow(a, "Advertise");
        assertEquals(Advertisefragment.class, TestSupport.current(a).getClass());
        View form = TestSupport.current(a).getView();
        int before = TestSupport.received("setAdvertising").length();
        type(form, R.id.fname, "Alan");
        type(form, R.id.lname, "Kay");
        type(form, R.id.org, "Labs");
        // The address has no @, but the phone is still missing, so this submit shows only the
        // mandatory-fields alert.
        type(form, R.id.email, "alan.example.com");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please fill all mandatory fields!", TestSupport.alertMessage());
        // With the phone typed and the comment still empty, the next alert concerns the address,
        // which shows that the comment is optional.
        type(form, R.id.phone, "555 0199");
        form.findViewById(R.id.submit).performClick();
        assertEquals("E-mail address is not valid!", TestSupport.alertMessage());
        // Neither rejected submit reached the server.
        assertEquals(before, TestSupport.received("setAdvertising").length());

        String email = "ad" + System.nanoTime() + "@example.com";
        type(form, R.id.email, email);
        type(form, R.id.cmnt, "A full page, please.");
        JSONObject sent = submit(form, "setAdvertising");
        assertEquals(email, sent.getString("EmailID"));
        assertEquals("Labs", sent.getString("Organization"));
        assertEquals("555 0199", sent.getString("Telephone"));
        assertEquals("A full page, please.", sent.getString("Comments"));
        assertEquals("Thank you! Our advertising team will contact you.", sent.getString("alert"));
        // All six fields, the comment included, are emptied after success.
        for (int id : new int[]{R.id.fname, R.id.lname, R.id.org, R.id.phone, R.id.email, R.id.cmnt})
            assertEquals("", text(form, id));
    }
}

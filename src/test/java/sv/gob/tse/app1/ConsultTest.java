/*
 * Tests the Consult entry screen under Robolectric and provides helpers that ConsultDisplayTest
 * builds on. launch() finds the launcher activity through the package manager, as a device does;
 * open() builds and fully starts whatever activity an intent names; send() types a DUI and taps
 * the consult button. Started activities are not run automatically: tests read the started intents
 * from the screen's shadow and pass them to open() when they need the next screen.
 */
package sv.gob.tse.app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultTest {
	/** Starts the screen that an intent names, as Android does. */
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, postCreate, resume and visible, so its
		// views exist and respond to clicks. The intent is passed along so that the screen can
		// read its extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the app at its launcher activity, resolved through the package manager. */
	static Consult launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// If the manifest declares no launcher activity, getLaunchIntentForPackage returns null,
		// and open() then throws a NullPointerException.
		return (Consult) open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Types the DUI in Consult, started from the launcher, and taps the consult button. */
	static Consult send(String dui) throws Exception {
		Consult consult = launch();
		((EditText) consult.findViewById(R.id.consult_strDUI)).setText(dui);
		consult.findViewById(R.id.cmdConsult).performClick();
		return consult;
	}

	@Test
	public void launcherOpensConsult() throws Exception {
		assertEquals(Consult.class, launch().getClass());
	}

	@Test
	public void typingEightDigitsAddsTheHyphen() throws Exception {
		EditText field = launch().findViewById(R.id.consult_strDUI);
		// Appending one digit at a time makes each one a separate text change, as typing would.
		// The hyphen is added after the eighth digit, and the ninth digit follows it.
		for (char digit : "12345678".toCharArray()) {
			field.append(String.valueOf(digit));
		}
		assertEquals("12345678-", field.getText().toString());
		field.append("9");
		assertEquals("12345678-9", field.getText().toString());
	}

	@Test
	public void cleanButtonEmptiesTheField() throws Exception {
		Consult consult = launch();
		EditText field = consult.findViewById(R.id.consult_strDUI);
		field.setText("12345678-9");
		consult.findViewById(R.id.btnClean).performClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void shortDuiIsRefused() throws Exception {
		Consult consult = send("1234");
		EditText field = consult.findViewById(R.id.consult_strDUI);
		// A four-character DUI puts this error on the field, and no screen is started.
		assertEquals("Ingrese un n\u00famero de DUI Valido: XXXXXXXX-X", field.getError().toString());
		assertNull(shadowOf(consult).getNextStartedActivity());
	}

	@Test
	public void duiIsSentToConsultDisplay() throws Exception {
		Consult consult = send("12345678-9");
		assertEquals("Enviado Consulta", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(consult).getNextStartedActivity();
		assertEquals(ConsultDisplay.class.getName(), next.getComponent().getClassName());
		// The DUI travels under the extra key consult_strDUI, which matches the field's id name.
		assertEquals("12345678-9", next.getStringExtra("consult_strDUI"));
	}

	@Test
	public void returnControlFinishesTheScreen() throws Exception {
		Consult consult = launch();
		consult.findViewById(R.id.consult_ReturnArrow).performClick();
		assertTrue(consult.isFinishing());
	}
}

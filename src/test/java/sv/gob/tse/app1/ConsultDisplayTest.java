/*
 * Drives the ConsultDisplay screen end to end. For the whole class, a separate JVM runs
 * stubs/LookupServer.java on a free local port, and before each test the system property
 * ServerAddress is set to that server's URL. Each screen is reached as a user would reach it:
 * launch Consult, type a DUI, then start the intent that this produces. display() then pumps the
 * main looper until the answer text appears. Tests that need no server, or a slow one, overwrite
 * ServerAddress themselves, and the @Before method resets it for the next test.
 */
package sv.gob.tse.app1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lookup and its surprise, from the launcher, against the lookup server's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ConsultDisplayTest {
	static Process stub;
	static String stubAddress;

	/**
	 * Binding port 0 lets the OS pick a free port; the socket is then closed and its number
	 * returned. The port is only likely to stay free until it is used.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void startStub() throws Exception {
		int port = freePort();
		// Launches the server's source file directly with the same JDK's java launcher. The
		// relative path means the tests must run from the project root, where the server also
		// reads its CSV file; inheritIO sends the server's output to the test output.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LookupServer.java", String.valueOf(port)).inheritIO().start();
		stubAddress = "http://127.0.0.1:" + port + "/dbtest.php?sessiona=";
		// Polls at most 150 times, 200 ms apart (about 30 s), until a connection succeeds. If none
		// ever does, setup still returns without error, and the tests fail later.
		for (int i = 0; i < 150; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	@Before
	public void pointAtStub() {
		// Needed before every test because system properties outlive a test, and some tests point
		// ServerAddress elsewhere.
		System.setProperty("ServerAddress", stubAddress);
	}

	/** Types the DUI in Consult, started from the launcher, sends it and opens the screen that it starts. */
	static ConsultDisplay open(String dui) throws Exception {
		// The shadow of the Consult screen returned by send() holds the intent that the consult
		// button started; open() turns that intent into a running ConsultDisplay.
		return (ConsultDisplay) ConsultTest.open(shadowOf(ConsultTest.send(dui)).getNextStartedActivity());
	}

	/** Opens the screen for the DUI and waits until it shows the server's answer. */
	static ConsultDisplay display(String dui) throws Exception {
		ConsultDisplay display = open(dui);
		// Up to 200 rounds of 50 ms, about 10 s. Each round sleeps, then runs the tasks pending on
		// the main looper so that work posted to the UI thread can set the text. The loop stops at
		// the first non-empty text and returns the screen even if the text never appears.
		for (int i = 0; i < 200 && shown(display).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return display;
	}

	static String shown(ConsultDisplay display) {
		return ((TextView) display.findViewById(R.id.consult_displayer)).getText().toString();
	}

	static void tap(View view, int times) {
		for (int i = 0; i < times; i++) {
			view.performClick();
		}
	}

	/** Taps btnrky 11 times on the day that thatDay sets, and gives what it starts. */
	static Intent surprise(ConsultDisplay display) {
		// Sets the screen's own today field instead of relying on the clock, so the outcome does
		// not depend on when the test runs.
		display.today.set(2014, Calendar.NOVEMBER, 1);
		tap(display.findViewById(R.id.btnrky), 11);
		// Gives null if the taps started no activity.
		return shadowOf(display).getNextStartedActivity();
	}

	@Test
	public void recordsOfTheDataFileAreShown() throws Exception {
		assertEquals("N\u00famero de DUI:12345678-9\nNombres:Jos\u00e9 \u00c1ngel\nApellidos:Mart\u00ednez L\u00f3pez\n"
				+ "Departamento:La Libertad\nMunicipio:Santa Tecla\nCentro de Votaci\u00f3n:Complejo Educativo Daniel Hern\u00e1ndez",
				shown(display("12345678-9")));
		String other = shown(display("23456789-0"));
		assertTrue(other, other.contains("Nombres:Mar\u00eda In\u00e9s\nApellidos:Pe\u00f1a S\u00e1nchez\nDepartamento:Santa Ana"));
	}

	@Test
	public void unknownDuiIsNotFound() throws Exception {
		assertTrue(shown(display("99999999-9")).startsWith("No se encontro N\u00famero de DUI, favor verifique o cont\u00e1ctenos"));
	}

	@Test
	public void serverMessageIsShown() throws Exception {
		// This DUI has the right length but fails the server's digit pattern, so the server
		// answers with code 9 and a message; the screen shows that message after a CRLF and a
		// label.
		assertEquals("\r\nMensaje de la Aplicaci\u00f3n/Servidor:N\u00famero de DUI no v\u00e1lido", shown(display("12345678--")));
	}

	@Test
	public void noServerShowsTheApplicationError() throws Exception {
		// Nothing listens on a port that freePort has just released, so the connection is refused
		// and the screen shows its error text.
		System.setProperty("ServerAddress", "http://127.0.0.1:" + freePort() + "/dbtest.php?sessiona=");
		assertTrue(shown(display("12345678-9")).startsWith("Error de aplicaci\u00f3n, favor verifique o cont\u00e1ctenos"));
	}

	@Test
	public void slowServerLeavesTheScreenFree() throws Exception {
		try (ServerSocket slow = new ServerSocket(0)) {
			// Accepts the single request and holds it for one second without answering, then
			// closes the listening socket. The open() call and the checks that follow run inside
			// that second, while the request is still pending.
			new Thread(() -> {
				try (Socket request = slow.accept()) {
					Thread.sleep(1000);
					slow.close();
				} catch (Exception e) {
				}
			}).start();
			System.setProperty("ServerAddress", "http://127.0.0.1:" + slow.getLocalPort() + "/dbtest.php?sessiona=");
			ConsultDisplay display = open("12345678-9");
			// The main looper is not idled here, so the screen is checked before any answer could
			// have been shown.
			assertEquals("", shown(display));
			display.findViewById(R.id.btnbacktoConsulta).performClick();
			assertTrue(display.isFinishing());
		}
	}

	@Test
	public void backButtonFinishesTheScreen() throws Exception {
		ConsultDisplay display = display("12345678-9");
		display.findViewById(R.id.btnbacktoConsulta).performClick();
		assertTrue(display.isFinishing());
	}

	@Test
	public void btnrkyCountsToTheBirthdayText() throws Exception {
		ConsultDisplay display = display("12345678-9");
		View btnrky = display.findViewById(R.id.btnrky);
		int toasts = ShadowToast.shownToastCount();
		// The first seven taps raise no toast. Taps 8 to 10 each show the next message, and after
		// the tenth the birthday text is on screen.
		tap(btnrky, 7);
		assertEquals(toasts, ShadowToast.shownToastCount());
		for (String toast : new String[] { "Ya Casi ", "Un poquito m\u00e1s ", "Estas a punto " }) {
			btnrky.performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(shown(display).startsWith("Sorpreeeeesaaaa Feliz Cumplea\u00f1os"));
		btnrky.performClick();
		assertEquals(" Bienvenida Lupe ", ShadowToast.getTextOfLatestToast());
		// Here today keeps its real value, and the eleventh tap only shows a toast without
		// starting a screen.
		assertNull(shadowOf(display).getNextStartedActivity());
	}

	@Test
	public void btnrkyOnThatDayOpensMapDisplay() throws Exception {
		Intent map = surprise(display("12345678-9"));
		assertEquals(MapDisplay.class.getName(), map.getComponent().getClassName());
		// The DUI is passed on under the extra key MyDUI.
		assertEquals("12345678-9", map.getStringExtra("MyDUI"));
	}

	@Test
	public void rkyClickCountsOnlyForTheFlaggedRecord() throws Exception {
		ConsultDisplay other = display("12345678-9");
		int toasts = ShadowToast.shownToastCount();
		// Eight taps on the screen for 12345678-9 give no toast, while eight taps for 01234567-8
		// reach the first message, so the count depends on the record shown.
		tap(other.findViewById(R.id.imageView1), 8);
		assertEquals(toasts, ShadowToast.shownToastCount());
		tap(display("01234567-8").findViewById(R.id.imageView1), 8);
		assertEquals("Ya Casi ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapDisplayRevealsOnTheEleventhTap() throws Exception {
		MapDisplay map = (MapDisplay) ConsultTest.open(surprise(display("12345678-9")));
		View showMe = map.findViewById(R.id.textView2);
		// Ten taps leave both views invisible; only the eleventh makes them visible.
		tap(showMe, 10);
		assertEquals(View.INVISIBLE, map.findViewById(R.id.textView3).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.imgrky2).getVisibility());
		showMe.performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.textView3).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.imgrky2).getVisibility());
	}
}

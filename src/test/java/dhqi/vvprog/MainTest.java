/*
 * Drives the real main window end to end against a PhoneServer reached over loopback port 5555.
 * The PhoneServer's received list records every message main sends. launch starts the JavaFX
 * application once for the whole class. Every UI read or write goes through on, which runs the
 * step on the FX thread and waits for it; until polls such a step. The window and connection are
 * static and shared, so each test starts from an emptied queue, and connect first drops any
 * earlier phone.
 */
package dhqi.vvprog;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.DirectoryChooserWrapper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.stage.Window;
import javax.sound.sampled.AudioSystem;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import phone.PhoneServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {
	static ServerSocket server;
	static PhoneServer phone;

	@BeforeAll
	static void launch() throws Exception {
		// Bound before the app starts so main finds a listener on port 5555; each connect call
		// accepts one connection from it on its own thread.
		server = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress());
		// Application.launch blocks until the application exits and may run only once per JVM, so
		// it gets a daemon thread, here in @BeforeAll.
		Thread app = new Thread(() -> Application.launch(main.class));
		app.setDaemon(true);
		app.start();
		// until counts the exceptions thrown while _mainform or its stage is still null as not
		// yet.
		until(() -> main._mainform.stage.isShowing());
	}

	@BeforeEach
	void startEmpty() throws Exception {
		emptyQueue();
	}

	static void emptyQueue() throws Exception {
		on(() -> {
			main._queue.Clear();
			return main._refreshqueueview();
		});
	}

	/**
	 * Blocks the caller until step has run on the FX thread. An exception or failed assertion in
	 * step comes back from get wrapped in an ExecutionException, and after 20 s get throws
	 * TimeoutException. Called from the FX thread itself, it would wait on its own queue until
	 * that timeout.
	 */
	static <T> T on(Callable<T> step) throws Exception {
		CompletableFuture<T> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				done.complete(step.call());
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		return done.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Polls up to 200 times, 50 ms apart, so about 10 s plus the time each check takes. A check
	 * that throws counts as false, and only after the last try does the test fail.
	 */
	static void until(Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 200; i++) {
			try {
				if (on(check)) {
					return;
				}
			} catch (Exception notYet) {
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/**
	 * Queued behind the current FX work, so it runs once the code under test has opened a dialog
	 * and waits in its nested event loop. It takes the first DialogPane window, records its text
	 * in shown[0] and fires the button whose text matches. If no dialog is open by then, get
	 * throws on the FX thread and shown stays null.
	 */
	static void pressLater(String button, String[] shown) {
		Platform.runLater(() -> {
			DialogPane pane = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(r -> r instanceof DialogPane).findFirst().get();
			shown[0] = pane.getContentText();
			pane.getButtonTypes().stream().filter(b -> b.getText().equals(button)).forEach(b -> ((Button) pane.lookupButton(b)).fire());
		});
	}

	static String answer(String button, Callable<Object> click) throws Exception {
		return on(() -> {
			String[] shown = {null};
			// The press must be queued before click runs, because click does not return until its
			// dialog is answered.
			pressLater(button, shown);
			click.call();
			return shown[0];
		});
	}

	static PhoneServer connect(boolean paid) throws Exception {
		disconnect();
		// The tests show that paid true lifts the 1500-character text limit and enables divide.
		PhoneServer p = new PhoneServer(paid);
		Thread t = new Thread(() -> {
			try {
				// If accept fails, the IOException is dropped and the until below times out.
				p.serve(server.accept());
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		on(() -> {
			main._txtip.setText("127.0.0.1");
			return main._cmdconnect_click();
		});
		// Languages appearing is taken as the sign that the handshake with the new phone has
		// finished.
		until(() -> main._cmblang.getItems().getSize() > 0);
		return phone = p;
	}

	static void disconnect() throws Exception {
		// Clicks disconnect only while a phone is connected, so a second call in a row does
		// nothing.
		if (phone != null) {
			on(main::_cmddisconnect_click);
			phone = null;
		}
	}

	static void select(ComboBoxWrapper combo, String item) throws Exception {
		on(() -> {
			combo.getObject().getSelectionModel().select(item);
			return null;
		});
	}

	static void divide(String... lines) throws Exception {
		emptyQueue();
		text(lines);
		on(() -> {
			main._cmddivideandaddtoqeueu_click();
			return null;
		});
		// Waits for at least one queued item, so text that queues nothing would time out here.
		until(() -> main._queue.getSize() > 0);
	}

	static void choose(String language) throws Exception {
		select(main._cmblang, language);
		until(() -> main._cmbvoice.getItems().getSize() > 0);
	}

	static void choose(String language, String voice) throws Exception {
		choose(language);
		select(main._cmbvoice, voice);
		// Uses the static phone, so connect must have run; the voice counts as set only once the
		// phone has received VoiceName:<voice>.
		until(() -> phone.received.contains("VoiceName:" + voice));
	}

	static String text(String... lines) throws Exception {
		return on(() -> {
			main._txttexttospeak.setText(String.join("\n", lines));
			// Returns what the box holds after setText, so tests see main's changes, such as "a_b"
			// becoming "a b" or 1501 characters cut to 1500.
			return main._txttexttospeak.getText();
		});
	}

	static List<String> queued() throws Exception {
		// Each queue entry is a JSON string; only its Text value is returned.
		return on(() -> main._queue.getObject().stream().map(item -> new JSONObject((String) item).get("Text").toString()).toList());
	}

	static List<Node> views(int item) throws Exception {
		// Walks the item's panel in main's list view, so it must run on the FX thread; every
		// caller here arranges that through on.
		return main._clv2._getpanel(item).GetAllViewsRecursive().getObject().stream().map(Node.class::cast).toList();
	}

	static List<String> labels(int item) throws Exception {
		return on(() -> views(item).stream().filter(Label.class::isInstance).map(v -> ((Label) v).getText()).toList());
	}

	static <T> T view(int item, Class<T> type) throws Exception {
		// Throws NoSuchElementException when the item holds no view of that type, which until
		// counts as not yet.
		return type.cast(views(item).stream().filter(type::isInstance).findFirst().get());
	}

	@Test
	@Order(1)
	void startsDisconnected() throws Exception {
		on(() -> {
			assertEquals("Disconnected", main._lblconnectionstatus.getText());
			assertFalse(main._cmdconnect.getObject().isDisabled());
			for (Node view : new Node[] {main._cmddisconnect.getObject(), main._cmdplay.getObject(), main._cmdaddtoqeueu.getObject(),
					main._cmdsynthesize.getObject(), main._cmblang.getObject(), main._cmbvoice.getObject()}) {
				assertTrue(view.isDisabled());
			}
			return null;
		});
	}

	@Test
	void connectFillsTheLanguagesAndRefusesANonIp() throws Exception {
		disconnect();
		assertEquals("This is not a valid IP.", answer("OK", () -> {
			// 256 is out of range for an octet, so the address is refused with a message and the
			// status stays Disconnected.
			main._txtip.setText("127.0.0.256");
			return main._cmdconnect_click();
		}));
		assertEquals("Disconnected", on(main._lblconnectionstatus::getText));
		connect(false);
		on(() -> {
			assertEquals("Connected", main._lblconnectionstatus.getText());
			assertEquals(Color.rgb(0, 170, 0), main._lblconnectionstatus.getObject().getTextFill());
			assertEquals(List.of("Chinese (China)", "English (United States)", "French (France)", "German (Germany)", "Japanese (Japan)", "Spanish (Spain)"),
					main._cmblang.getObject().getItems());
			assertFalse(main._cmdplay.getObject().isDisabled());
			return null;
		});
	}

	@Test
	void levelSetsTheTextLimitAndDivide() throws Exception {
		connect(false);
		assertEquals("Text To Speak (0/1500):", on(main._lbltexttospeak::getText));
		assertTrue(on(main._cmddivideandaddtoqeueu.getObject()::isDisabled));
		connect(true);
		assertEquals("Text To Speak (0/unlimited):", on(main._lbltexttospeak::getText));
		assertFalse(on(main._cmddivideandaddtoqeueu.getObject()::isDisabled));
	}

	@Test
	void languageFillsTheVoicesAndTheVoiceIsTold() throws Exception {
		PhoneServer p = connect(false);
		choose("German (Germany)", "Voice 2");
		assertEquals(List.of("Voice 1", "Voice 2"), on(main._cmbvoice.getObject()::getItems));
		// The last four messages show main's order: locale, a voice request, the voice id picked
		// from the reply, then the chosen name.
		assertEquals(List.of("Locale:de_DE", "GetVoices", "Voice:de-de-x-b~local", "VoiceName:Voice 2"), p.received.subList(p.received.size() - 4, p.received.size()));
	}

	@Test
	void seekBarsShowTheirValues() throws Exception {
		on(() -> {
			// A slider value of 15 shows as 1.5, a tenth. Both sliders are set back to 10 so later
			// tests expecting Pitch:1 and Rate:1 still hold.
			main._skbpitch.getObject().setValue(15);
			main._skbspeechrate.getObject().setValue(5);
			assertEquals("Pitch (1.5) : ", main._lblpitch.getText());
			assertEquals("Speech Rate (0.5) : ", main._lblspeechrate.getText());
			main._skbpitch.getObject().setValue(10);
			main._skbspeechrate.getObject().setValue(10);
			return null;
		});
	}

	@Test
	void textIsCountedCappedAndLosesUnderscores() throws Exception {
		connect(false);
		assertEquals("a b", text("a_b"));
		assertEquals("Text To Speak (3/1500):", on(main._lbltexttospeak::getText));
		// 1501 characters go in and 1500 stay, the free limit.
		assertEquals(1500, text("x".repeat(1501)).length());
		assertEquals("Text To Speak (1500/1500):", on(main._lbltexttospeak::getText));
	}

	@Test
	void playSendsTheSettingsThenTheTextAndStopStops() throws Exception {
		PhoneServer p = connect(false);
		choose("English (United States)");
		text("");
		// Empty text gets a warning answered with OK; sent is read only afterwards, so the
		// comparison below covers just the play of "Hello".
		assertEquals("You will have to insert some text in the textbox to speak it.", answer("OK", main::_cmdplay_click));
		int sent = p.received.size();
		text("Hello");
		on(main::_cmdplay_click);
		until(() -> p.received.contains("Speak:Hello"));
		// The regex turns any Voice:<id> into Voice, so the check does not depend on which voice
		// id main picks by default.
		assertEquals("Locale:en_US Voice Pitch:1 Rate:1 Speak:Hello", String.join(" ", p.received.subList(sent, p.received.size())).replaceAll("Voice:\\S*", "Voice"));
		on(main::_cmdstop_click);
		// Stop must be the newest message, not merely one seen earlier.
		until(() -> p.received.get(p.received.size() - 1).equals("Stop"));
	}

	@Test
	void disconnectResetsTheWindow() throws Exception {
		connect(true);
		disconnect();
		on(() -> {
			assertEquals("Disconnected", main._lblconnectionstatus.getText());
			assertEquals(Color.RED, main._lblconnectionstatus.getObject().getTextFill());
			// The limit drops back to the free 1500 even though the phone was paid.
			assertEquals("Text To Speak (0/1500):", main._lbltexttospeak.getText());
			assertTrue(main._cmblang.getObject().getItems().isEmpty());
			assertTrue(main._cmdplay.getObject().isDisabled());
			return null;
		});
	}

	@Test
	void addToQueueShowsTheItem() throws Exception {
		connect(false);
		choose("French (France)", "Voice 1");
		text("Bonjour");
		on(main::_cmdaddtoqeueu_click);
		// Item 0 shows its number, voice, pitch, rate and text, followed by the Synthesizing
		// label.
		assertEquals(List.of("#1", "Voice:", "Voice 1", "Pitch:", "1", "Speech Rate:", "1", "Text To Speak:", "Bonjour", "Synthesizing"), labels(0));
	}

	static String range(String from, String to, boolean warns) throws Exception {
		// _cmdaddrange_click shows addrange and blocks in its ShowAndWait, so the fields are
		// filled by a runLater queued first, which runs inside that wait. That runLater closes the
		// form itself because a warning leaves the window open. When warns is set, pressLater is
		// queued before the click so it answers the message box that fire opens.
		return on(() -> {
			String[] shown = {null};
			Platform.runLater(() -> {
				addrange._txtfrom.setText(from);
				addrange._txtto.setText(to);
				if (warns) {
					pressLater("OK", shown);
				}
				addrange._cmdadd.getObject().fire();
				addrange._frm.Close();
			});
			main._cmdaddrange_click();
			return shown[0];
		});
	}

	@Test
	void addRangeQueuesNumbersOrLettersAndWarnsOtherwise() throws Exception {
		// The queue is emptied only once before this test, so items from all four calls pile up. 3
		// to 1 queues 3, 2, 1 in that order, a to c queues a, b, c, and the mixed and empty cases
		// add nothing.
		range("3", "1", false);
		range("a", "c", false);
		assertEquals("Enter two whole numbers or two letters.", range("1", "c", true));
		assertEquals("Enter two whole numbers or two letters.", range("", "2", true));
		assertEquals(List.of("3", "2", "1", "a", "b", "c"), queued());
	}

	@Test
	void divideQueuesLinesAndSentencesOfAtMost1500() throws Exception {
		connect(true);
		select(main._cmblang, "English (United States)");
		String sentence = "This sentence is thirty-eight long. ";
		// Each copy of the sentence is 36 characters, so 60 copies make 2160, more than one item's
		// 1500, and must be split at sentence ends; "Two" gains a full stop.
		divide("One.", "Two", sentence.repeat(60));
		List<String> pieces = queued();
		assertEquals(List.of("One.", "Two."), pieces.subList(0, 2));
		// Rejoined with no separator, the pieces give back the long text exactly, so the split
		// neither drops nor adds characters.
		assertEquals(sentence.repeat(60).trim(), String.join("", pieces.subList(2, pieces.size())));
		assertTrue(pieces.size() > 3);
		pieces.forEach(piece -> assertTrue(piece.length() <= 1500 && piece.endsWith("."), piece));
		// 400 words make 1999 characters with no sentence end inside; the pieces still rejoin to
		// the text plus one closing full stop.
		String words = "word ".repeat(400).trim();
		divide(words);
		assertEquals(words + ".", String.join("", queued()));
		select(main._cmblang, "Chinese (China)");
		// With Chinese chosen, 。 ends a sentence, and the test expects the four sentences split as
		// three and one.
		divide("一。二。三。四。");
		assertEquals(List.of("一。二。三。", "四。"), queued());
	}

	@Test
	void deleteAsksThenRenumbers() throws Exception {
		// Queues 1, 2 and 3, then deletes the second entry with Yes; the remaining 3 moves up and
		// is relabelled #2.
		on(() -> main._addnumberrange(1, 3));
		assertEquals("This choice will delete this entry. Are you sure you want to delete it?", answer("Yes", () -> {
			view(1, Button.class).fire();
			return null;
		}));
		assertEquals(List.of("1", "3"), queued());
		assertEquals("#2", labels(1).get(0));
	}

	@Test
	void synthesizeSavesEachItemAsAWav(@TempDir Path dir) throws Exception {
		assertEquals("There is nothing added in the qeueu to synthesize.", answer("OK", main::_cmdsynthesize_click));
		PhoneServer p = connect(false);
		choose("Spanish (Spain)");
		on(() -> main._addnumberrange(1, 2));
		// An empty answer is what the chooser gives when cancelled; afterwards main's _action is
		// Test.
		DirectoryChooserWrapper.nextAnswer = "";
		on(main::_cmdsynthesize_click);
		assertEquals("Test", main._action);
		DirectoryChooserWrapper.nextAnswer = dir.toString();
		on(main::_cmdsynthesize_click);
		// Item 1's image becoming visible is taken as the sign that the last item is done; item
		// 0's bar is then full.
		until(() -> view(1, ImageView.class).isVisible());
		assertEquals(1.0, on(() -> view(0, ProgressBar.class).getProgress()));
		assertTrue(labels(0).contains("Synthesizing") && on(() -> views(0).stream().allMatch(Node::isVisible)));
		assertTrue(p.received.containsAll(List.of("Locale:es_ES", "Pitch:1", "Rate:1", "Synth:1_1", "Synth:2_2")));
		// The files are named 1.wav and 2.wav after the items, and 1.wav reads as 16000 Hz audio.
		assertEquals(16000, AudioSystem.getAudioFileFormat(dir.resolve("1.wav").toFile()).getFormat().getSampleRate());
		assertTrue(Files.exists(dir.resolve("2.wav")));
	}

	@Test
	void archiveEntryOutsideTheFolderIsNotExtracted(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			// Extracted as named, this entry would land in dir, one level above the output folder
			// dir/out; the test checks that no such file appears.
			zip.putNextEntry(new ZipEntry("../1.wav"));
			zip.write(1);
		}
		main._outputdir = dir.resolve("out").toString();
		main._saveWAVfromBase64(Base64.getEncoder().encodeToString(zipped.toByteArray()));
		assertFalse(Files.exists(dir.resolve("1.wav")));
	}

	@Test
	void stopSynthesizingSendsNoFurtherItem(@TempDir Path dir) throws Exception {
		PhoneServer p = connect(false);
		on(() -> main._addnumberrange(1, 2));
		DirectoryChooserWrapper.nextAnswer = dir.toString();
		on(() -> {
			// Stop is clicked in the same FX step as synthesize, before any reply from the phone
			// has been handled.
			main._cmdsynthesize_click();
			return main._cmdstopsynthesizing_click();
		});
		// back in Test mode, main answers the phone's LocaleSet for the first item by asking for voices
		until(() -> p.received.contains("GetVoices"));
		// Neither a voice nor an item was sent, so the stop took effect before the first item.
		assertTrue(p.received.stream().noneMatch(m -> m.startsWith("Voice:") || m.startsWith("Synth:")));
	}
}

package dhqi.vvprog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainTest {
	@BeforeAll
	static void launch() throws Exception {
		Thread app = new Thread(() -> Application.launch(main.class));
		app.setDaemon(true);
		app.start();
		until(() -> main._mainform.stage.isShowing());
	}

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

	static boolean disabled(Object view) {
		return ((Node) view).isDisabled();
	}

	@Test
	void startsDisconnected() throws Exception {
		on(() -> {
			assertEquals("Disconnected", main._lblconnectionstatus.getText());
			assertFalse(disabled(main._cmdconnect.getObject()));
			for (Object view : new Object[] {main._cmddisconnect.getObject(), main._cmdplay.getObject(), main._cmdaddtoqeueu.getObject(),
					main._cmdsynthesize.getObject(), main._cmblang.getObject(), main._cmbvoice.getObject()}) {
				assertTrue(disabled(view));
			}
			return null;
		});
	}
}

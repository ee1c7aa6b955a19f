// A plain stand-in for the phone's text-to-speech app (a device this machine lacks): serves 127.0.0.1:5555, one connection at a time.
package phone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PhoneServer {
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final String level;
	private String locale = "en_US";
	private String voice = "";
	private double pitch = 1;
	private double rate = 1;

	public PhoneServer(boolean paid) {
		level = paid ? "Level2" : "Level1";
	}

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress());
		System.out.println("Phone stand-in listening on 127.0.0.1:5555");
		while (true) {
			new PhoneServer(false).serve(server.accept());
		}
	}

	public void serve(Socket socket) throws IOException {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			send(out, "Connected");
			while (true) {
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				answer(new String(message, StandardCharsets.UTF_8), out);
			}
		} catch (IOException closed) {
		}
	}

	private void answer(String message, DataOutputStream out) throws IOException {
		received.add(message);
		String[] parts = message.split(":", 2);
		switch (parts[0]) {
			case "GetInfo" -> send(out, "ServerInfo:" + level + "_StandInEngine");
			case "GetLanguages" -> send(out, "Languages:[en_US, de_DE, fr_FR, es_ES, ja_JP, zh_CN, cy_GB]");
			case "Locale" -> {
				locale = parts[1];
				send(out, "LocaleSet");
			}
			case "GetVoices" -> {
				String name = locale.toLowerCase().replace('_', '-') + "-x-";
				send(out, "VoiceList:[\"" + name + "a~local\", \"" + name + "b~local\", \"" + name + "c~network\"]");
			}
			case "Voice" -> {
				voice = parts[1];
				send(out, "VoiceSet");
			}
			case "VoiceName" -> send(out, "VoiceNameSet");
			case "Pitch" -> {
				pitch = Double.parseDouble(parts[1]);
				send(out, "PitchSet");
			}
			case "Rate" -> {
				rate = Double.parseDouble(parts[1]);
				send(out, "RateSet");
			}
			case "Speak" -> {
				System.out.println("Speaking (" + locale + ", " + voice + ", pitch " + pitch + ", rate " + rate + "): " + parts[1]);
				send(out, "Spoken");
			}
			case "Stop" -> send(out, "Stopped");
			case "Synth" -> {
				send(out, "Synthesizing");
				String[] item = parts[1].split("_", 2);
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
					zip.putNextEntry(new ZipEntry(item[0] + ".wav"));
					zip.write(wav(item[1]));
				}
				send(out, "WavBase64:" + Base64.getEncoder().encodeToString(zipped.toByteArray()));
			}
			default -> send(out, "Unknown");
		}
	}

	private byte[] wav(String text) {
		int samples = (int) (16000 * 0.06 * text.length() / rate);
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 220 * pitch * i / 16000)));
		}
		return b.array();
	}

	private static void send(DataOutputStream out, String message) throws IOException {
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}
}

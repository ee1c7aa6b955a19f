/*
 * Exchanges text with a TCP peer as length-prefixed UTF-8 messages: a 4-byte big-endian byte
 * count, then the bytes, so "Hi" travels as 0,0,0,2,'H','i'. _connect opens the socket on a daemon
 * thread that reads messages until any error, including the close from _disconnect. Each message
 * is posted to the module and sub stored by _messagereceivedevent, so that call must come first.
 */
package dhqi.vvprog;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class comms {
	public BA ba;
	public Object _module = null;
	public String _sub = "";
	public Socket _socket = null;
	public DataOutputStream _out = null;

	public String _initialize(BA _ba) throws Exception {
		ba = _ba;
		return "";
	}

	public String _messagereceivedevent(Object _mod, String _subname) throws Exception {
		_module = _mod;
		_sub = _subname;
		return "";
	}

	public String _connect(String _ip, long _port) throws Exception {
		Thread _t = new Thread(() -> {
			try {
				_socket = new Socket(_ip, (int) _port);
				_out = new DataOutputStream(_socket.getOutputStream());
				DataInputStream _in = new DataInputStream(_socket.getInputStream());
				while (true) {
					byte[] _b = new byte[_in.readInt()];
					_in.readFully(_b);
					Common.CallSubDelayed2(ba, _module, _sub, new String(_b, "UTF8"));
				}
			} catch (Exception e) {
				Common.Log("Connection: " + e);
			}
		});
		_t.setDaemon(true);
		_t.start();
		return "";
	}

	/**
	 * _out is set only after the connect thread has opened the socket, so a send before then fails
	 * on null.
	 */
	public String _senddata(String _text) throws Exception {
		byte[] _b = _text.getBytes("UTF8");
		_out.writeInt(_b.length);
		_out.write(_b);
		_out.flush();
		return "";
	}

	public String _disconnect() throws Exception {
		_socket.close();
		return "";
	}
}

/*
 * A desktop text-to-speech client built on JavaFX. It connects over TCP to a speech server, picks
 * a language, voice, pitch and rate, and either speaks typed text or synthesizes a numbered queue
 * of texts into WAV files in a chosen folder. Every exchange is one command sent through _comms
 * followed by one reply handled in _received_data. The shared _action mode decides what a reply
 * does. In "Test" mode replies fill the language and voice lists. In "Speak" mode each reply sends
 * the next _playlist entry. In "Synth" mode each reply sends the next _synthsettings entry, and
 * "WavBase64:" replies are unzipped to disk. Queue items are kept as JSON strings in _queue, and
 * _refreshqueueview rebuilds the list panels from them.
 */
package dhqi.vvprog;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.DialogResponse;
import anywheresoftware.b4j.objects.DirectoryChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.cssutils;
import b4j.example.customlistview;
import b4j.example.dateutils;

import flm.b4a.archiver.ArchiverForB4A;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.application.Application;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Holds all state in static fields, so the single form and its handlers share one set of globals,
 * reached through mostCurrent and ba.
 */
public class main extends Application {
	public static main mostCurrent = new main();
	public static BA ba = new FxBA("", "", null);

	static {
		// Registers this class's handler methods with the runtime so that named events such as
		// "appstart" can be dispatched to them; under the debug shell it then raises the shell
		// start-up events.
		ba.loadHtSubs(main.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "", ba);
		}
	}

	public static Class<?> getObject() {
		return main.class;
	}

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * JavaFX entry point. Globals must be initialized before the form is built, because _appstart
	 * and the layout loader write into the static view fields.
	 */
	@Override
	public void start(final Stage stage) {
		try {
			// Turns off LCD subpixel text rendering for JavaFX, leaving grayscale antialiasing.
			System.setProperty("prism.lcdtext", "false");
			FxBA.application = this;
			// Sets the dip scale from the primary screen's DPI, which DipToCurrent later uses when
			// sizing queue panels.
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			initializeProcessGlobals();
			Form form = new Form();
			form.initWithStage(ba, stage, 860.0, 737.0);
			// Raises "appstart", which reaches _appstart with the form and the raw command-line
			// arguments. Any failure during start-up is printed and ends the process with exit
			// code 1.
			ba.raiseEvent(null, "appstart", form, getParameters().getRaw().toArray(new String[0]));
		} catch (Throwable t) {
			BA.printException(t, true);
			System.exit(1);
		}
	}

	public static Common __c = null;
	public static JFX _jfx = null;
	public static Form _mainform = null;
	public static swiftbutton _cmdconnect = null;
	public static swiftbutton _cmddisconnect = null;
	public static LabelWrapper _lblconnectionstatus = null;
	public static LabelWrapper _lblphoneip = null;
	public static PaneWrapper.ConcretePaneWrapper _pnlconnect = null;
	public static TextInputControlWrapper.TextFieldWrapper _txtip = null;
	public static B4XViewWrapper.XUI _xui = null;
	public static comms _comms = null;
	public static ComboBoxWrapper _cmblang = null;
	public static ComboBoxWrapper _cmbvoice = null;
	public static LabelWrapper _lbllang = null;
	public static LabelWrapper _lblpitch = null;
	public static LabelWrapper _lblvoice = null;
	public static PaneWrapper.ConcretePaneWrapper _pnltexttospeak = null;
	public static b4xseekbar _skbpitch = null;
	public static b4xseekbar _skbspeechrate = null;
	public static LabelWrapper _lblspeechrate = null;
	public static String _action = "";
	public static customlistview _clv2 = null;
	public static Map _langmap = null;
	public static Map _voicemap = null;
	public static boolean _pendingvoice = false;
	public static boolean _divideenabled = false;
	public static swiftbutton _cmdaddtoqeueu = null;
	public static swiftbutton _cmdplay = null;
	public static swiftbutton _cmdstop = null;
	public static String _selectedvoice = "";
	public static String _selectedlocale = "";
	public static String _selectedvoicename = "";
	public static List _synthsettings = null;
	public static List _queue = null;
	public static List _playlist = null;
	public static LabelWrapper _lbltexttospeak = null;
	public static TextInputControlWrapper.TextAreaWrapper _txttexttospeak = null;
	public static int _queueindex = 0;
	public static int _playindex = 0;
	public static int _synthcount = 0;
	public static ButtonWrapper _cmdpnldel = null;
	public static String _outputdir = "";
	public static LabelWrapper _lblpnlpitch = null;
	public static LabelWrapper _lblpnlpitchvalue = null;
	public static LabelWrapper _lblpnlspeachrate = null;
	public static LabelWrapper _lblpnlspeechratevalue = null;
	public static LabelWrapper _lblpnlsynthesizing = null;
	public static LabelWrapper _lblpnltexttospeak = null;
	public static LabelWrapper _lblpnltexttospeakvalue = null;
	public static LabelWrapper _lblpnlvoice = null;
	public static LabelWrapper _lblpnlvoicename = null;
	public static anotherprogressbar _prbpnlsynth = null;
	public static PaneWrapper.ConcretePaneWrapper _pnllistview = null;
	public static PaneWrapper.ConcretePaneWrapper _pnl = null;
	public static LabelWrapper _lblpnlnumber = null;
	public static swiftbutton _cmdstopsynthesizing = null;
	public static swiftbutton _cmdsynthesize = null;
	public static ImageViewWrapper _imgok = null;
	public static swiftbutton _cmddivideandaddtoqeueu = null;
	public static boolean _unlimited = false;
	public static swiftbutton _cmdaddrange = null;
	public static String _appversion = "";
	public static dateutils _dateutils = null;
	public static cssutils _cssutils = null;
	public static addrange _addrange = null;
	public static xuiviewsutils _xuiutils = null;
	private static boolean processGlobalsRun;
	private static byte[][] xorKeys;

	public static boolean _application_error(B4AException _error, String _stacktrace) throws Exception {
		return true;
	}

	/**
	 * Loads layout "1", which binds the form's views to the matching static fields. The message
	 * event is registered as "Received_Data", so every server message is delivered to
	 * _received_data. The lists are initialized here, before any button can add to them.
	 */
	public static String _appstart(Form _form1, String[] _args) throws Exception {
		_mainform = _form1;
		_mainform.getRootPane().LoadLayout(ba, "1");
		_mainform.setTitle("Sample Video Voicer " + _appversion);
		_mainform.Show();
		_setconnectedstate(false);
		_comms._initialize(ba);
		_comms._messagereceivedevent(getObject(), "Received_Data");
		_voicemap.Initialize();
		// Controls stay disabled until the server has sent its language list.
		_setcontrolsenabled(false);
		_synthsettings.Initialize();
		_queue.Initialize();
		_playlist.Initialize();
		_action = "Test";
		return "";
	}

	/**
	 * Queues every integer from _start to _end inclusive, counting down when _start is larger. For
	 * example, (5, 3) queues "5", "4" and "3". The view is rebuilt once at the end rather than
	 * after each item.
	 */
	public static String _addnumberrange(int _start, int _end) throws Exception {
		int _step = _start <= _end ? 1 : -1;
		for (int _i = _start; (_step > 0 && _i <= _end) || (_step < 0 && _i >= _end); _i += _step) {
			_queuetext(BA.NumberToString(_i));
		}
		_refreshqueueview();
		return "";
	}

	/**
	 * Finds the first occurrence of _st and of _en in _s and queues each single character between
	 * those two positions, both ends included, in either direction. For example, "abcdef" with "b"
	 * and "e" queues "b", "c", "d" and "e".
	 */
	public static String _addtextsegment(String _s, String _st, String _en) throws Exception {
		List _l = new List();
		_l.Initialize();
		int _si = _s.indexOf(_st);
		int _ei = _s.indexOf(_en);
		int _step = _si <= _ei ? 1 : -1;
		for (int _ii = _si; (_step > 0 && _ii <= _ei) || (_step < 0 && _ii >= _ei); _ii += _step) {
			_l.Add(_s.substring(_ii, _ii + 1));
		}
		for (int _kk = 0; _kk < _l.getSize(); _kk++) {
			_queuetext(BA.ObjectToString(_l.Get(_kk)));
		}
		_refreshqueueview();
		return "";
	}

	/**
	 * Snapshots the current locale, voice, pitch and rate together with the text into one JSON
	 * object string. Later slider or combo changes therefore do not affect items already queued.
	 */
	public static String _queuetext(String _t) throws Exception {
		Map _m = new Map();
		_m.Initialize();
		_m.Put("Locale", _selectedlocale);
		_m.Put("VoiceName", _selectedvoicename);
		_m.Put("Voice", _selectedvoice);
		// The seek bars hold tenths, so a value of 15 is stored as pitch 1.5.
		_m.Put("Pitch", _skbpitch._getvalue() / 10.0);
		_m.Put("SpeechRate", _skbspeechrate._getvalue() / 10.0);
		_m.Put("Text", _t);
		JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
		_jsong.Initialize(_m);
		_queue.Add(_jsong.ToString());
		return "";
	}

	public static String _clearlangitems() throws Exception {
		_cmblang.getItems().Clear();
		return "";
	}

	public static String _clearvoiceitems() throws Exception {
		_cmbvoice.getItems().Clear();
		return "";
	}

	public static String _clv2_scrollchanged(int _e) throws Exception {
		return "";
	}

	/**
	 * Reverse lookup: the combo shows display names, so the locale code is the _langmap key whose
	 * value equals the selection. The server's "LocaleSet" reply then triggers a "GetVoices"
	 * request in _received_data. An index of -1 occurs while the items are being cleared and is
	 * ignored.
	 */
	public static String _cmblang_selectedindexchanged(int _index, Object _selection) throws Exception {
		if (_index != -1) {
			String _s = BA.ObjectToString(_selection);
			BA.IterableList _keys = _langmap.Keys();
			for (int _ii = 0; _ii < _keys.getSize(); _ii++) {
				String _k = BA.ObjectToString(_keys.Get(_ii));
				if (_langmap.Get(_k).equals(_s)) {
					_selectedlocale = _k;
					// Clearing the playlist means no later reply in "Speak" mode can resend stale
					// settings.
					_playlist.Clear();
					_comms._senddata("Locale:" + _k);
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * The combo shows "Voice n" labels. _voicemap turns a label back into the raw voice string
	 * that is sent. _pendingvoice makes the following "VoiceSet" reply send the label as the voice
	 * name.
	 */
	public static String _cmbvoice_selectedindexchanged(int _index, Object _selection) throws Exception {
		if (_index != -1) {
			_pendingvoice = true;
			_selectedvoicename = BA.ObjectToString(_selection);
			_selectedvoice = BA.ObjectToString(_voicemap.Get(_selection));
			_playlist.Clear();
			_comms._senddata("Voice:" + BA.ObjectToString(_voicemap.Get(_selection)));
		}
		return "";
	}

	public static String _cmdaddrange_click() throws Exception {
		addrange._show();
		return "";
	}

	public static String _cmdaddtoqeueu_click() throws Exception {
		_queuetext(_txttexttospeak.getText());
		_refreshqueueview();
		return "";
	}

	public static String _cmdconnect_click() throws Exception {
		if (!Regex.IsMatch("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)", _txtip.getText())) {
			JFX.Msgbox2(_mainform, "This is not a valid IP.", "Warning", "", "", "", JFX.MSGBOX_WARNING);
			return "";
		}
		_action = "Test";
		_comms._connect(_txtip.getText(), 5555L);
		return "";
	}

	/**
	 * Puts the counter label back to the limited form and empties both combos, so a later
	 * connection starts from a fresh language list.
	 */
	public static String _cmddisconnect_click() throws Exception {
		_action = "Test";
		_lbltexttospeak.setText("Text To Speak (0/1500):");
		_comms._disconnect();
		_setconnectedstate(false);
		_setcontrolsenabled(false);
		_clearlangitems();
		_clearvoiceitems();
		return "";
	}

	/**
	 * Starts the asynchronous divide-and-queue routine. Control returns to the event loop while
	 * the text divisions are being computed.
	 */
	public static void _cmddivideandaddtoqeueu_click() throws Exception {
		ResumableSub_cmdDivideAndAddToQeueu_Click rsub = new ResumableSub_cmdDivideAndAddToQeueu_Click(null);
		rsub.resume(ba, null);
	}

	/**
	 * A state machine resumed by the runtime. It normalizes CRLF to LF and splits the text box
	 * into lines. For each line it waits for _gettextdivisions and appends the returned pieces to
	 * _l. Once all lines are processed, it queues every piece in order and refreshes the view
	 * once.
	 */
	public static class ResumableSub_cmdDivideAndAddToQeueu_Click extends BA.ResumableSub {
		public ResumableSub_cmdDivideAndAddToQeueu_Click(main parent) {
			this.parent = parent;
		}

		main parent;
		String _vbcrlf = "";
		String _stext = "";
		String[] _s = null;
		List _l = null;
		int _jj = 0;
		String _si = "";
		List _l2 = null;
		int _kk = 0;
		int _ii = 0;
		String _saddq = "";
		int step7;
		int limit7;
		int step10;
		int limit10;
		int step14;
		int limit14;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						// Builds the two-character CR+LF sequence so Windows line breaks are
						// collapsed before splitting on LF alone.
						_vbcrlf = BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(10));
						_stext = main._txttexttospeak.getText();
						_stext = _stext.replace(_vbcrlf, BA.ObjectToString(Common.Chr(10)));
						_s = Regex.Split(BA.ObjectToString(Common.Chr(10)), _stext);
						_l = new List();
						_l.Initialize();
						continue;
					case 1:
						this.state = 8;
						step7 = 1;
						limit7 = _s.length - 1;
						_jj = 0;
						this.state = 12;
						continue;
					case 3:
						this.state = 4;
						_si = _s[_jj];
						// Suspends here until the division routine calls ReturnFromResumableSub.
						// The routine resumes in state 14, where result[0] carries the list of
						// pieces.
						Common.WaitFor("complete", ba, this, main._gettextdivisions(_si, main._selectedlocale));
						this.state = 14;
						return;
					case 4:
						this.state = 7;
						step10 = 1;
						limit10 = _l2.getSize() - 1;
						_kk = 0;
						this.state = 15;
						continue;
					case 6:
						this.state = 16;
						_l.Add(_l2.Get(_kk));
						continue;
					case 7:
						this.state = 13;
						continue;
					case 8:
						this.state = 11;
						step14 = 1;
						limit14 = _l.getSize() - 1;
						_ii = 0;
						this.state = 17;
						continue;
					case 10:
						this.state = 18;
						_saddq = BA.ObjectToString(_l.Get(_ii));
						main._queuetext(_saddq);
						continue;
					case 11:
						this.state = -1;
						main._refreshqueueview();
						continue;
					case 12:
						this.state = 8;
						// Loop test for the outer loop over lines; when it fails, control falls
						// through to state 8, which queues the collected pieces.
						if ((step7 > 0 && _jj <= limit7) || (step7 < 0 && _jj >= limit7)) this.state = 3;
						continue;
					case 13:
						this.state = 12;
						_jj = 0 + _jj + step7;
						continue;
					case 14:
						this.state = 4;
						_l2 = (List) result[0];
						continue;
					case 15:
						this.state = 7;
						if ((step10 > 0 && _kk <= limit10) || (step10 < 0 && _kk >= limit10)) this.state = 6;
						continue;
					case 16:
						this.state = 15;
						_kk = 0 + _kk + step10;
						continue;
					case 17:
						this.state = 11;
						if ((step14 > 0 && _ii <= limit14) || (step14 < 0 && _ii >= limit14)) this.state = 10;
						continue;
					case 18:
						this.state = 17;
						_ii = 0 + _ii + step14;
						continue;
					default:
						continue;
				}
			}
		}
	}

	public static void _complete(List _l2) throws Exception {
	}

	/**
	 * Sends the speech settings and the text as five separate commands. Only the first is sent
	 * here; each server reply in "Speak" mode sends the next, and after the fifth the mode returns
	 * to "Test".
	 */
	public static String _cmdplay_click() throws Exception {
		if (_txttexttospeak.getText().length() == 0) {
			JFX.Msgbox2(_mainform, "You will have to insert some text in the textbox to speak it.", "Warning", "", "", "", JFX.MSGBOX_WARNING);
			return "";
		}
		_action = "Speak";
		_playlist.Clear();
		_playlist.Add("Locale:" + _selectedlocale);
		_playlist.Add("Voice:" + _selectedvoice);
		_playlist.Add("Pitch:" + BA.NumberToString(_skbpitch._getvalue() / 10.0));
		_playlist.Add("Rate:" + BA.NumberToString(_skbspeechrate._getvalue() / 10.0));
		_playlist.Add("Speak:" + _txttexttospeak.getText());
		// Starts at -1 because _playnextchunk increments before sending, so the first command sent
		// is at index 0.
		_playindex = -1;
		_playnextchunk();
		return "";
	}

	/**
	 * The list index is found from the delete button that raised the event, which lives inside one
	 * queue panel. The queue entry is removed only when the dialog returns POSITIVE.
	 */
	public static String _cmdpnldel_click() throws Exception {
		int _i = _clv2._getitemfromview(AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
		int _r = JFX.Msgbox2(_mainform, "This choice will delete this entry. Are you sure you want to delete it?", "Confirmation", "Yes", "", "", JFX.MSGBOX_CONFIRMATION);
		if (_r == DialogResponse.POSITIVE) {
			_queue.RemoveAt(_i);
			_refreshqueueview();
			if (_clv2._getsize() != 0) {
				// If the last item was removed, scrolls to the new last item. For example,
				// deleting index 4 of 5 leaves size 4, and 4 > 3 so the view scrolls to 3.
				if (_i > _clv2._getsize() - 1) {
					_clv2._scrolltoitem(_clv2._getsize() - 1);
				} else {
					// scroll to the item that took the deleted one's place
					_clv2._scrolltoitem(_i);
				}
			}
		}
		return "";
	}

	public static String _cmdstop_click() throws Exception {
		_comms._senddata("Stop");
		return "";
	}

	/**
	 * Switching back to "Test" makes _received_data stop calling _playnextqueued, so the queue
	 * halts after the reply in progress.
	 */
	public static String _cmdstopsynthesizing_click() throws Exception {
		_action = "Test";
		return "";
	}

	/**
	 * An empty result from the directory chooser, meaning the dialog was cancelled, aborts without
	 * changing state. Otherwise each queued JSON item expands into five commands: Locale, Voice,
	 * Pitch, Rate and Synth.
	 */
	public static String _cmdsynthesize_click() throws Exception {
		if (_queue.getSize() == 0) {
			JFX.Msgbox2(_mainform, "There is nothing added in the qeueu to synthesize.", "Warning", "", "", "", JFX.MSGBOX_WARNING);
			return "";
		}
		DirectoryChooserWrapper _sd = new DirectoryChooserWrapper();
		_sd.Initialize();
		_outputdir = _sd.Show(_mainform);
		if (_outputdir.equals("")) {
			return "";
		}
		_resetprogressbars();
		_synthsettings.Clear();
		for (int _ii = 0; _ii < _queue.getSize(); _ii++) {
			JSONParser _jp = new JSONParser();
			_jp.Initialize(BA.ObjectToString(_queue.Get(_ii)));
			Map _m1 = _jp.NextObject();
			_synthsettings.Add("Locale:" + BA.ObjectToString(_m1.Get("Locale")));
			_synthsettings.Add("Voice:" + BA.ObjectToString(_m1.Get("Voice")));
			_synthsettings.Add("Pitch:" + BA.ObjectToString(_m1.Get("Pitch")));
			_synthsettings.Add("Rate:" + BA.ObjectToString(_m1.Get("SpeechRate")));
			// The Synth command carries the 1-based item number and an underscore before the text.
			// For example, the second item with text "Hi" becomes "Synth:2_Hi".
			_synthsettings.Add("Synth:" + BA.NumberToString(_ii + 1) + "_" + BA.ObjectToString(_m1.Get("Text")));
		}
		_action = "Synth";
		// increased by one before the first item is sent
		_queueindex = -1;
		_synthcount = 0;
		_playnextqueued();
		return "";
	}

	/**
	 * Rebuilds every panel from _queue, so panel positions always match queue indexes after an add
	 * or delete.
	 */
	public static String _refreshqueueview() throws Exception {
		_clv2._clear();
		for (int _ii = 0; _ii < _queue.getSize(); _ii++) {
			_clv2._add(AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _buildqueueitem(_ii).getObject()), _ii);
		}
		return "";
	}

	/**
	 * LoadLayout rebinds the _lblpnl* static fields to the views of this new panel. That is why
	 * setting those fields right after the load fills in this panel and no earlier one.
	 */
	public static PaneWrapper.ConcretePaneWrapper _buildqueueitem(int _index) throws Exception {
		PaneWrapper.ConcretePaneWrapper _pnl2 = new PaneWrapper.ConcretePaneWrapper();
		_pnl2.Initialize(ba, "");
		_pnl2.LoadLayout(ba, "2");
		_pnl2.SetLayoutAnimated(0, 0.0, 0.0, Common.DipToCurrent(610), Common.DipToCurrent(228));
		JSONParser _jp = new JSONParser();
		_jp.Initialize(BA.ObjectToString(_queue.Get(_index)));
		Map _m1 = _jp.NextObject();
		_lblpnlvoicename.setText(BA.ObjectToString(_m1.Get("VoiceName")));
		_lblpnlpitchvalue.setText(BA.ObjectToString(_m1.Get("Pitch")));
		_lblpnlspeechratevalue.setText(BA.ObjectToString(_m1.Get("SpeechRate")));
		_lblpnltexttospeakvalue.setText(BA.ObjectToString(_m1.Get("Text")));
		_lblpnlnumber.setText("#" + BA.NumberToString(_index + 1));
		return _pnl2;
	}

	/**
	 * switchObjectToInt maps true to case 0 and false to case 1. When enabling, the divide button
	 * follows _divideenabled instead of _enabled, so it only turns on for servers that reported
	 * "level2".
	 */
	public static String _setcontrolsenabled(boolean _enabled) throws Exception {
		switch (BA.switchObjectToInt(_enabled, true, false)) {
			case 0: {
				_cmdaddtoqeueu._setenabled(_enabled);
				_cmdplay._setenabled(_enabled);
				_cmdstop._setenabled(_enabled);
				_cmdaddrange._setenabled(_enabled);
				_cmdsynthesize._setenabled(_enabled);
				_cmdstopsynthesizing._setenabled(_enabled);
				_cmddivideandaddtoqeueu._setenabled(_divideenabled);
				_cmblang.setEnabled(_enabled);
				_cmbvoice.setEnabled(_enabled);
				break;
			}
			case 1: {
				_cmdaddtoqeueu._setenabled(_enabled);
				_cmdplay._setenabled(_enabled);
				_cmdstop._setenabled(_enabled);
				_cmdaddrange._setenabled(_enabled);
				_cmdsynthesize._setenabled(_enabled);
				_cmdstopsynthesizing._setenabled(_enabled);
				_cmddivideandaddtoqeueu._setenabled(_enabled);
				_cmblang.setEnabled(_enabled);
				_cmbvoice.setEnabled(_enabled);
				break;
			}
			default:
				break;
		}
		return "";
	}

	/**
	 * Expects a bracketed, comma-separated list of locale codes. The first and last characters and
	 * all spaces are removed, and each code is mapped to its display name; unknown codes are only
	 * logged. For example, "[en_US, fr_FR]" adds "English (United States)" and "French (France)".
	 */
	public static String _populatelanguages(String _json) throws Exception {
		Common.Log(_json);
		_json = _json.substring(1, _json.length() - 1).replace(" ", "");
		Common.Log(_json);
		String[] _s = Regex.Split(",", _json);
		List _l = new List();
		_l.Initialize();
		for (String _k : _s) {
			if (_langmap.ContainsKey(_k)) {
				_l.Add(_langmap.Get(_k));
			} else {
				Common.Log(_k);
			}
		}
		// Sorts the display names ascending, so the combo order follows the names rather than the
		// order the server sent.
		_l.Sort(true);
		for (int _ii = 0; _ii < _l.getSize(); _ii++) {
			String _s2 = BA.ObjectToString(_l.Get(_ii));
			_cmblang.getItems().Add(_s2);
		}
		return "";
	}

	/**
	 * Parses a JSON array of voice strings whose fields are separated by "~". If the raw reply
	 * mentions "local" anywhere, case-insensitively, only voices whose second field ends in
	 * "local" are kept. Kept voices are numbered consecutively as "Voice 1", "Voice 2" and so on,
	 * and each label maps to its full raw string.
	 */
	public static String _populatevoices(String _json) throws Exception {
		JSONParser _jsonp = new JSONParser();
		_jsonp.Initialize(_json);
		boolean _addme = false;
		if (_json.toLowerCase().contains("local")) {
			_addme = true;
		}
		List _l = _jsonp.NextArray();
		_voicemap.Clear();
		_cmbvoice.getItems().Clear();
		int _ii = 0;
		for (int _jj = 0; _jj < _l.getSize(); _jj++) {
			String _i = BA.ObjectToString(_l.Get(_jj));
			String[] _parts = Regex.Split("~", _i);
			if (_addme) {
				if (_parts[1].endsWith("local")) {
					_ii++;
					_voicemap.Put("Voice " + BA.NumberToString(_ii), _i);
					_cmbvoice.getItems().Add("Voice " + BA.NumberToString(_ii));
				}
			} else {
				_ii++;
				_voicemap.Put("Voice " + BA.NumberToString(_ii), _i);
				_cmbvoice.getItems().Add("Voice " + BA.NumberToString(_ii));
			}
		}
		return "";
	}

	/**
	 * Starts the division state machine for one text and returns a wrapper the caller can WaitFor.
	 * The routine runs until its first Sleep before this method returns.
	 */
	public static Common.ResumableSubWrapper _gettextdivisions(String _texttospeak, String _slang) throws Exception {
		ResumableSub_GetTTSTextDivisions rsub = new ResumableSub_GetTTSTextDivisions(null, _texttospeak, _slang);
		rsub.resume(ba, null);
		return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	/**
	 * Splits one text into chunks that end on a sentence delimiter. For Chinese and Japanese the
	 * delimiter is "。" and each chunk holds up to three sentences. For other languages the
	 * delimiter is "." and each chunk is the longest run of up to about 1500 characters that ends
	 * at a delimiter. A Sleep(0) on each pass keeps the UI responsive. _slang needs at least two
	 * characters for the language prefix test.
	 */
	public static class ResumableSub_GetTTSTextDivisions extends BA.ResumableSub {
		public ResumableSub_GetTTSTextDivisions(main parent, String _texttospeak, String _slang) {
			this.parent = parent;
			this._texttospeak = _texttospeak;
			this._slang = _slang;
		}

		main parent;
		String _texttospeak;
		String _slang;
		List _srettxt = null;
		String _sdelimeter = "";
		int _textlengthfordivisions = 0;
		int _iu = 0;
		int _icount = 0;
		boolean _bexit = false;
		int _iu2 = 0;
		int _ii = 0;
		int _iend = 0;
		int step25;
		int limit25;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;
					case 0:
						this.state = 1;
						_srettxt = new List();
						_srettxt.Initialize();
						_sdelimeter = "";
						_texttospeak = _texttospeak.trim();
						_textlengthfordivisions = 1500;
						continue;
					case 1:
						this.state = 6;
						switch (BA.switchObjectToInt(_slang.toLowerCase().substring(0, 2), "zh", "ja")) {
							case 0:
							case 1:
								this.state = 3;
								continue;
							default:
								this.state = 5;
								continue;
						}
					case 3:
						this.state = 6;
						_sdelimeter = "。";
						continue;
					case 5:
						this.state = 6;
						_sdelimeter = ".";
						continue;
					case 6:
						this.state = 9;
						// Appends a delimiter when missing, so the final sentence always ends with
						// one and the last chunk closes on a delimiter.
						if (!_texttospeak.endsWith(_sdelimeter)) this.state = 8;
						continue;
					case 8:
						this.state = 9;
						_texttospeak = _texttospeak + _sdelimeter;
						continue;
					case 9:
						this.state = 51;
						switch (BA.switchObjectToInt(_slang.toLowerCase().substring(0, 2), "zh", "ja")) {
							case 0:
							case 1:
								this.state = 11;
								continue;
							default:
								this.state = 33;
								continue;
						}
					case 11:
						this.state = 12;
						// Three-sentence branch. _iu marks the chunk start and _iu2 the last
						// delimiter taken. _iu2 is not reset between chunks, so each search
						// continues from the previous chunk's end.
						_iu = 0;
						_icount = 0;
						_bexit = false;
						_iu2 = _iu;
						continue;
					case 12:
						this.state = 31;
						this.state = 14;
						continue;
					case 14:
						this.state = 15;
						Common.Sleep(ba, this, 0);
						this.state = 52;
						return;
					case 15:
						this.state = 22;
						step25 = 1;
						limit25 = 3;
						_ii = 1;
						this.state = 53;
						continue;
					case 17:
						this.state = 18;
						continue;
					case 18:
						this.state = 21;
						// Stops once no character remains after _iu2. For example, with
						// "A。B。C。D。", the first pass takes delimiters at 1, 3 and 5 and adds
						// "A。B。C。". The next pass takes 7, then finds 8 > 7 and adds "D。" before
						// finishing.
						if (_iu2 + 1 > _texttospeak.length() - 1) this.state = 20;
						continue;
					case 20:
						this.state = 21;
						_bexit = true;
						this.state = 22;
						continue;
					case 21:
						this.state = 54;
						_iu2 = _texttospeak.indexOf(_sdelimeter, _iu2 + 1);
						continue;
					case 22:
						this.state = 25;
						if (!_texttospeak.substring(_iu, _iu2 + 1).equals("")) this.state = 24;
						continue;
					case 24:
						this.state = 25;
						_srettxt.Add(_texttospeak.substring(_iu, _iu2 + 1));
						_icount++;
						_iu = _iu2 + 1;
						continue;
					case 25:
						this.state = 30;
						if (_bexit) this.state = 27;
						continue;
					case 27:
						this.state = 30;
						this.state = 31;
						continue;
					case 30:
						this.state = 12;
						continue;
					case 31:
						this.state = 51;
						continue;
					case 33:
						this.state = 34;
						_iu = 0;
						// Window branch. _iend is the farthest index the current chunk may reach,
						// starting at 1500 characters from the chunk start.
						_iend = _textlengthfordivisions;
						_icount = 0;
						_bexit = false;
						_iu2 = 0;
						continue;
					case 34:
						this.state = 50;
						this.state = 36;
						continue;
					case 36:
						this.state = 37;
						Common.Sleep(ba, this, 0);
						this.state = 55;
						return;
					case 37:
						this.state = 40;
						// last block
						if (_iend > _texttospeak.length() - 1) this.state = 39;
						continue;
					case 39:
						this.state = 40;
						_iend = _texttospeak.length() - 1;
						_bexit = true;
						continue;
					case 40:
						this.state = 41;
						// Cuts at the last delimiter inside the window. If there is none after the
						// chunk start, the chunk is cut hard at the window end. For example, in a
						// 2000-character text with a "." at 1200, the chunks are 0–1200 and
						// 1201–1999.
						_iu2 = _texttospeak.lastIndexOf(_sdelimeter, _iend);
						if (_iu2 < _iu) _iu2 = _iend;
						continue;
					case 41:
						this.state = 44;
						if (!_texttospeak.substring(_iu, _iu2 + 1).equals(".")) this.state = 43;
						continue;
					case 43:
						this.state = 44;
						_srettxt.Add(_texttospeak.substring(_iu, _iu2 + 1));
						_icount++;
						_iu = _iu2 + 1;
						// The next window starts right after the cut and extends a further 1500
						// characters.
						_iend = _iu2 + 1 + _textlengthfordivisions;
						continue;
					case 44:
						this.state = 49;
						if (_bexit) this.state = 46;
						continue;
					case 46:
						this.state = 49;
						this.state = 50;
						continue;
					case 49:
						this.state = 34;
						continue;
					case 50:
						this.state = 51;
						continue;
					case 51:
						this.state = -1;
						// Hands the chunk list back to the waiting caller, which receives it as
						// result[0].
						Common.ReturnFromResumableSub(this, _srettxt);
						return;
					case 52:
						this.state = 15;
						continue;
					case 53:
						this.state = 22;
						if ((step25 > 0 && _ii <= limit25) || (step25 < 0 && _ii >= limit25)) this.state = 17;
						continue;
					case 54:
						this.state = 53;
						_ii = 0 + _ii + step25;
						continue;
					case 55:
						this.state = 37;
						continue;
					default:
						continue;
				}
			}
		}
	}

	/**
	 * Sends the next _synthsettings command each time it is called, which happens once per server
	 * reply in "Synth" mode. When the list is used up, the mode returns to "Test".
	 */
	public static String _playnextqueued() throws Exception {
		// more items left to send
		if (_queueindex + 1 <= _synthsettings.getSize() - 1) {
			_queueindex++;
			String _sitem = BA.ObjectToString(_synthsettings.Get(_queueindex));
			// _synthcount counts Synth commands sent so far, so it is the 1-based position of the
			// queue panel being produced. _markqueueitemdone relies on the same value to find its
			// panel.
			if (_sitem.startsWith("Synth:")) {
				_synthcount++;
				// scroll until the item being synthesized is visible
				_clv2._scrolltoitem(_synthcount - 1);
				PaneWrapper.ConcretePaneWrapper _pnl2 = AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), _clv2._getpanel(_synthcount - 1).getObject());
				BA.IterableList _views = _pnl2.GetAllViewsRecursive();
				for (int _ii = 0; _ii < _views.getSize(); _ii++) {
					B4XViewWrapper _v2 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _views.Get(_ii));
					// Shows any hidden labels in the active panel. Hidden views tagged with a
					// progress bar are set to indeterminate with value 100 while the item is being
					// synthesized.
					if (_v2.getObjectOrNull() instanceof Label && !_v2.getVisible()) {
						_v2.setVisible(true);
					}
					try {
						if (_v2.getTag() instanceof anotherprogressbar && !_v2.getVisible()) {
							anotherprogressbar _pb = (anotherprogressbar) _v2.getTag();
							_pb._setindeterminate(true);
							_pb._setvalue(100);
						}
					} catch (Exception e) {
						ba.setLastException(e);
						Common.Log(BA.ObjectToString(Common.LastException(ba)));
					}
				}
			}
			// send the command to the server
			_comms._senddata(_sitem);
		} else {
			_action = "Test";
		}
		return "";
	}

	/**
	 * Sends the next playlist command. The index is incremented before use, so it always points at
	 * the last command sent.
	 */
	public static String _playnextchunk() throws Exception {
		if (_playindex + 1 <= _playlist.getSize() - 1) {
			_playindex++;
			_comms._senddata(BA.ObjectToString(_playlist.Get(_playindex)));
		} else {
			_action = "Test";
		}
		return "";
	}

	/**
	 * Runs every module's global initializer once per process; the flag makes repeat calls do
	 * nothing.
	 */
	public static void initializeProcessGlobals() {
		if (!processGlobalsRun) {
			processGlobalsRun = true;
			try {
				dateutils._process_globals();
				cssutils._process_globals();
				_process_globals();
				addrange._process_globals();
				xuiviewsutils._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	// XORs the bytes with the package name, a fixed key and a key built from the seed
	public static String decodeString(byte[] _b, int _seed) throws Exception {
		// Builds a four-byte key from the seed in big-endian order. The input array is then XORed
		// in place with the package name bytes, the second key and this four-byte key in turn,
		// each key repeating over the array's length, and the result is read as UTF-8.
		int _key = _seed / 4 + 478907;
		if (xorKeys == null) {
			xorKeys = new byte[3][];
			xorKeys[0] = BA.packageName.getBytes("UTF8");
			xorKeys[1] = "".getBytes("UTF8");
		}
		xorKeys[2] = new byte[] {(byte) (_key >>> 24), (byte) (_key >>> 16), (byte) (_key >>> 8), (byte) _key};
		try {
			for (int _k = 0; _k < 3; _k++) {
				for (int _j = 0; _j < _b.length; _j++) {
					_b[_j] ^= xorKeys[_k][_j % xorKeys[_k].length];
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return new String(_b, "UTF8");
	}

	/**
	 * Creates fresh wrappers for every view field, so LoadLayout has objects to bind to. It also
	 * sets both indexes to -1, the value the "increment then send" helpers expect.
	 */
	public static String _process_globals() throws Exception {
		_jfx = new JFX();
		_mainform = new Form();
		_cmdconnect = new swiftbutton();
		_cmddisconnect = new swiftbutton();
		_lblconnectionstatus = new LabelWrapper();
		_lblphoneip = new LabelWrapper();
		_pnlconnect = new PaneWrapper.ConcretePaneWrapper();
		_txtip = new TextInputControlWrapper.TextFieldWrapper();
		_xui = new B4XViewWrapper.XUI();
		_comms = new comms();
		_cmblang = new ComboBoxWrapper();
		_cmbvoice = new ComboBoxWrapper();
		_lbllang = new LabelWrapper();
		_lblpitch = new LabelWrapper();
		_lblvoice = new LabelWrapper();
		_pnltexttospeak = new PaneWrapper.ConcretePaneWrapper();
		_skbpitch = new b4xseekbar();
		_skbspeechrate = new b4xseekbar();
		_lblspeechrate = new LabelWrapper();
		_action = decodeString(new byte[] {}, 291788);
		_clv2 = new customlistview();
		// Maps each supported locale code to the display name shown in the language combo.
		// _populatelanguages and the language handler look names up in both directions through
		// this map.
		_langmap = Common.createMap(new Object[] {"ar_EG", "Arabic (Egypt)", "zh_CN", "Chinese (China)", "zh_TW", "Chinese (Taiwan)", "nl_NL", "Dutch (Netherlands)", "en_AU", "English (Australia)", "en_IN", "English (India)", "en_GB", "English (United Kingdom)", "en_US", "English (United States)", "fr_CA", "French (Canada)", "fr_FR", "French (France)", "de_DE", "German (Germany)", "hi_IN", "Hindi (India)", "it_IT", "Italian (Italy)", "ja_JP", "Japanese (Japan)", "ko_KR", "Korean (South Korea)", "pl_PL", "Polish (Poland)", "pt_BR", "Portuguese (Brazil)", "ru_RU", "Russian (Russia)", "es_ES", "Spanish (Spain)", "es_US", "Spanish (United States)", "tr_TR", "Turkish (Turkey)"});
		_voicemap = new Map();
		_pendingvoice = false;
		_divideenabled = false;
		_cmdaddtoqeueu = new swiftbutton();
		_cmdplay = new swiftbutton();
		_cmdstop = new swiftbutton();
		_selectedvoice = "";
		_selectedlocale = "";
		_selectedvoicename = "";
		_synthsettings = new List();
		_queue = new List();
		_playlist = new List();
		_lbltexttospeak = new LabelWrapper();
		_txttexttospeak = new TextInputControlWrapper.TextAreaWrapper();
		_queueindex = -1;
		_playindex = -1;
		_synthcount = 0;
		_cmdpnldel = new ButtonWrapper();
		_outputdir = "";
		_lblpnlpitch = new LabelWrapper();
		_lblpnlpitchvalue = new LabelWrapper();
		_lblpnlspeachrate = new LabelWrapper();
		_lblpnlspeechratevalue = new LabelWrapper();
		_lblpnlsynthesizing = new LabelWrapper();
		_lblpnltexttospeak = new LabelWrapper();
		_lblpnltexttospeakvalue = new LabelWrapper();
		_lblpnlvoice = new LabelWrapper();
		_lblpnlvoicename = new LabelWrapper();
		_prbpnlsynth = new anotherprogressbar();
		_pnllistview = new PaneWrapper.ConcretePaneWrapper();
		_pnl = new PaneWrapper.ConcretePaneWrapper();
		_lblpnlnumber = new LabelWrapper();
		_cmdstopsynthesizing = new swiftbutton();
		_cmdsynthesize = new swiftbutton();
		_imgok = new ImageViewWrapper();
		_cmddivideandaddtoqeueu = new swiftbutton();
		_unlimited = false;
		_cmdaddrange = new swiftbutton();
		_appversion = decodeString(new byte[] {}, 62722);
		return "";
	}

	/**
	 * Dispatches one server message. "Connected" and "ServerInfo:" are handled in every mode and
	 * chain into "GetInfo" and "GetLanguages". The rest depends on _action. Because each next
	 * command is sent only from here, a missing reply stalls the play or synth sequence.
	 */
	public static String _received_data(String _data) throws Exception {
		if (_data.startsWith("Connected")) {
			_setconnectedstate(true);
			_comms._senddata("GetInfo");
		}
		if (_data.startsWith("ServerInfo:")) {
			// The text after "ServerInfo:" is split on underscores. A first field containing
			// "level2" lifts the 1500-character limit and enables dividing; any other "level"
			// value restores the limit.
			String[] _parts = Regex.Split("_", _data.substring(11));
			if (_parts[0].toLowerCase().contains("level")) {
				if (_parts[0].toLowerCase().contains("level2")) {
					_divideenabled = true;
					_unlimited = true;
					_lbltexttospeak.setText("Text To Speak (0/unlimited):");
				} else {
					_divideenabled = false;
					_unlimited = false;
				}
			}
			_comms._senddata("GetLanguages");
		}
		// switchObjectToInt returns the index of the matching string, so "Test" is case 0, "Speak"
		// is case 1 and "Synth" is case 2.
		switch (BA.switchObjectToInt(_action, "Test", "Speak", "Synth")) {
			case 0:
				if (_data.startsWith("Languages:")) {
					_populatelanguages(_data.substring(10));
					_setcontrolsenabled(true);
				}
				if (_data.startsWith("LocaleSet")) {
					_comms._senddata("GetVoices");
				}
				if (_data.startsWith("VoiceList:")) {
					_populatevoices(_data.substring(10));
				}
				// Only a voice change made from the combo sends the voice name, using the label at
				// the combo's current index.
				if (_data.startsWith("VoiceSet") && _pendingvoice) {
					_pendingvoice = false;
					_comms._senddata("VoiceName:" + BA.ObjectToString(_cmbvoice.getItems().Get(_cmbvoice.getSelectedIndex())));
				}
				break;
			case 1: {
				_playnextchunk();
				break;
			}
			case 2:
				// Marks the current panel done before saving, using the same _synthcount as when
				// the item was sent.
				if (_data.startsWith("WavBase64:")) {
					_markqueueitemdone();
					_saveWAVfromBase64(_data.substring(10));
				}
				// "Synthesizing" is a progress notice and does not advance the queue. Every other
				// reply, including "WavBase64:", sends the next command.
				if (!_data.startsWith("Synthesizing")) {
					_playnextqueued();
				}
				break;
			default:
				break;
		}
		return "";
	}

	/**
	 * The Base64 payload is a zip archive. It is written to a "Temp" folder inside the output
	 * folder and extracted into the output folder only if no entry resolves outside it. The
	 * temporary zip is deleted whether or not it was extracted.
	 */
	public static String _saveWAVfromBase64(String _sbase64string) throws Exception {
		Common.Log("Base64.Length=" + BA.NumberToString(_sbase64string.length()));
		byte[] _b = new StringUtils().DecodeBase64(_sbase64string);
		Common.Log(BA.NumberToString(_b.length));
		String _tempdir = File.Combine(_outputdir, "Temp");
		if (!File.Exists(_tempdir, "")) {
			File.MakeDir(_outputdir, "Temp");
		}
		DateTime.setDateFormat("");
		// The zip is named from DateTime.Date of the current time plus ".zip". The file is opened
		// with append set to false, so an existing file of that name is overwritten.
		String _szipfile = DateTime.Date(DateTime.getNow()) + ".zip";
		File.OutputStreamWrapper _out = File.OpenOutput(_tempdir, _szipfile, false);
		_out.WriteBytes(_b, 0, _b.length);
		_out.Flush();
		_out.Close();
		boolean _inside = _zipentriesinside(_tempdir, _szipfile, _outputdir);
		if (_inside) {
			new ArchiverForB4A().UnZip(ba, _tempdir, _szipfile, _outputdir, "");
		}
		File.Delete(_tempdir, _szipfile);
		if (_inside) {
			Common.Log("Saved the wav file");
		} else {
			Common.Log("Archive not extracted: an entry points outside the output folder");
		}
		return "";
	}

	/**
	 * Resolves each entry name against the canonical target folder and rejects the archive if any
	 * resolved path leaves it. For example, an entry named "../x.wav" resolves to the parent
	 * folder and returns false. The ZipFile is closed by try-with-resources on every path.
	 */
	private static boolean _zipentriesinside(String _zipdir, String _zipname, String _target) throws Exception {
		java.io.File _base = new java.io.File(_target).getCanonicalFile();
		try (ZipFile _zf = new ZipFile(new java.io.File(_zipdir, _zipname))) {
			Enumeration<? extends ZipEntry> _entries = _zf.entries();
			while (_entries.hasMoreElements()) {
				java.io.File _f = new java.io.File(_base, _entries.nextElement().getName()).getCanonicalFile();
				if (!_f.toPath().startsWith(_base.toPath())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The label is also wrapped as a B4XView so its background and text colours can be set. Case 0
	 * is true (connected) and case 1 is false (disconnected).
	 */
	public static String _setconnectedstate(boolean _state) throws Exception {
		B4XViewWrapper _lbl = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _lblconnectionstatus.getObject());
		switch (BA.switchObjectToInt(_state, true, false)) {
			case 0: {
				_lblconnectionstatus.setText("Connected");
				_cmddisconnect._setenabled(true);
				_cmdconnect._setenabled(false);
				// Connected uses a light green background with darker green text.
				_lbl.setColor(B4XViewWrapper.XUI.Color_ARGB(255, 202, 255, 202));
				_lbl.setTextColor(B4XViewWrapper.XUI.Color_ARGB(255, 0, 170, 0));
				break;
			}
			case 1: {
				_lblconnectionstatus.setText("Disconnected");
				_cmddisconnect._setenabled(false);
				_cmdconnect._setenabled(true);
				_lbl.setColor(B4XViewWrapper.XUI.Color_ARGB(255, 255, 202, 202));
				// red
				_lbl.setTextColor(-65536);
				break;
			}
			default:
				break;
		}
		return "";
	}

	/**
	 * Runs before a new synth pass. Visible progress bars in every queue panel stop spinning, and
	 * ImageViews tagged "imgOk" are hidden so no item shows as done.
	 */
	public static String _resetprogressbars() throws Exception {
		for (int _ii = 0; _ii < _clv2._getsize(); _ii++) {
			B4XViewWrapper _pnl2 = _clv2._getpanel(_ii);
			BA.IterableList _views = _pnl2.GetAllViewsRecursive();
			for (int _jj = 0; _jj < _views.getSize(); _jj++) {
				B4XViewWrapper _v2 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _views.Get(_jj));
				try {
					if (_v2.getTag() instanceof anotherprogressbar && _v2.getVisible()) {
						((anotherprogressbar) _v2.getTag())._setindeterminate(false);
					}
				} catch (Exception e) {
					ba.setLastException(e);
					Common.Log(BA.ObjectToString(Common.LastException(ba)));
				}
				if (_v2.getObjectOrNull() instanceof ImageView && _v2.getTag().equals("imgOk")) {
					_v2.setVisible(false);
				}
			}
		}
		return "";
	}

	/**
	 * Marks the panel at _synthcount - 1 as finished. Its visible progress bar is set to
	 * determinate at 100, and the view tagged "imgOk" is shown.
	 */
	public static String _markqueueitemdone() throws Exception {
		PaneWrapper.ConcretePaneWrapper _pnl2 = AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), _clv2._getpanel(_synthcount - 1).getObject());
		BA.IterableList _views = _pnl2.GetAllViewsRecursive();
		for (int _ii = 0; _ii < _views.getSize(); _ii++) {
			B4XViewWrapper _v2 = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _views.Get(_ii));
			try {
				if (_v2.getTag() instanceof anotherprogressbar && _v2.getVisible()) {
					anotherprogressbar _pb = (anotherprogressbar) _v2.getTag();
					_pb._setindeterminate(false);
					_pb._setvalue(100);
				}
			} catch (Exception e) {
				ba.setLastException(e);
				Common.Log(BA.ObjectToString(Common.LastException(ba)));
			}
			if (_v2.getTag().equals("imgOk") && !_v2.getVisible()) {
				_v2.setVisible(true);
			}
		}
		return "";
	}

	/**
	 * The label shows the seek bar value in tenths. For example, 15 is shown as "Pitch (1.5) : ",
	 * the same scale _queuetext stores.
	 */
	public static String _skbpitch_valuechanged(int _newvalue) throws Exception {
		_lblpitch.setText("Pitch (" + BA.NumberToString(_skbpitch._getvalue() / 10.0) + ") : ");
		return "";
	}

	public static String _skbspeechrate_valuechanged(int _value) throws Exception {
		_lblspeechrate.setText("Speech Rate (" + BA.NumberToString(_skbspeechrate._getvalue() / 10.0) + ") : ");
		return "";
	}

	/**
	 * Keeps the text box within 1500 characters unless the server allows unlimited text. It also
	 * replaces underscores with spaces and updates the counter label.
	 */
	public static String _txttexttospeak_textchanged(String _oldtext, String _newtext) throws Exception {
		// maximum length unless unlimited
		int _maxvalue = 1500;
		// First guard: with the limited label showing and no unlimited mode, text over 1500
		// characters is cut to its first 1500 characters. For example, pasting 1600 characters
		// keeps 1500.
		if (_lbltexttospeak.getText().contains("/1500") && !_unlimited && _newtext.length() > _maxvalue) {
			_txttexttospeak.setText(_txttexttospeak.getText().substring(0, _maxvalue));
			return "";
		}
		// underscores are replaced with spaces
		if (_txttexttospeak.getText().contains("_")) {
			int _pt = _txttexttospeak.getSelectionStart();
			int _end = _txttexttospeak.getSelectionEnd();
			_txttexttospeak.setText(_txttexttospeak.getText().replace("_", " "));
			// keep the cursor position
			_txttexttospeak.SetSelection(_pt, _end);
		}
		// Second guard: longer text in limited mode is reverted to the previous text and the
		// counter shows the old length; otherwise the counter shows the new length.
		if (_newtext.length() > _maxvalue) {
			if (_unlimited) {
				_lbltexttospeak.setText("Text To Speak (" + BA.NumberToString(_newtext.length()) + "/unlimited):");
			} else {
				_lbltexttospeak.setText("Text To Speak (" + BA.NumberToString(_oldtext.length()) + "/1500):");
				_txttexttospeak.setText(_oldtext);
				int _pt = _txttexttospeak.getSelectionStart();
				int _end = _txttexttospeak.getSelectionEnd();
				_txttexttospeak.SetSelection(_pt, _end);
			}
		} else if (_unlimited) {
			_lbltexttospeak.setText("Text To Speak (" + BA.NumberToString(_newtext.length()) + "/unlimited):");
		} else {
			_lbltexttospeak.setText("Text To Speak (" + BA.NumberToString(_newtext.length()) + "/1500):");
		}
		return "";
	}
}

/*
 * Shows a modal window for the two ends of a range and passes them to main. Two digit strings go
 * to _addnumberrange as ints, and two single letters go to _addtextsegment with an
 * uppercase-then-lowercase alphabet. Anything else warns and keeps the window open.
 * _process_globals must build the shared widgets before _show, which blocks in ShowAndWait until
 * _cmdadd_click closes the form.
 */
package dhqi.vvprog;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.TextInputControlWrapper;

public class addrange {
	public static BA ba = new FxBA(BA.packageName, "addrange", null);

	static {
		ba.loadHtSubs(addrange.class);
	}

	public static Form _frm = null;
	public static TextInputControlWrapper.TextFieldWrapper _txtfrom = null;
	public static TextInputControlWrapper.TextFieldWrapper _txtto = null;
	public static ButtonWrapper _cmdadd = null;

	public static String _process_globals() throws Exception {
		_frm = new Form();
		_txtfrom = new TextInputControlWrapper.TextFieldWrapper();
		_txtto = new TextInputControlWrapper.TextFieldWrapper();
		_cmdadd = new ButtonWrapper();
		return "";
	}

	public static String _show() throws Exception {
		_frm.Initialize(ba, "frm", 260.0, 100.0);
		_frm.getRootPane().LoadLayout(ba, "addrange");
		_frm.setTitle("Add Range");
		_frm.ShowAndWait();
		return "";
	}

	public static String _cmdadd_click() throws Exception {
		String _from = _txtfrom.getText();
		String _to = _txtto.getText();
		// IsMatch tests the whole text, so "12" passes but "12a" or "" does not. The letter test
		// takes exactly one letter per field: "a" and "c" pass, "ab" does not.
		if (Regex.IsMatch("\\d+", _from) && Regex.IsMatch("\\d+", _to)) {
			// A digit run beyond int range parses to a double that the cast clamps, so
			// "99999999999" becomes 2147483647.
			main._addnumberrange((int) BA.ObjectToNumber(_from), (int) BA.ObjectToNumber(_to));
		} else if (Regex.IsMatch("[A-Za-z]", _from) && Regex.IsMatch("[A-Za-z]", _to)) {
			main._addtextsegment("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", _from, _to);
		} else {
			JFX.Msgbox2(_frm, "Enter two whole numbers or two letters.", "Warning", "", "", "", JFX.MSGBOX_WARNING);
			return "";
		}
		_frm.Close();
		return "";
	}
}

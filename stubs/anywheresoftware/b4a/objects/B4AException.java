// Stand-in for the B4J runtime's B4AException.
package anywheresoftware.b4a.objects;

public class B4AException extends Exception {
}

package android.support.c.a;

import com.badlogic.gdx.Input.TextInputListener;
import com.elrarel.keyboard.TextInputHandler;

/**
 * Keeps the platform's text-input dialog handed in by the host activity, and the names of the item
 * grades and of the granted option.
 */
public final class g {
	private static TextInputHandler handler;

	public static void a(TextInputHandler textInputHandler) {
		handler = textInputHandler;
	}

	/** Opens the platform dialog; the entered text goes to the listener. */
	public static void a(TextInputListener listener, String title, String text, String hint) {
		handler.showTextInput(listener, title, text, hint);
	}

	/** Option 105: the skill it grants. */
	public static String a() {
		return "Kỹ năng ";
	}

	public static String b() {
		return "Thường";
	}

	public static String c() {
		return "Tốt";
	}

	public static String d() {
		return "Hiếm";
	}

	public static String e() {
		return "Sử thi";
	}

	public static String f() {
		return "Huyền thoại";
	}
}

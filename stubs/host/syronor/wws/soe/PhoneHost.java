package syronor.wws.soe;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the phone, as the start command: mvn -B -q test -Dtest=PhoneHost -Dinput=FILE.
 * It reads the input file, one command a line: key NAME down|up (NAME from KeyEvent.KEYCODE_NAME),
 * tap X Y, wait N (logic frames), pause, resume, focus off|on. It prints the game's log and ends
 * by pausing, stopping and destroying the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost extends Phone {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		start();
		try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("input")))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] w = line.trim().split("\\s+");
				System.out.println("> " + line.trim());
				switch (w[0]) {
					case "key":
						key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]), w[2].equals("down"));
						break;
					case "tap":
						tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
						break;
					case "wait":
						frames(Integer.parseInt(w[1]));
						break;
					case "pause":
						pause();
						break;
					case "resume":
						resume();
						break;
					case "focus":
						focus(w[1].equals("on"));
						break;
				}
			}
		}
		System.out.println("finishing: " + (controller.get().isFinishing() ? "the game has ended" : "the game was running"));
	}
}

import static org.junit.Assert.*;

import org.junit.Test;

public class FrontEndTest {

	@Test
	public void startsWithLogoThenSplashThenMenu() throws Exception {
		CMidlet m = Host.midlet();
		GameScreen s = m.screen;
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 1000 && Host.state(s) != 3; i++) {
			String st = "" + Host.state(s);
			if (seen.length() == 0 || seen.charAt(seen.length() - 1) != st.charAt(0))
				seen.append(st);
			Thread.sleep(20);
		}
		assertEquals("123", seen.append(Host.state(s)).toString());
	}
}

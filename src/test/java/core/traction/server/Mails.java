package core.traction.server;

import com.icegreen.greenmail.junit5.GreenMailExtension;

import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The mails a test's GreenMail received: listeners queued by earlier tests may still mail, so a test picks its own by subject. */
public final class Mails {
	private Mails() {
	}

	/** The mails with one of the subjects, in order, once there are n of them or five seconds have passed. */
	public static List<MimeMessage> await(GreenMailExtension mail, int n, String... subjects) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			List<MimeMessage> got = new ArrayList<>();
			for (MimeMessage m : mail.getReceivedMessages()) {
				if (Set.of(subjects).contains(m.getSubject())) {
					got.add(m);
				}
			}
			if (got.size() >= n || System.currentTimeMillis() > end) {
				return got;
			}
			Thread.sleep(50);
		}
	}
}

/*
 * Checks that a member-list reply cut off inside a tag still ends parsing, keeping only the
 * complete first ID.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

public class MemberListParserTest {

	/**
	 * A parser stuck at the end of the stream fails here.
	 */
	@Test(timeout = 5000)
	public void replyThatEndsEarlyStopsTheParser() {
		Vector members = MemberListParser.parseMembers(new ByteArrayInputStream(
				"<chatResponce><state>joined</state><memberID>1</memberID><memberID>2".getBytes()));
		assertEquals(1, members.size());
		assertEquals("1", members.elementAt(0));
	}
}

/*
 * Checks that FenraDexConfig.MakeUpString writes each account as a name line followed by a
 * password line, and that Split reads the same pairs back.
 */
package com.FenraDex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/** The saved-accounts format that the login screens keep in FenraDexStore. */
public class FenraDexConfigTest {
	@Test
	public void accountsSurviveTheRoundTripAndAnUnfinishedTailIsDropped() {
		ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
		accounts.add(new AccountInfo("a", "1"));
		accounts.add(new AccountInfo("b", "2"));
		String saved = FenraDexConfig.MakeUpString(accounts);
		assertEquals("a\n1\nb\n2\n", saved);
		ArrayList<AccountInfo> read = FenraDexConfig.Split(saved);
		assertEquals(2, read.size());
		assertEquals("b", read.get(1).name);
		assertEquals("2", read.get(1).pass);
		// Split keeps only complete pairs: a missing final newline, or a name with no password
		// line, drops the last account, and an empty string gives no accounts.
		assertEquals(1, FenraDexConfig.Split("a\n1\nb\n2").size());
		assertEquals(1, FenraDexConfig.Split("a\n1\nb\n").size());
		assertEquals(0, FenraDexConfig.Split("").size());
	}
}

/*
 * Checks pure helpers against fixed inputs and outputs: the Md5 and MD5Utils digests, FileUtil's
 * size text and recursive deletion, and NumberUtil's price, phone and numeral rules.
 */
package com.dravovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** Md5 digests, file size text and folder deletion, price formatting. */
public class UtilsRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void md5GivesKnownDigests() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.stringify(new Md5("abc").getDigest()));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.encryptStrByMd5("abc"));
		// Each byte becomes two hex digits with its leading zero kept, and 0xa0 prints as a0
		// although the byte is negative.
		assertEquals("0fa0", Md5.stringify(new byte[] { 0x0f, (byte) 0xa0 }));
		// RFC 2202 HMAC-MD5 test case 2
		assertEquals("750c783e6ab0b503eaa86e310a5db738", MD5Utils.getHMACMD5Str("what do ya want for nothing?", "Jefe"));
	}

	@Test
	public void fileSizeTextAndFolderDeletion() throws Exception {
		assertEquals("1023B", FileUtil.FormetFileSize(1023));
		assertEquals("1.00KB", FileUtil.FormetFileSize(1024));
		// 3/2 MiB is 1572864 bytes, which is 1.5 in MB units, shown with two decimals; the 2L
		// keeps 2 GiB from overflowing int.
		assertEquals("1.50MB", FileUtil.FormetFileSize(1024 * 1024 * 3 / 2));
		assertEquals("2.00GB", FileUtil.FormetFileSize(2L * 1024 * 1024 * 1024));

		File dir = tmp.newFolder("cache");
		File sub = new File(dir, "sub");
		assertTrue(sub.mkdir());
		assertTrue(new File(dir, "a.png").createNewFile());
		assertTrue(new File(sub, "b.png").createNewFile());
		FileUtil.deleteFile(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void pricesKeepTwoDecimalsRoundedHalfUp() {
		assertEquals("12.50", NumberUtil.StrKeep("12.5"));
		// The string input is exact, so 3.455 rounds half up to 3.46; 0.1 + 0.2 below is
		// 0.30000000000000004 before rounding.
		assertEquals("3.46", NumberUtil.StrKeep("3.455"));
		assertEquals("100.00", NumberUtil.StrKeep("100"));
		assertEquals("0.00", NumberUtil.doubleKeep(0));
		assertEquals("67.50", NumberUtil.doubleKeep(168 - 100.5));
		assertEquals("0.30", NumberUtil.doubleKeep(0.1 + 0.2));
		assertEquals("12345.67", NumberUtil.doubleKeep(12345.67f)); // float amounts from the beans
	}

	@Test
	public void mobileNumbersAndPackageCounts() {
		assertTrue(NumberUtil.isMobileNO("13812345678"));
		assertFalse(NumberUtil.isMobileNO("1381234567"));
		assertFalse(NumberUtil.isMobileNO("23812345678"));
		// 10 gives 十 with no leading 一, and 23 becomes 二十三.
		assertEquals("二", NumberUtil.numToUpper(2));
		assertEquals("十", NumberUtil.numToUpper(10));
		assertEquals("二十三", NumberUtil.numToUpper(23));
	}
}

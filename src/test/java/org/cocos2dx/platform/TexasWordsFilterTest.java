/*
 * Checks that each listed word is masked with one '*' for each of its characters, and that clean
 * or empty text is left as it is.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TexasWordsFilterTest extends PlatformTestBase {

	@Test
	public void listedWordsAreMaskedOneStarACharacter() {
		// The two characters of the Chinese word become "**", and the four letters of "fuck"
		// become "****".
		assertEquals("你这个** ****!", Helper.getFillterWords("你这个傻逼 fuck!"));
		assertEquals("一起打麻将", Helper.getFillterWords("一起打麻将"));
		assertEquals("", Helper.getFillterWords(""));
	}
}

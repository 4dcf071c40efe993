package com.welrerio.life.module.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetUtilTest {

	@Test
	public void unEscapeUnicodeDropsEscapedLineBreaksAndKeepsWords() {
		assertEquals("{\"advantage\":\"整理 modern\"}",
				NetUtil.unEscapeUnicode("{\"advantage\":\"\\u6574\\u7406\\r\\n modern\"}"));
	}
}

package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * J19 through the TCP relay.
 */
public class SettingsTcpTest extends SettingsTest {

	@Override
	protected MainActivity session() throws Exception {
		servers.agent.ignoreHello = true;
		MainActivity main = login("pc1", "secret1");
		assertEquals(1, MainActivity.connectionType);
		return main;
	}

	@Override
	public void failures() {
		// over TCP a folder that is gone gets no answer, as a silent PC
	}
}

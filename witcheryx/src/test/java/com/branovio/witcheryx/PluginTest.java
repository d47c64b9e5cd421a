package com.branovio.witcheryx;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Each test starts from a server folder without the plug-in's files, and stops its server. */
abstract class PluginTest {

	TestServer t;

	@BeforeEach
	void clean() throws Exception {
		TestServer.clean();
	}

	@AfterEach
	void stop() {
		if (t != null) t.stop();
	}
}

package com.micros.xstore.config.localemap;
// Stand-in for the POS host's root of the locale map config, com.micros.xstore.config.localemap.Root (no member is called).

public class Root {
}

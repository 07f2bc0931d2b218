// Replacement of the servearms mod: its logger.
package com.example.servearms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArmsMod {
    private ArmsMod() {}
    public static final Logger LOGGER = LoggerFactory.getLogger("servearms");
}

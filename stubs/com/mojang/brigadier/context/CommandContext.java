// Stand-in for Brigadier (the host's command library): the context a command runs in.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource, String getInput) {}

// Replacement of the servearms mod: how much a projectile's blast breaks blocks.
package com.example.servearms.proj;

public enum BlockMode { NONE, WEAK }

package com.jalsatix;

/**
 * Push notifications through Firebase Cloud Messaging. Registered from a static block, before any
 * activity exists; the engine names no command of it, so it answers none.
 */
public class FirebasePNPlatformExtension extends PlatformExtension
{
}

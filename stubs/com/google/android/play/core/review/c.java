// Stand-in for an obfuscated Play Core (in-app review) class that the GDPR statistics hold and never call.
package com.google.android.play.core.review;

public class c {
}

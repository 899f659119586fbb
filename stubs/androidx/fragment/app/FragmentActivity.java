// Stand-in for androidx.fragment.app.FragmentActivity (Google's androidx library, not served
// here): the plain platform Activity that the engine's activity chain builds on.
package androidx.fragment.app;

public class FragmentActivity extends android.app.Activity {
}

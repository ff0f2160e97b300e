/*
 * Stand-in for AndroidX's Fragment, which is served only as AARs that this build can't link. It
 * is the platform's Fragment, so the lifecycle is the platform's and an activity hosts it through
 * getFragmentManager().
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}

// Stand-in for the support library's android.support.v4.app.Fragment, written for this project
// from its callers: the platform Fragment already has everything they use.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this is a platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}

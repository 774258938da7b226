// Stand-in for the support library's Fragment: ARouter's route processor looks this type up by name
// to sort its routes; the app itself uses androidx.
package android.support.v4.app;

public class Fragment {
}

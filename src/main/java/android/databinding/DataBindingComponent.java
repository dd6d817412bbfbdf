package android.databinding;

/**
 * The app's binding component (the build generates it per app); no binding adapter here needs an instance.
 */
public interface DataBindingComponent {
}

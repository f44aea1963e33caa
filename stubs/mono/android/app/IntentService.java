// Stand-in for the Mono runtime's mono.android.app.IntentService, the base the runtime gives managed intent
// services: an android.app.IntentService named after the class, as the runtime's own has no name to pass.
package mono.android.app;

public abstract class IntentService extends android.app.IntentService {
    public IntentService() {
        super("IntentService");
    }
}

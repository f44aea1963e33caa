// Stand-in for the Mono (Xamarin.Android) runtime's registration entry point. The real runtime binds each
// listed n_* native method to managed code, which is not in this repository; this stand-in only records
// what each Android callable wrapper registers, so that the wrappers load and their registration can be seen.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Runtime {

    /** One registration: the managed type name, the Java peer class and its method list. */
    public static final class Registration {
        public final String typeName;
        public final Class<?> javaClass;
        public final String methods;

        Registration(String typeName, Class<?> javaClass, String methods) {
            this.typeName = typeName;
            this.javaClass = javaClass;
            this.methods = methods;
        }
    }

    private static final List<Registration> registrations = Collections.synchronizedList(new ArrayList<Registration>());

    public static void register(String managedType, Class<?> javaClass, String methods) {
        registrations.add(new Registration(managedType, javaClass, methods));
    }

    public static List<Registration> getRegistrations() {
        return new ArrayList<>(registrations);
    }
}

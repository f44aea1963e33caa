// Stand-in for the Mono runtime's TypeManager: the real one creates the managed peer of a Java instance.
// This stand-in records each activation (type, signature, instance, arguments); no managed code runs.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeManager {

    /** One activation request made by a wrapper's constructor. */
    public static final class Activation {
        public final String typeName;
        public final String signature;
        public final Object instance;
        public final Object[] arguments;

        Activation(String typeName, String signature, Object instance, Object[] arguments) {
            this.typeName = typeName;
            this.signature = signature;
            this.instance = instance;
            this.arguments = arguments;
        }
    }

    private static final List<Activation> activations = Collections.synchronizedList(new ArrayList<Activation>());

    public static void Activate(String typeName, String signature, Object instance, Object[] arguments) {
        activations.add(new Activation(typeName, signature, instance, arguments));
    }

    public static List<Activation> getActivations() {
        return new ArrayList<>(activations);
    }
}

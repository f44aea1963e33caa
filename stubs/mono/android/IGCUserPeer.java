// Stand-in for the Mono runtime's IGCUserPeer: the reference list the runtime's garbage collector bridge keeps.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}

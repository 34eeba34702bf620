package dtv.hardware;
// Stand-in for the POS host's hardware settings helper dtv.hardware.IHardwareHelper (members the module calls).

/** Answers questions about the configured hardware. */
public interface IHardwareHelper {

    /**
     * @param argHardwareTypeName a hardware type name, "family.use"
     * @return true if that device is enabled
     */
    boolean isHardwareEnabled(String argHardwareTypeName);
}

package dtv.hardware.types;
// Stand-in for the POS host's hardware type registry dtv.hardware.types.HardwareType (members the module calls).

import dtv.pos.iframework.hardware.IHardwareType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A hardware type identified by its family and use; one instance per "family.use" name, so types compare with
 * {@code ==}.
 *
 * @param <T> the device kind the type stands for
 */
public final class HardwareType<T> implements IHardwareType<T> {

    private static final Map<String, HardwareType<?>> TYPES_ = new ConcurrentHashMap<>();

    private final String family_;
    private final String name_;

    private HardwareType(String argFamily, String argUse) {
        family_ = argFamily;
        name_ = argFamily + "." + argUse;
    }

    /**
     * Returns the hardware type for a family and a use, creating it on first use.
     *
     * @param argFamily the device family, e.g. "POSPrinter"
     * @param argUse the use, e.g. "RECEIPT"
     * @return the type named "family.use"
     */
    public static HardwareType<?> forUse(String argFamily, String argUse) {
        return TYPES_.computeIfAbsent(argFamily + "." + argUse, name -> new HardwareType<>(argFamily, argUse));
    }

    @Override
    public String getName() {
        return name_;
    }

    @Override
    public String getFamily() {
        return family_;
    }

    @Override
    public String toString() {
        return name_;
    }
}

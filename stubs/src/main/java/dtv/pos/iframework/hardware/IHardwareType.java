package dtv.pos.iframework.hardware;
// Stand-in for the POS host's hardware type interface dtv.pos.iframework.hardware.IHardwareType (members the module calls).
/**
 * A kind of device, named "family.use" (for example "POSPrinter.RECEIPT").
 *
 * @param <T> the device kind the type stands for
 */
public interface IHardwareType<T> {

    /** @return the full name, "family.use" */
    String getName();

    /** @return the device family, the part of the name before the first '.' */
    String getFamily();
}

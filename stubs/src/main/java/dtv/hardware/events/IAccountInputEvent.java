package dtv.hardware.events;
// Stand-in for the POS host's account input event interface dtv.hardware.events.IAccountInputEvent (members the module calls).

/**
 * Device input that carries an account number.
 *
 * @param <T> the kind of input the device delivers
 */
public interface IAccountInputEvent<T> extends IHardwareInputEvent<T> {
}

package dtv.hardware;
// Stand-in for the POS host's JavaPOS device base class dtv.hardware.AbstractDtvJposDevice (members the module calls or overrides).

import dtv.hardware.types.HardwareType;

import javax.inject.Inject;

import jpos.BaseControl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of devices driven through a JavaPOS control. Device properties are read from the system properties
 * {@code dtv.hardware.<hardware type name>.<property>}.
 *
 * @param <T> the callback type told about the device's state level
 */
public abstract class AbstractDtvJposDevice<T> {

    private static final Logger LOG = LogManager.getLogger(AbstractDtvJposDevice.class);

    private final HardwareType<?> hardwareType_;
    private final String name_;

    @Inject
    private IHardwareMgr _hardwareMgr;

    protected AbstractDtvJposDevice(HardwareType<?> argHardwareType, String argName) {
        hardwareType_ = argHardwareType;
        name_ = argName;
    }

    /** Called before the device shuts down. */
    protected abstract void beforeShutdown();

    /** @return the device's family type name */
    protected abstract String getHardwareFamilyType();

    /** @return the JavaPOS control that drives the device */
    protected abstract BaseControl getJposControl();

    /** Called when the device has been enabled. */
    protected abstract void onEnable();

    /** Called when the device has been opened. */
    protected abstract void onOpen() throws Exception;

    /** Opens the device (called by the hardware manager at start). */
    public void open() throws Exception {
        onOpen();
    }

    /** Enables the opened device. */
    public void enable() {
        onEnable();
    }

    /** Shuts the device down. */
    public void shutdown() {
        beforeShutdown();
    }

    protected IHardwareMgr getHardwareMgr() {
        return _hardwareMgr;
    }

    /**
     * Reads a device property.
     *
     * @param argName the property name
     * @param argDefault the value when it is not set
     * @param argWarnIfMissing true to log a warning when it is not set
     * @return the value of system property {@code dtv.hardware.<type name>.<name>}, else the default
     */
    protected String getProperty(String argName, String argDefault, boolean argWarnIfMissing) {
        String key = "dtv.hardware." + ((hardwareType_ == null) ? name_ : hardwareType_.getName()) + "." + argName;
        String value = System.getProperty(key);
        if (value == null) {
            if (argWarnIfMissing) {
                LOG.warn("device property " + key + " is not set");
            }
            return argDefault;
        }
        return value;
    }
}

package dtv.hardware.keyboard;
// Stand-in for the POS host's keyboard input event dtv.hardware.keyboard.KeyboardInput (members the module calls).

import dtv.hardware.events.IHardwareInputEvent;
import dtv.hardware.types.HardwareFamilyType;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.hardware.IHardwareType;

/** Text typed on the keyboard (type INPUT_KEYBOARD, data the text, source "Keyboard.KEYBOARD"). */
public class KeyboardInput extends XstEvent implements IHardwareInputEvent<String> {

    /** The keyboard's hardware type. */
    public static final IHardwareType<?> KEYBOARD_TYPE =
            HardwareType.forUse(HardwareFamilyType.KEYBOARD.getName(), "KEYBOARD");

    public KeyboardInput(String argText) {
        super(InputType.INPUT_KEYBOARD, argText, KEYBOARD_TYPE);
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return KEYBOARD_TYPE;
    }
}

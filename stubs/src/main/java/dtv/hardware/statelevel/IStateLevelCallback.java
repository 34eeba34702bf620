package dtv.hardware.statelevel;
// Stand-in for the POS host's device state callback dtv.hardware.statelevel.IStateLevelCallback (no member is called here).

/** Receives a device's state level changes. */
public interface IStateLevelCallback {
}

package dtv.hardware.posprinting;
// Stand-in for the POS host's receipt printer interface dtv.hardware.posprinting.IDtvPosPrinter (no member is called here).

/** A POS receipt printer. */
public interface IDtvPosPrinter {
}

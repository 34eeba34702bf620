package dtv.hardware.custdisplay;
// Stand-in for the POS host's customer display base class dtv.hardware.custdisplay.DtvCustDisplay (the module only names the class).

/** Base of the host's customer displays; renderers are built with a constructor taking one. */
public abstract class DtvCustDisplay implements IDtvCustDisplay {
}

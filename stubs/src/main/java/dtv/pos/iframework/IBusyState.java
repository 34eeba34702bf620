package dtv.pos.iframework;
// Stand-in for the POS host's busy indicator dtv.pos.iframework.IBusyState (members the module calls).

import dtv.i18n.IFormattable;

/** Shows and hides the register's "busy" indicator. */
public interface IBusyState {

    /** @param argMessage the message shown while busy, may be null */
    void start(IFormattable argMessage);

    void end();
}

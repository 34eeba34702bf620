package dtv.pos.iframework.action;

// Stand-in for the POS host's action offered on a form or prompt (a button).
public interface IXstAction {
}

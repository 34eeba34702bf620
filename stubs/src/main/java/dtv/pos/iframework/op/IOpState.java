package dtv.pos.iframework.op;

// Stand-in for the POS host's op state (compared by identity).
public interface IOpState {
}

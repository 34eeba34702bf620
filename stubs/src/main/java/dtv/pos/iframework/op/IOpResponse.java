package dtv.pos.iframework.op;

// Stand-in for the POS host's answer of an op to an event.
public interface IOpResponse {

    OpStatus getOpStatus();
}

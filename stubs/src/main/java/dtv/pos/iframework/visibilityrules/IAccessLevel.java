package dtv.pos.iframework.visibilityrules;
// Stand-in for the POS host's access level interface dtv.pos.iframework.visibilityrules.IAccessLevel (the module only names it).

/** What a visibility rule grants for an action or field. */
public interface IAccessLevel {
}

package dtv.pos.iframework.form;

import java.util.List;

// Stand-in for the POS host's form model: named fields whose values the form shows.
public interface IEditModel {

    List<String> getFieldKeys();

    Object getValue(String argFieldKey);
}

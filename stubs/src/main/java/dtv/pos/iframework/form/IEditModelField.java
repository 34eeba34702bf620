package dtv.pos.iframework.form;

// Stand-in for the POS host's field of a form model.
public interface IEditModelField<T> {

    String getFieldKey();
}

package dtv.pos.framework.event;

import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventType;

// Stand-in for the POS host's base event class: a type, a data value and a source.
public class XstEvent implements IXstEvent {

    private final IXstEventType type_;
    private Object data_;
    private Object source_;

    public XstEvent(IXstEventType argType) {
        this(argType, null, null);
    }

    public XstEvent(IXstEventType argType, Object argData) {
        this(argType, argData, null);
    }

    public XstEvent(IXstEventType argType, Object argData, Object argSource) {
        type_ = argType;
        data_ = argData;
        source_ = argSource;
    }

    @Override
    public IXstEventType getType() {
        return type_;
    }

    @Override
    public Object getData() {
        return data_;
    }

    public void setData(Object argData) {
        data_ = argData;
    }

    @Override
    public String getStringData() {
        return (data_ == null) ? null : data_.toString();
    }

    public Object getSource() {
        return source_;
    }

    @Override
    public String getName() {
        return String.valueOf(type_);
    }

    protected void setSource(Object argSource) {
        source_ = argSource;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type_ + "]";
    }
}

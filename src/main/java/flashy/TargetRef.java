/*
 * Wraps one Vector32 target that forms the whole wire form: write() emits it and read() replaces
 * it. The editor set through setEditor is held only in memory and never serialized. accept() casts
 * the visitor to PlayPacketHandler.
 */
package flashy;

import java.io.IOException;

public class TargetRef
        implements Message {
    private Vector32 target;
    private Object editor;
    public static boolean assertionsDisabled;

    @Override
    public void accept(Visitable visitor) {
        this.accept((PlayPacketHandler) visitor);
    }

    public TargetRef(final Vector32 target) {
        this.target = target;
    }

    @Override
    public void write(final DataStream stream) throws IOException {
        stream.writeVector(this.target);
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        this.target = stream.readVector();
    }

    public TargetRef() {
    }

    public void setEditor(Object editor) {
        this.editor = editor;
    }

    /**
     * @return the target
     */
    public Vector32 getTarget() {
        return this.target;
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }
}

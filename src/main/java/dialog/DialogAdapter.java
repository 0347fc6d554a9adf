package dialog;

import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;

public abstract class DialogAdapter implements DialogClickListener {

    @Override
    public void doLeft() {
    }

    @Override
    public void doMiddle() {
    }

    @Override
    public abstract void doRight();
}
